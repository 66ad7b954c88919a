package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Reports the preset event el_session_start; the session fields come from SessionManager.
 */
public class SessionStartReporter {
    public static void report(Context context) {
        MessageSender.send(context, "el_session_start", null);
    }
}
