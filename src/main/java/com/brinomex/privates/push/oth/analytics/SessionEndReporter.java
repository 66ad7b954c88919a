package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Reports the preset event el_session_end; the ended session's fields and duration come from SessionManager.
 */
public class SessionEndReporter {
    public static void report(Context context) {
        MessageSender.send(context, "el_session_end", null);
    }
}
