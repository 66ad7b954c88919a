package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Reports the preset event el_notification_off when the app's notifications are turned off.
 */
public class BackgroundNotifier {
    public static void report(Context context) {
        MessageSender.send(context, "el_notification_off", null);
    }
}
