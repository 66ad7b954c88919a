package com.brinomex.privates.push.oth.analytics;

import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;

/**
 * Reports the preset event el_app_state when the app comes to the foreground, with whether its
 * notifications are on.
 */
public class StateReporter {
    public static void report(Context context) {
        JSONObject state = new JSONObject();
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            state.put("notification_state", manager != null && manager.areNotificationsEnabled());
        } catch (Throwable e) {
            Logger2.e("StateReporter", "report e:" + e);
        }
        MessageSender.send(context, "el_app_state", state);
    }
}
