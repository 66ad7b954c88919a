package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Reads the aaid and the oaid of a vendor known under one brand name, through CacheStore.
 */
public class SingleVendorIdReader {
    private final Context context;

    public SingleVendorIdReader(Context context) {
        this.context = context;
    }

    public String readAaid() {
        return CacheStore.getInstance(context).getValue("single_aaid");
    }

    public String readOaid() {
        return CacheStore.getInstance(context).getValue("single_oaid");
    }
}
