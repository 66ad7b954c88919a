package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.brinomex.privates.common.global.MTGlobal;
import com.brinomex.privates.push.oth.ma.api.MTMACollectControl;

/**
 * The app key and registration id the push core holds, and the device and version data sent with
 * registration.
 */
public class AppKeyProvider {
    public static final String SDK_VERSION = "1.0.0";
    private static final AppKeyProvider instance = new AppKeyProvider();
    private volatile String appKey = "";

    public static AppKeyProvider getInstance() {
        return instance;
    }

    public String getAppKey(Context context) {
        appKey = MTGlobal.getAppKey(context);
        return appKey;
    }

    /** The app key read last through getAppKey(Context), for callers without a context. */
    public String getAppKey() {
        return appKey;
    }

    /** Names this app key's preferences file. */
    public String getPackageKey(Context context) {
        return getAppKey(context);
    }

    public String getRegistrationId(Context context) {
        return MTGlobal.getRegistrationId(context);
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** "" when collection of the IMEI is off, or when the system does not give it to this app. */
    public String getImei(Context context) {
        if (!CollectControlManager.getInstance().isEnabled(MTMACollectControl.Type.IMEI)) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public String getOaid(Context context) {
        return DeviceIdHelper.getOaid(context);
    }

    public String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            return "";
        }
    }

    public String getJcoreVersion() {
        return MTGlobal.getCoreVersion();
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
