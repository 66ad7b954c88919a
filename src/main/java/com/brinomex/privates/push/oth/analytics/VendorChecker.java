package com.brinomex.privates.push.oth.analytics;

import android.os.Build;
import android.text.TextUtils;

/**
 * Tells whether this device's own brand is one whose ids are read locally, so that such a device
 * is recognised under any app key.
 */
public class VendorChecker {
    public static boolean isLocalIdFirstVendor() {
        return isBrand(ConfigStrings.localIdFirstBrand);
    }

    public static boolean isLocalIdSecondVendor() {
        return isBrand(ConfigStrings.localIdSecondBrand);
    }

    private static boolean isBrand(String brand) {
        return !TextUtils.isEmpty(brand) && (brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER));
    }
}
