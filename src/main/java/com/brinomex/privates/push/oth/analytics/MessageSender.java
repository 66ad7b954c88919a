/*
 * Forwards a message id and JSON payload to the MessageRouter singleton, always with type code 1.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

import org.json.JSONObject;

public class MessageSender {
    public static void send(Context context, String msgId, JSONObject data) {
        MessageRouter.getInstance().dispatch(context, 1, msgId, data);
    }
}
