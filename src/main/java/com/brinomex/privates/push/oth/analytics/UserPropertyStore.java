package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * The user's properties as the server last answered them ("userProperties", with "userVersion"),
 * kept in this app key's preferences; the version is the one getEvent sends back.
 */
public class UserPropertyStore {

    public static void save(Context context, JSONObject data) {
        JSONObject properties = data.optJSONObject("userProperties");
        if (properties != null) {
            save(context, properties, data.optLong("userVersion", 0));
        }
    }

    public static void save(Context context, Map<String, Object> properties, long version) {
        save(context, new JSONObject(properties), version);
    }

    private static void save(Context context, JSONObject properties, long version) {
        AddressStore.getPrefs(context).edit().putString("u_pr", properties.toString()).commit();
        AddressStore.setUserVersion(context, version);
    }
}
