/*
 * Checks state the server drives. Device data is sent again only when it changes, and it leaves
 * out what collect control turns off. A reply code of 40001 turns MA off and answers CODE_ENABLE.
 * A reply code of 40002 answers CODE_SWITCH and fetches the global config again, after which the
 * report URLs come from the address server.
 */
package com.brinomex.privates.push.oth.ma.api;

import static com.brinomex.privates.push.oth.MaHarness.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brinomex.privates.push.oth.MaHarness;
import com.brinomex.privates.push.oth.analytics.AddressStore;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerStateTest {

    @Test
    public void deviceDataIsSentOnceWhileUnchangedAndWithoutDisabledIds() throws Exception {
        MaHarness ma = new MaHarness();
        // The android id and the operator name are both set, but carrier collection is off before
        // start, so only android_id is sent.
        Settings.Secure.putString(ma.context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf((TelephonyManager) ma.context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("CTM");
        MTMACollectControl noCarrier = new MTMACollectControl();
        noCarrier.setCarrier(false);
        MTMAApi.getInstance(ma.context).setCollectControl(noCarrier);
        ma.start();
        MaHarness.await(() -> ma.server.devices.containsKey("eu1"));
        JSONObject device = ma.server.devices.get("eu1");
        assertEquals("a1b2c3", device.getString("android_id"));
        assertFalse(device.has("carrier"));

        // A second start with nothing changed sends no more device data; the sleeps give such a
        // send time to show.
        Thread.sleep(300);
        assertEquals(1, ma.server.count("set-device-property"));
        ma.start();
        Thread.sleep(500);
        assertEquals(1, ma.server.count("set-device-property"));

        // Turning carrier collection back on changes the data, so a new send follows carrying the
        // operator name CTM.
        MTMAApi.getInstance(ma.context).setCollectControl(new MTMACollectControl());
        ma.start();
        MaHarness.await(() -> ma.server.count("set-device-property") > 1);
        assertEquals("CTM", ma.server.devices.get("eu1").getString("carrier"));
    }

    @Test
    public void code40001TurnsMaOff() throws Exception {
        MaHarness ma = new MaHarness();
        MTMAApi api = ma.start();
        ma.server.answer("set-user-contact", 40001);
        // The callback answers CODE_ENABLE with the server's code as its message.
        assertEquals(CallBack.CODE_ENABLE + " 40001", call(c -> api.setUserContact(new JSONObject().put("email", "a@b.c"), c)));
        assertFalse(AddressStore.isMaEnabled(ma.context));
        // With MA off, euid reads as "", and later calls answer CODE_ENABLE with "MA enable is
        // false".
        assertEquals("", api.getEuid());
        assertEquals(CallBack.CODE_ENABLE + " MA enable is false", call(c -> api.propertySet("level", 1, c)));
    }

    @Test
    public void code40002FetchesTheConfigAgain() throws Exception {
        MaHarness ma = new MaHarness();
        MTMAApi api = ma.start();
        int configs = ma.server.count("global-config");
        ma.server.answer("set-user-property", 40002);
        // The callback answers CODE_SWITCH; the wait below needs a new global-config request and
        // MA enabled again.
        assertEquals(CallBack.CODE_SWITCH + " 40002", call(c -> api.propertySet("level", 1, c)));
        MaHarness.await(() -> ma.server.count("global-config") > configs && AddressStore.isMaEnabled(ma.context));
        // The report URL is the address URL with /address replaced by /ma, so .../address becomes
        // .../ma.
        assertEquals(Set.of(ma.server.addressUrl().replace("/address", "/ma")), AddressStore.getReportUrls(ma.context));
    }
}
