/*
 * Collects campaign properties into one JSON object under the utm_ keys. Each setter writes one
 * key, and toJSONObject returns that same object rather than a copy, so a later setter call still
 * shows through to whoever already holds it.
 */
package com.brinomex.privates.push.oth.ma.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Campaign (UTM) properties that later events carry.
 */
public class UtmProperties {
    private final JSONObject jsonObject = new JSONObject();

    /**
     * A JSONException from put is swallowed, so a setter never throws and a failed put just leaves
     * the key unset.
     */
    private void set(String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public void setUtmSource(String value) {
        set("utm_source", value);
    }

    public void setUtmMedium(String value) {
        set("utm_medium", value);
    }

    public void setUtmCampaign(String value) {
        set("utm_campaign", value);
    }

    public void setUtmTerm(String value) {
        set("utm_term", value);
    }

    public void setUtmContent(String value) {
        set("utm_content", value);
    }

    public JSONObject toJSONObject() {
        return jsonObject;
    }
}
