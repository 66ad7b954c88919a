package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Reads the aaid and the oaid of a vendor known under two brand names, through CacheStore.
 */
public class PairedVendorIdReader {
    private final Context context;

    public PairedVendorIdReader(Context context) {
        this.context = context;
    }

    public String readAaid() {
        return CacheStore.getInstance(context).getValue("paired_aaid");
    }

    public String readOaid() {
        return CacheStore.getInstance(context).getValue("paired_oaid");
    }
}
