package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Reports the preset event el_notification_on when the app's notifications are turned on.
 */
public class ForegroundNotifier {
    public static void report(Context context) {
        MessageSender.send(context, "el_notification_on", null);
    }
}
