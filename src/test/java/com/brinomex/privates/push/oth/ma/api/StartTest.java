/*
 * Tests MTMAApi.start against the fake server that MaHarness supplies. Each answer reaches the
 * test as one string, the code, a space, then the message. The tests cover a first start that
 * registers, a second start that must not register again, and starts with no callback, no network,
 * no registration id or an app key the server does not know. A start that succeeds must also turn
 * MA on in AddressStore.
 */
package com.brinomex.privates.push.oth.ma.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brinomex.privates.push.oth.MaHarness;
import com.brinomex.privates.push.oth.analytics.AddressStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs one start and blocks until its callback answers, so the caller gets the code and
     * message as one string.
     */
    static String start(MaHarness ma) {
        MaHarness.Answers answers = new MaHarness.Answers();
        MTMAApi.getInstance(ma.context).start(answers);
        return answers.await();
    }

    @Test
    public void startRegistersOnceAndGivesTheServersEuid() throws Exception {
        MaHarness ma = new MaHarness();
        // The space with nothing after it means success comes with an empty message.
        assertEquals(CallBack.CODE_SUCCEED + " ", start(ma));
        assertEquals("eu1", MTMAApi.getInstance(ma.context).getEuid());
        assertTrue(AddressStore.isMaEnabled(ma.context));
        // A repeat start still succeeds, but the count of one below shows it reuses the stored
        // euid and does not ask the server for a new one.
        assertEquals(CallBack.CODE_SUCCEED + " ", start(ma));
        assertEquals(1, ma.server.count("get-euid"));

        // Without a callback, the answer goes nowhere.
        int fetches = ma.server.count("getEvent");
        MTMAApi.getInstance(ma.context).start(null);
        // The only sign that start(null) did its work is a new getEvent request on the server, so
        // the test waits for the count to grow.
        MaHarness.await(() -> ma.server.count("getEvent") > fetches);
        MaHarness.await(() -> true);
    }

    @Test
    public void callsBeforeStartAnswerStartFail() throws Exception {
        MaHarness ma = new MaHarness();
        MaHarness.Answers answers = new MaHarness.Answers();
        MTMAApi.getInstance(ma.context).propertySet("level", 1, answers);
        assertEquals(CallBack.CODE_START_FAIL + " Call the start interface first", answers.await());
    }

    @Test
    public void startWithoutNetwork() throws Exception {
        MaHarness ma = new MaHarness();
        // With no active network, start must answer at once and must not send any request, which
        // the empty received list checks.
        shadowOf((ConnectivityManager) ma.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(CallBack.CODE_UNKNOWN + " can't network", start(ma));
        assertEquals(0, ma.server.received.size());
    }

    @Test
    public void startWithoutRegistrationId() throws Exception {
        MaHarness ma = new MaHarness();
        // With the registration id property set to empty, start fails before any get-euid request.
        System.setProperty("mt.registration_id", "");
        assertTrue(start(ma).startsWith(CallBack.CODE_REGISTRATIONID + " "));
        assertEquals(0, ma.server.count("get-euid"));
    }

    @Test
    public void unknownAppKeyLeavesNoAddresses() throws Exception {
        MaHarness ma = new MaHarness();
        // An app key the server does not know leaves the address list empty, and start reports MA
        // as not ready.
        System.setProperty("mt.appkey", "not-known");
        assertEquals(CallBack.CODE_START_FAIL + " MA is not ready url", start(ma));
        assertTrue(AddressStore.getAddresses(ma.context).isEmpty());
    }
}
