/*
 * Checks how custom events are filtered, built, batched and sent to the MaServer. The tests cover
 * which names and property keys are dropped, which fields each sent event carries, and when a
 * batch goes out by count or by interval. They also check that a failed batch is kept in a report
 * file and resent, and that nothing goes out or is stored once MA is off.
 */
package com.brinomex.privates.push.oth.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinomex.privates.push.oth.MaHarness;
import com.brinomex.privates.push.oth.ma.api.MTMAApi;
import com.brinomex.privates.push.oth.ma.api.UtmProperties;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * Returns the first received event with that name, or null; it locks the server because its
     * events list is filled while the test reads it.
     */
    static JSONObject sent(MaHarness ma, String name) {
        synchronized (ma.server) {
            for (JSONObject event : ma.server.events) {
                if (event.optString("event_name").equals(name)) {
                    return event;
                }
            }
        }
        return null;
    }

    @Test
    public void eventsAreBuiltAndSentInBatches() throws Exception {
        MaHarness ma = new MaHarness();
        MTMAApi api = ma.start();
        SuperPropertiesHolder.getInstance().commonProps = new JSONObject().put("channel", "store");
        // With a limit of 4, the events start produced plus purchase make three, so no request is
        // sent yet; share is the fourth and sends all of them in one request, while Bad Name is
        // not counted.
        api.setMaxEventCacheCount(4);
        api.onEvent("Bad Name", new JSONObject());
        // Bad-Key and el_x are dropped, and the common property channel comes before the event's
        // own amount, as the expected text below shows.
        api.onEvent("purchase", new JSONObject().put("amount", 30).put("Bad-Key", 1).put("el_x", 2));
        assertEquals(0, ma.server.count("event"));
        api.onEvent("share", null);
        MaHarness.await(() -> ma.server.events.size() == 4);
        assertEquals(1, ma.server.count("event"));
        JSONObject start = sent(ma, "el_session_start");
        JSONObject purchase = sent(ma, "purchase");
        assertEquals("{\"channel\":\"store\",\"amount\":30}", purchase.getJSONObject("properties").toString());
        assertEquals("eu1", purchase.getString("euid"));
        assertEquals(start.getString("session_id"), purchase.getString("session_id"));
        // This is the first purchase and the first launch, so both flags are true.
        assertTrue(purchase.getBoolean("is_first_time"));
        assertTrue(purchase.has("is_same_day"));
        assertTrue(purchase.getBoolean("is_first_launch"));
        assertTrue(purchase.has("launch_seconds"));
        assertTrue(purchase.has("is_background"));

        // With the limit back at 20, the single purchase can only go out on the 5-second interval.
        // Each poll moves the shadow clock one second, so about five polls send it.
        api.setMaxEventCacheCount(20);
        api.setReportInterval(5);
        api.onEvent("purchase", null);
        MaHarness.await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return ma.server.events.size() == 5;
        });
        // The second purchase is no longer the first of its name.
        assertFalse(ma.server.events.get(4).getBoolean("is_first_time"));
    }

    @Test
    public void utmPropertiesGoWithLaterEvents() throws Exception {
        MaHarness ma = new MaHarness();
        // A limit of 1 is set before start, so every event goes out in its own request.
        MTMAApi.getInstance(ma.context).setMaxEventCacheCount(1);
        MTMAApi api = ma.start();
        UtmProperties utm = new UtmProperties();
        utm.setUtmSource("mail");
        utm.setUtmCampaign("winter");
        api.setUtmProperties(utm);
        api.onEvent("open", null);
        MaHarness.await(() -> sent(ma, "open") != null);
        // Only the two keys that were set appear; unset medium, term and content are absent.
        assertEquals("{\"utm_source\":\"mail\",\"utm_campaign\":\"winter\"}", sent(ma, "open").getJSONObject("properties").toString());
    }

    @Test
    public void aFailedBatchIsKeptAndSentLater() throws Exception {
        MaHarness ma = new MaHarness();
        MTMAApi.getInstance(ma.context).setMaxEventCacheCount(1);
        MTMAApi api = ma.start();
        // With a 500 answer the batch is not accepted, and it is written to one report file.
        ma.server.answer("event", 500);
        api.onEvent("first", null);
        MaHarness.await(() -> ReportFileStore.listReportFiles(ma.context).size() == 1);
        // Once answers are normal again, the next send also delivers the stored batch, and its
        // file is removed.
        ma.server.answer("event", null);
        api.onEvent("second", null);
        MaHarness.await(() -> sent(ma, "first") != null && sent(ma, "second") != null);
        MaHarness.await(() -> ReportFileStore.listReportFiles(ma.context).isEmpty());
    }

    @Test
    public void nothingIsSentWhileMaIsOff() throws Exception {
        MaHarness ma = new MaHarness();
        MTMAApi.getInstance(ma.context).setMaxEventCacheCount(1);
        MTMAApi api = ma.start();
        // Code 40001 in the reply turns MA off.
        ma.server.answer("event", 40001);
        api.onEvent("first", null);
        MaHarness.await(() -> !AddressStore.isMaEnabled(ma.context));
        ma.server.answer("event", null);
        // The request count is taken after MA is off; the second event adds no request and leaves
        // no report file.
        int requests = ma.server.count("event");
        api.onEvent("second", null);
        Thread.sleep(300);
        assertEquals(requests, ma.server.count("event"));
        assertTrue(ReportFileStore.listReportFiles(ma.context).isEmpty());
    }
}
