package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Tells of a user the server has just created: reports the preset event el_new_user.
 */
public class NewUserNotifier {
    public static void onNewUser(Context context, String euid) {
        Logger2.info("NewUserNotifier", "new user euid:" + euid);
        MessageSender.send(context, "el_new_user", null);
    }
}
