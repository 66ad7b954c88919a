/*
 * Holds the anonymous id and user id in one JSONObject under anonymous_id and user_id, and
 * getJsonObject hands out that object itself, which MTMAApi passes to MaHttpUtil. The getters
 * return null when a key is absent, and org.json's put with a null value removes the key.
 */
package com.brinomex.privates.push.oth.ma.api;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIdentity {
    private static final String ANONYMOUS_ID_KEY = "anonymous_id";
    private static final String USER_ID_KEY = "user_id";
    private JSONObject jsonObject = new JSONObject();

    public JSONObject getJsonObject() {
        return this.jsonObject;
    }

    public String getAnonymousId() {
        return this.jsonObject.optString(ANONYMOUS_ID_KEY, null);
    }

    public String getUserId() {
        return this.jsonObject.optString(USER_ID_KEY, null);
    }

    public void setAnonymousId(String anonymousId) {
        try {
            this.jsonObject.put(ANONYMOUS_ID_KEY, anonymousId);
        } catch (JSONException ignored) {
        }
    }

    public void setUserId(String userId) {
        try {
            this.jsonObject.put(USER_ID_KEY, userId);
        } catch (JSONException ignored) {
        }
    }
}
