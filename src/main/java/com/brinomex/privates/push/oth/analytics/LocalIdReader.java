package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Reads the id a device keeps locally, through CacheStore.
 */
public class LocalIdReader {
    private final Context context;

    public LocalIdReader(Context context) {
        this.context = context;
    }

    public String readId() {
        return CacheStore.getInstance(context).getValue("local_id");
    }
}
