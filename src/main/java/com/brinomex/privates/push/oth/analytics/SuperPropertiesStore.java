package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * The stored common event properties, as JSON text ("" when none are stored).
 */
public class SuperPropertiesStore {
    public static String readJson(Context context) {
        return AddressStore.getPrefs(context).getString("s_p", "");
    }
}
