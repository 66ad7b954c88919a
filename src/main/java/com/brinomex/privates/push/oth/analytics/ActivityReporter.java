package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Reports the preset event el_app_end when the app goes to the background.
 */
public class ActivityReporter {
    public static void report(Context context) {
        MessageSender.send(context, "el_app_end", null);
    }
}
