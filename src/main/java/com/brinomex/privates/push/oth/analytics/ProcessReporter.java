package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Reports the preset event el_app_start when the app comes to the foreground.
 */
public class ProcessReporter {
    public static void report(Context context) {
        MessageSender.send(context, "el_app_start", null);
    }
}
