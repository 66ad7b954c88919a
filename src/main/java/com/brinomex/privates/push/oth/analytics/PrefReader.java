/*
 * Reads values from the CacheStore singleton for the held context and never returns null: a null
 * default value, or an empty or null keyed value, comes back as "". getStoredValue reads whatever
 * key setKey last stored.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.text.TextUtils;

public class PrefReader {

    public Context context;

    public String key = "";

    public PrefReader(Context context) {
        this.context = context;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDefaultValue() {
        String value = CacheStore.getInstance(context).getDefaultValue();
        return value == null ? "" : value;
    }

    public String getStoredValue() {
        String value = CacheStore.getInstance(context).getValue(key);
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
