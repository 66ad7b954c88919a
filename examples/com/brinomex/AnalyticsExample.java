/*
 * Drives the analytics code end to end under Robolectric. It starts a local MA server, points the
 * core's settings at it through system properties and registers OTHMa as the core's observer. It
 * then makes the app's MTMAApi calls and delivers core messages 3006, 1006 and 2001 as the push
 * core would. Each call with a callback is counted through print, and settle waits between steps
 * for that count to return to zero. At the end the test waits for the server to hold the reported
 * events, then prints everything the server stored.
 */
package com.brinomex;

import android.content.Context;
import android.os.Bundle;

import com.brinomex.privates.common.api.MTCommonPrivatesApi;
import com.brinomex.privates.ma.server.MaServer;
import com.brinomex.privates.push.api.NotificationMessage;
import com.brinomex.privates.push.oth.MaHarness;
import com.brinomex.privates.push.oth.analytics.AddressStore;
import com.brinomex.privates.push.oth.analytics.OTHMa;
import com.brinomex.privates.push.oth.ma.api.CallBack;
import com.brinomex.privates.push.oth.ma.api.MTMAApi;
import com.brinomex.privates.push.oth.ma.api.MTMACollectControl;
import com.brinomex.privates.push.oth.ma.api.UserIdentity;
import com.brinomex.privates.push.oth.ma.api.UtmProperties;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The app's part (MTMAApi) and the push core's part (it is given OTHMa and delivers its messages),
 * against the MA server stand-in on this machine. Run: mvn -q -Pexamples test -Dtest=AnalyticsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {
    /**
     * Callbacks handed out by print whose onCallBack has not run yet; settle waits for this to
     * reach zero.
     */
    int calls;

    CallBack print(String call) {
        // Counted when the callback is made, before the api call runs. A callback that is never
        // invoked keeps the count above zero, so settle keeps waiting.
        calls++;
        return new CallBack() {
            @Override
            public void onCallBack(int code, String message) {
                System.out.println(call + " -> " + code + " " + message);
                calls--;
            }
        };
    }

    void settle() throws InterruptedException {
        // Only calls that take a callback are covered here. The onEvent and deliver calls have
        // none, so the end of the test waits on the server's event count instead.
        MaHarness.await(() -> calls == 0);
        Thread.sleep(300);
    }

    static Bundle env(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        return bundle;
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The push core's settings and the MA back end: this machine's stand-ins.
        MaServer server = MaServer.start("example-appkey");
        // These properties are set before MTMAApi is first used, so the core's settings already
        // name this server, app key and registration id.
        System.setProperty("mt.base_url", server.addressUrl());
        System.setProperty("mt.appkey", "example-appkey");
        System.setProperty("mt.registration_id", "rid-example");
        // Without this observer, the messages passed to deliver below would have no OTHMa to
        // receive them.
        MTCommonPrivatesApi.addObserver(new OTHMa());

        // The app.
        MTMAApi api = MTMAApi.getInstance(context);
        // Called before start; its printed code shows how a call made at that point is answered.
        api.propertySet("vip", true, print("propertySet before start"));
        // A limit of 3 cached events and a 2-second report interval, far below MessageRouter's
        // defaults of 20 events and 10 seconds.
        api.setMaxEventCacheCount(3);
        api.setReportInterval(2);
        MTMACollectControl control = new MTMACollectControl();
        control.setCarrier(false);
        // Carrier collection is set off while the other types are left alone.
        // CollectControlManager treats a type missing from the control as enabled.
        api.setCollectControl(control);
        api.start(print("start"));
        settle();
        System.out.println("euid: " + api.getEuid());
        UserIdentity identity = new UserIdentity();
        identity.setUserId("alice");
        api.setUserIdentity(identity, print("setUserIdentity"));
        settle();
        api.setUserContact(new JSONObject().put("email", "alice@example.com"), print("setUserContact"));
        // The same call with the key "Email"; its printed callback shows how a key that is
        // labelled bad is answered.
        api.setUserContact(new JSONObject().put("Email", "x"), print("setUserContact (bad key)"));
        api.propertySet(new JSONObject().put("level", 3).put("city", "Macau"), print("propertySet"));
        settle();
        api.propertyIncrease("level", 2, print("propertyIncrease"));
        settle();
        api.propertyAdd("hobbies", Set.of("tea", "go"), print("propertyAdd"));
        settle();
        api.propertyRemove("hobbies", "go", print("propertyRemove"));
        settle();
        api.propertyDelete("city", print("propertyDelete"));
        // "el_points" starts with "el_", the prefix the preset device keys use; the callback shows
        // the answer for this reserved name.
        api.propertyIncrease(Map.of("el_points", 1), print("propertyIncrease (reserved)"));
        settle();
        UtmProperties utm = new UtmProperties();
        utm.setUtmSource("newsletter");
        api.setUtmProperties(utm);

        // The push core: the app comes to the foreground, a notification with a target event.
        Bundle foreground = env("to_foreground");
        foreground.putString("activity", "MainActivity");
        foreground.putString("title", "Home");
        MTCommonPrivatesApi.deliver(context, 3006, foreground);
        Bundle notification = new Bundle();
        notification.putParcelable("message", new NotificationMessage("msg-1", "[\"purchase\"]", (byte) 1, "example-appkey"));
        MTCommonPrivatesApi.deliver(context, 1006, notification);
        Bundle notificationState = env("notification_state");
        notificationState.putBoolean("notification_state", true);
        MTCommonPrivatesApi.deliver(context, 3006, notificationState);
        settle();

        api.onEvent("purchase", new JSONObject().put("amount", 30).put("Bad-Key", 1));
        // An event name with a space and null data; events without data are still built, because
        // merge skips a null source.
        api.onEvent("Bad Name", null);
        api.setNoActiveSessionEndDurationTime(1);
        MTCommonPrivatesApi.deliver(context, 3006, env("to_background"));
        // No activity for longer than the session timeout and the report interval.
        Thread.sleep(1200);
        MaHarness.await(() -> {
            // Delayed report flushes wait on the clock Robolectric controls, so each poll moves
            // that clock one second until the server holds at least 8 events.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return server.events.size() >= 8;
        });

        // The core's address message: the MA addresses are fetched again.
        long fetched = AddressStore.getLastRefreshTime(context);
        MTCommonPrivatesApi.deliver(context, 2001, new Bundle());
        // The stored refresh time has to move past the value read before message 2001, which shows
        // the addresses were fetched again.
        MaHarness.await(() -> AddressStore.getLastRefreshTime(context) > fetched);
        System.out.println("MA addresses after message 2001: " + AddressStore.getAddresses(context));

        System.out.println("server has: euids " + server.euidPwds.keySet() + ", user properties " + server.userProperties
                + ", contacts " + server.contacts + ", device data " + server.devices);
        for (JSONObject event : server.events) {
            System.out.println("event " + event.getString("event_name") + " session " + event.getString("session_id")
                    + " duration " + event.getLong("session_duration") + " properties " + event.getJSONObject("properties"));
        }
        System.out.println("main process got: " + MTCommonPrivatesApi.MAIN_PROCESS_MESSAGES);
        server.stop();
    }
}
