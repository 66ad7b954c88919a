package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's tags as the server last answered them ("tags", with "unEventVersion"), kept in this
 * app key's preferences; the version is the one getEvent sends back.
 */
public class UserTagStore {

    public static void save(Context context, JSONObject data) {
        JSONArray tags = data.optJSONArray("tags");
        if (tags != null) {
            save(context, tags, data.optLong("unEventVersion", 0));
        }
    }

    public static void save(Context context, Set<String> tags, long version) {
        save(context, new JSONArray(tags), version);
    }

    private static void save(Context context, JSONArray tags, long version) {
        AddressStore.getPrefs(context).edit().putString("u_tg", tags.toString()).commit();
        AddressStore.setUnEventVersion(context, version);
    }
}
