// Stand-in for the push SDK core's global state. The app key and the registration id that the core
// would hold after a successful push start come from the settings (Java system properties)
// mt.appkey and mt.registration_id.
package com.brinomex.privates.common.global;

import android.content.Context;

public class MTGlobal {
    public static String getAppKey(Context context) {
        return System.getProperty("mt.appkey", "");
    }

    public static String getRegistrationId(Context context) {
        return System.getProperty("mt.registration_id", "");
    }

    public static String getCoreVersion() {
        return "1.0.0";
    }
}
