package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Identifiers kept on this device, by name, in this app key's preferences; the vendor readers read
 * them from here.
 */
public class CacheStore {
    public static CacheStore instance;
    private final Context context;

    private CacheStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AddressStore.getPrefs(context);
    }

    public String getValue(String key) {
        return prefs().getString("c_s_" + key, "");
    }

    /** The value kept without a name, or null. */
    public String getDefaultValue() {
        return prefs().getString("c_s_", null);
    }
}
