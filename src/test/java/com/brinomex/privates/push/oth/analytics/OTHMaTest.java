/*
 * Drives OTHMa through MTCommonPrivatesApi.deliver with the codes and Bundles the core uses, and
 * checks the events and state that follow. Code 3006 with an action covers sessions starting,
 * being reused and ending on timeout, and reports each change of notification state once. Cached
 * push and in-app messages with target events are matched once against later events, with the
 * matches sent to the main process as 3304. Codes 2001 and 2101 refresh the stored addresses.
 */
package com.brinomex.privates.push.oth.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcelable;

import com.brinomex.privates.common.api.MTCommonPrivatesApi;
import com.brinomex.privates.push.api.InAppMessage;
import com.brinomex.privates.push.api.NotificationMessage;
import com.brinomex.privates.push.oth.MaHarness;
import com.brinomex.privates.push.oth.ma.api.MTMAApi;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Messages of the push core, delivered as the core delivers them, to the OTHMa it was given. */
@RunWith(RobolectricTestRunner.class)
public class OTHMaTest {

    static void deliver(MaHarness ma, int what, Bundle bundle) {
        MTCommonPrivatesApi.deliver(ma.context, what, bundle);
    }

    static Bundle env(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        return bundle;
    }

    static Bundle message(Parcelable message) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("message", message);
        return bundle;
    }

    /**
     * Lists the names of all received events in order, read under the server lock.
     */
    static List<String> names(MaHarness ma) {
        synchronized (ma.server) {
            return ma.server.events.stream().map(e -> e.optString("event_name")).collect(Collectors.toList());
        }
    }

    /**
     * Returns the last received event with that name; get throws if none arrived, so callers wait
     * for it first.
     */
    static JSONObject last(MaHarness ma, String name) {
        synchronized (ma.server) {
            return ma.server.events.stream().filter(e -> e.optString("event_name").equals(name)).reduce((a, b) -> b).get();
        }
    }

    @Test
    public void sessionsStartOnActivityAndEndAfterTheTimeout() throws Exception {
        MaHarness ma = new MaHarness();
        // A limit of 1 sends each event at once, so names() reflects every event as soon as it is
        // reported.
        MTMAApi.getInstance(ma.context).setMaxEventCacheCount(1);
        MTMAApi api = ma.start();
        // The new user's event, with no session open, started one.
        MaHarness.await(() -> names(ma).containsAll(List.of("el_session_start", "el_new_user")));
        String first = last(ma, "el_session_start").getString("session_id");
        assertEquals(first, last(ma, "el_new_user").getString("session_id"));

        // After a restart of this process, a closed activity's URL goes to the stored session.
        ActionHandler.SessionManager.currentSession = null;
        Bundle destroyed = env("activity_destroyed");
        destroyed.putString("activity_url", "cart");
        deliver(ma, 3006, destroyed);
        MaHarness.await(() -> "cart".equals(ActionHandler.SessionManager.getUrl("")));
        assertEquals(first, ActionHandler.SessionManager.getSessionId(""));

        // One second of inactivity now ends a session, which the 1100 ms sleeps below exceed.
        api.setNoActiveSessionEndDurationTime(1);
        // A background and foreground round within the timeout keeps the first session, so
        // el_app_start carries its id.
        deliver(ma, 3006, env("to_background"));
        deliver(ma, 3006, env("to_foreground"));
        MaHarness.await(() -> names(ma).contains("el_app_start"));
        assertEquals(first, last(ma, "el_app_start").getString("session_id"));

        // The app has been active for over a second when it goes to the background, which brings
        // el_app_end.
        Thread.sleep(1100);
        deliver(ma, 3006, env("to_background"));
        MaHarness.await(() -> names(ma).contains("el_app_end"));
        Thread.sleep(1100);
        // idle runs only tasks already due, so the shadow clock moves one second per poll until
        // the delayed session end fires, with a duration of at least 1.
        MaHarness.await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return names(ma).contains("el_session_end");
        });
        JSONObject end = last(ma, "el_session_end");
        assertEquals(first, end.getString("session_id"));
        assertTrue(end.getLong("session_duration") >= 1);
        assertTrue(end.has("session_last_active_time"));

        // Coming to the foreground after the end opens a second session with a new id, titled from
        // the bundle's title.
        Bundle foreground = env("to_foreground");
        foreground.putString("title", "Cart");
        deliver(ma, 3006, foreground);
        MaHarness.await(() -> names(ma).stream().filter("el_session_start"::equals).count() == 2);
        JSONObject second = last(ma, "el_session_start");
        assertTrue(!first.equals(second.getString("session_id")));
        assertEquals("Cart", second.getString("session_title"));
    }

    @Test
    public void notificationStateChangesAreReportedOnce() throws Exception {
        MaHarness ma = new MaHarness();
        MTMAApi.getInstance(ma.context).setMaxEventCacheCount(1);
        MTMAApi api = ma.start();
        // The repeated true is reported once as el_notification_on, and false brings
        // el_notification_off.
        for (boolean state : new boolean[] {true, true, false}) {
            Bundle bundle = env("notification_state");
            bundle.putBoolean("notification_state", state);
            deliver(ma, 3006, bundle);
        }
        MaHarness.await(() -> names(ma).contains("el_notification_off"));
        assertEquals(1, names(ma).stream().filter("el_notification_on"::equals).count());

        // With MA off, a further change sends nothing; the 300 ms sleep gives any send time to
        // appear before counting.
        AddressStore.setMaEnabled(ma.context, false);
        Bundle on = env("notification_state");
        on.putBoolean("notification_state", true);
        deliver(ma, 3006, on);
        Thread.sleep(300);
        assertEquals(1, names(ma).stream().filter("el_notification_on"::equals).count());
    }

    @Test
    public void messagesWithTargetEventsMatchALaterEventOnce() throws Exception {
        MaHarness ma = new MaHarness();
        // A stored cache that can't be read is started afresh.
        ma.context.getSharedPreferences("com.brinomex.privates.push.oth.ma.cache.message_event." + ma.appKey, 0)
                .edit().putString("cached_message_events", "{").commit();
        MTMAApi api = ma.start();
        String purchase = "[\"purchase\"]";
        // Nine messages are delivered under several codes; the wait below needs six of them cached
        // before the old entry is added.
        deliver(ma, 1005, message(new NotificationMessage("n1", purchase, (byte) 1, ma.appKey)));
        deliver(ma, 1006, message(new NotificationMessage("n2", "[\"login\",\"purchase\"]", (byte) 2, ma.appKey)));
        deliver(ma, 1008, message(new NotificationMessage("n3", purchase, (byte) 3, ma.appKey)));
        deliver(ma, 1016, message(new NotificationMessage("n4", "[\"login\"]", (byte) 4, ma.appKey)));
        deliver(ma, 3003, message(new InAppMessage("i1", purchase, ma.appKey, false)));
        deliver(ma, 4008, message(new InAppMessage("i2", purchase, ma.appKey, false)));
        Bundle notAClick = message(new InAppMessage("i3", purchase, ma.appKey, false));
        notAClick.putInt("ClickType", 3);
        deliver(ma, 4008, notAClick);
        deliver(ma, 1006, message(new NotificationMessage("n5", "", (byte) 1, ma.appKey)));
        deliver(ma, 1006, message(new NotificationMessage("", purchase, (byte) 1, ma.appKey)));
        MessageEventCache cache = MessageEventCache.getInstance(ma.context);
        MaHarness.await(() -> cache.getAllEvents().size() == 6);
        // The old entry is dated six days back, 6 * 24 * 3600 * 1000 = 518,400,000 ms; it targets
        // purchase, yet old is not among the matches below.
        cache.cacheEvent("old", "1", "1", purchase, System.currentTimeMillis() - 6L * 24 * 3600 * 1000, ma.appKey);

        // There are two purchases but one 3304 message, because a cached message matches only once
        // and the second purchase finds nothing left to send.
        api.onEvent("purchase", null);
        api.onEvent("purchase", null);
        assertEquals(1, MTCommonPrivatesApi.MAIN_PROCESS_MESSAGES.size());
        String sent = MTCommonPrivatesApi.MAIN_PROCESS_MESSAGES.get(0);
        assertTrue(sent, sent.startsWith("3304: event_match_data={\"match_results\":["));
        // The message is "3304: event_match_data=" followed by JSON, which is parsed from its
        // first brace.
        JSONObject data = new JSONObject(sent.substring(sent.indexOf('{')));
        Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < data.getJSONArray("match_results").length(); i++) {
            ids.add(data.getJSONArray("match_results").getJSONObject(i).getString("msgid"));
        }
        assertEquals(Set.of("n1", "n2", "n3", "i1", "i2"), ids);
        // Of the seven cached entries, one remains after matching.
        assertEquals(1, cache.getAllEvents().size());
    }

    @Test
    public void addressMessagesRefreshTheAddresses() throws Exception {
        MaHarness ma = new MaHarness();
        ma.start();
        Set<String> served = AddressStore.getAddresses(ma.context);
        // For each code, the stored addresses are replaced by a stale one, and the delivery must
        // bring back the set the server gave at start.
        for (int what : new int[] {2001, 2101}) {
            AddressStore.saveAddresses(ma.context, Set.of("http://127.0.0.1:9/stale"));
            deliver(ma, what, new Bundle());
            MaHarness.await(() -> AddressStore.getAddresses(ma.context).equals(served));
        }
    }
}
