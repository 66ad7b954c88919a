package com.brinomex.privates.push.oth.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Static cache and vendor dispatch for device advertising ids. Each cached field uses null to mean
 * "not tried yet" and "" to mean "tried, nothing found", so a failed lookup is not repeated.
 */
public class DeviceIdHelper {
    /**
     * Written by worker threads and read by callers without locking. A value set by a background
     * task may show up only after a later call.
     */
    public static String googleAdid;
    public static String oaid;
    public static String gaid;
    public static String aaid;

    public static String oppoOaid;

    public static String zuiOaid;
    public static String localIdFirst;
    public static String localIdSecond;
    public static String localIdThird;

    public static String asusAaid;

    public static String hwOaid;

    public static String sumsungOaid;

    /**
     * This and getPrefReaderOaid build the same kind of reader. The aaid comes from getStoredValue
     * and the oaid from getDefaultValue.
     */
    public static String getPrefReaderAaid(Context context) {
        PrefReader reader = new PrefReader(context);
        reader.setKey("");
        return reader.getStoredValue();
    }

    public static String getPrefReaderOaid(Context context) {
        PrefReader reader = new PrefReader(context);
        reader.setKey("");
        return reader.getDefaultValue();
    }

    public static String getXmAaid(Context context) {
        return IdProvider.getXmAaid(context);
    }

    public static String getXmOaid(Context context) {
        return IdProvider.getXmOaid(context);
    }

    public static String getPairedVendorAaid(Context context) {
        return new PairedVendorIdReader(context).readAaid();
    }

    public static String getPairedVendorOaid(Context context) {
        return new PairedVendorIdReader(context).readOaid();
    }

    public static String getSingleVendorAaid(Context context) {
        return new SingleVendorIdReader(context).readAaid();
    }

    public static String getSingleVendorOaid(Context context) {
        return new SingleVendorIdReader(context).readOaid();
    }

    // Runs the id lookup off the calling thread and waits at most two seconds for it.
    public static void prefetchIds(Context context) {
        try {
            FutureTask<JSONObject> futureTask = new FutureTask<>(new IdFetchTask(context));
            ThreadPool.getInstance().execute(futureTask);
            // Blocks the caller for up to two seconds. On timeout, get throws and the submitted
            // task is not cancelled.
            futureTask.get(2L, TimeUnit.SECONDS);
        } catch (Throwable th) {
        }
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getAaid() {
        return aaid;
    }

    public static String getGaid() {
        return gaid;
    }

    /**
     * Returns "" when collection of "oaid" is disabled, or when the fetch left the field null or
     * empty. It never returns null.
     */
    public static String getOaid(Context context) {
        if (!CollectControlManager.getInstance().isEnabled("oaid")) {
            return "";
        }
        // Only a null field triggers a fetch. Once a lookup has stored "", later calls skip the
        // two-second wait.
        if (oaid == null) {
            prefetchIds(context);
        }
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }

    /**
     * Returns its argument so a fetch result can be stored and passed on in one expression.
     */
    public static String setOaid(String str) {
        oaid = str;
        return str;
    }

    public static String getOaidByName(Context context, String str) {
        return getOaidFromVendor(context, str);
    }

    /**
     * The name is lower-cased and compared against each ConfigStrings brand entry in this fixed
     * order, and the first match wins. An empty config entry never matches, so an unset brand
     * cannot capture every name.
     */
    public static String getOaidFromVendor(Context context, String str) {
        String str2 = "";
        try {
            // Vendor lookups block on a service connection. Service connection callbacks are
            // delivered on the main thread, so waiting there would never return; this call is
            // refused with "" instead.
            if (isMainThread()) {
                Logger2.error("IdHelper", "not get id in main thread");
                return str2;
            } else if ((TextUtils.isEmpty(ConfigStrings.huaweiBrand) || !str.toLowerCase().equals(ConfigStrings.huaweiBrand)) && (TextUtils.isEmpty(ConfigStrings.huaweiBrandAlt) || !str.toLowerCase().equals(ConfigStrings.huaweiBrandAlt))) {
                String str3 = ConfigStrings.xiaomiBrand;
                String str4 = ConfigStrings.xiaomiBrandAlt;
                Logger2.error("IdHelper", "gXmOaid manName:" + str3);
                if ((TextUtils.isEmpty(str3) || !str.toLowerCase().equals(str3)) && (TextUtils.isEmpty(str4) || !str.toLowerCase().equals(str4))) {
                    if (!TextUtils.isEmpty(ConfigStrings.prefReaderBrand) && str.toLowerCase().equals(ConfigStrings.prefReaderBrand)) {
                        return getPrefReaderOaid(context);
                    }
                    if (!TextUtils.isEmpty(ConfigStrings.oppoBrand) && str.toLowerCase().equals(ConfigStrings.oppoBrand)) {
                        str2 = getOppoOaid(context);
                        if (TextUtils.isEmpty(str2)) {
                            return "";
                        }
                        return str2;
                    } else if (!TextUtils.isEmpty(ConfigStrings.samsungBrand) && str.toLowerCase().equals(ConfigStrings.samsungBrand)) {
                        str2 = getSamsungOaid(context);
                        if (TextUtils.isEmpty(str2)) {
                            return "";
                        }
                        return str2;
                    } else if ((!TextUtils.isEmpty(ConfigStrings.pairedVendorBrand) && str.toLowerCase().equals(ConfigStrings.pairedVendorBrand)) || (!TextUtils.isEmpty(ConfigStrings.pairedVendorBrandAlt) && str.toLowerCase().equals(ConfigStrings.pairedVendorBrandAlt))) {
                        return getPairedVendorOaid(context);
                    } else {
                        if (!TextUtils.isEmpty(ConfigStrings.singleVendorBrand) && str.toLowerCase().equals(ConfigStrings.singleVendorBrand)) {
                            return getSingleVendorOaid(context);
                        }
                        if ((!TextUtils.isEmpty(ConfigStrings.zuiBrand) && str.toLowerCase().equals(ConfigStrings.zuiBrand)) || (!TextUtils.isEmpty(ConfigStrings.zuiBrandAlt) && str.toLowerCase().equals(ConfigStrings.zuiBrandAlt))) {
                            str2 = getZuiOaid(context);
                            if (TextUtils.isEmpty(str2)) {
                                return "";
                            }
                            return str2;
                        } else if (!TextUtils.isEmpty(ConfigStrings.asusBrand) && str.toLowerCase().equals(ConfigStrings.asusBrand)) {
                            str2 = getAsusAaid(context);
                            if (TextUtils.isEmpty(str2)) {
                                return "";
                            }
                            return str2;
                        } else if (!TextUtils.isEmpty(ConfigStrings.localIdThirdBrand) && str.toLowerCase().equals(ConfigStrings.localIdThirdBrand)) {
                            str2 = getLocalIdThird(context);
                            if (TextUtils.isEmpty(str2)) {
                                return "";
                            }
                            return str2;
                        } else if ((!TextUtils.isEmpty(ConfigStrings.localIdFirstBrand) && str.toLowerCase().equals(ConfigStrings.localIdFirstBrand)) || VendorChecker.isLocalIdFirstVendor()) {
                            str2 = getLocalIdFirst(context);
                            if (TextUtils.isEmpty(str2)) {
                                return "";
                            }
                            return str2;
                        } else if ((!TextUtils.isEmpty(ConfigStrings.localIdSecondBrand) && str.toLowerCase().equals(ConfigStrings.localIdSecondBrand)) || VendorChecker.isLocalIdSecondVendor()) {
                            str2 = getLocalIdSecond(context);
                            if (TextUtils.isEmpty(str2)) {
                                return "";
                            }
                            return str2;
                        } else {
                            // Unmatched names end here with "". The caller then stores that "",
                            // and the id is not looked up again in this process.
                            Logger2.error("IdHelper", "getOaid not supported this device: " + str);
                            return "";
                        }
                    }
                } else {
                    Logger2.error("IdHelper", "gXmOaid manName2:" + str);
                    return getXmOaid(context);
                }
            } else {
                str2 = getHwOaid(context);
                if (TextUtils.isEmpty(str2)) {
                    return "";
                }
                return str2;
            }
        } catch (Throwable th) {
            Logger2.error("IdHelper", "getOaid getIdsByLocal failed:" + th.getMessage());
        }
        return "";
    }

    public static String getGaid(Context context) {
        if (!CollectControlManager.getInstance().isEnabled("gaid")) {
            return "";
        }
        if (gaid == null) {
            prefetchIds(context);
        }
        return TextUtils.isEmpty(gaid) ? "" : gaid;
    }

    public static String setGaid(String str) {
        gaid = str;
        return str;
    }

    public static String getAaid(Context context) {
        if (!CollectControlManager.getInstance().isEnabled("aaid")) {
            return "";
        }
        if (aaid == null) {
            prefetchIds(context);
        }
        return TextUtils.isEmpty(aaid) ? "" : aaid;
    }

    public static String setAaid(String str) {
        aaid = str;
        return str;
    }

    public static String getAaidByName(Context context, String str) {
        return getAaidFromVendor(context, str);
    }

    /**
     * Supports fewer brands than getOaidFromVendor. Any other name returns "".
     */
    public static String getAaidFromVendor(Context context, String str) {
        try {
            if (isMainThread()) {
                Logger2.error("IdHelper", "not get id in main thread");
                return "";
            }
            String str2 = ConfigStrings.xiaomiBrand;
            String str3 = ConfigStrings.xiaomiBrandAlt;
            if ((!TextUtils.isEmpty(str2) && str.toLowerCase().equals(str2)) || (!TextUtils.isEmpty(str3) && str.toLowerCase().equals(str3))) {
                return getXmAaid(context);
            }
            if (!TextUtils.isEmpty(ConfigStrings.prefReaderBrand) && str.toLowerCase().equals(ConfigStrings.prefReaderBrand)) {
                return getPrefReaderAaid(context);
            }
            if ((!TextUtils.isEmpty(ConfigStrings.pairedVendorBrand) && str.toLowerCase().equals(ConfigStrings.pairedVendorBrand)) || (!TextUtils.isEmpty(ConfigStrings.pairedVendorBrandAlt) && str.toLowerCase().equals(ConfigStrings.pairedVendorBrandAlt))) {
                return getPairedVendorAaid(context);
            }
            if (!TextUtils.isEmpty(ConfigStrings.singleVendorBrand) && str.toLowerCase().equals(ConfigStrings.singleVendorBrand)) {
                return getSingleVendorAaid(context);
            }
            Logger2.error("IdHelper", "getAaid not supported this device: " + str);
            return "";
        } catch (Throwable th) {
            Logger2.error("IdHelper", "getAaid getIdsByLocal failed:" + th.getMessage());
            return "";
        }
    }

    public static String getGoogleAdid(Context context) {
        return getGoogleAdidCached(context);
    }

    /**
     * Compares thread ids with the main looper's thread.
     */
    public static boolean isMainThread() {
        try {
            return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
        } catch (Throwable th) {
            Logger2.error("IdHelper", "[isMainThread] failed:" + th.getMessage());
            return true;
        }
    }

    /**
     * Caches the first result, empty or not, so the service is bound at most once per process. A
     * thrown failure also caches "".
     */
    public static String getGoogleAdidCached(Context context) {
        try {
            if (googleAdid == null) {
                googleAdid = fetchGoogleAdid(context);
                if (TextUtils.isEmpty(googleAdid)) {
                    googleAdid = "";
                }
            }
        } catch (Throwable th) {
            googleAdid = "";
            Logger2.error("IdHelper", "getGoogleAdid failed:" + th.getMessage());
        }
        return googleAdid;
    }

    /**
     * Binds the service named by googleServiceAction and googleServicePackage, waits for its
     * binder, and reads the id through AdvertisingIdProxy. It returns "" if either config value is
     * empty, the bind fails, or anything throws.
     */
    public static String fetchGoogleAdid(Context context) {
        String str = "";
        String str2;
        String str3;
        String str4;
        if (isMainThread()) {
            Logger2.error("IdHelper", "not get id in main thread");
            return str;
        }
        try {
            str2 = ConfigStrings.googleServiceAction;
            if (TextUtils.isEmpty(str2)) {
                return "";
            }
            Intent intent = new Intent(str2);
            str3 = ConfigStrings.googleServicePackage;
            if (TextUtils.isEmpty(str3)) {
                return "";
            }
            intent.setPackage(str3);
            GoogleServiceConnection googleServiceConnection = new GoogleServiceConnection();
            // BIND_AUTO_CREATE starts the service if it is not running.
            if (context.bindService(intent, googleServiceConnection, Context.BIND_AUTO_CREATE)) {
                // If the connection flags a repeated bind, the binder is not read. The binding is
                // released and "" is returned.
                if (googleServiceConnection.repeatBind) {
                    Logger2.error("IdHelper", "google service repeat bind");
                    context.unbindService(googleServiceConnection);
                    return str;
                }
                try {
                    // take() waits until the connection hands over the binder. The only time bound
                    // is the caller's two-second wait in prefetchIds.
                    str4 = new AdvertisingIdProxy(googleServiceConnection.binderQueue.take()).getAdvertisingId();
                    Logger2.info("IdHelper", "google ad id:" + str4);
                } catch (Throwable th) {
                    try {
                        Logger2.error("IdHelper", "get google Ids by service error: " + th.getMessage());
                    } finally {
                        // Unbinds on the failure path too, so the connection does not stay bound
                        // after a read error.
                        context.unbindService(googleServiceConnection);
                    }
                    return str;
                }
                context.unbindService(googleServiceConnection);
                return str4;
            } else {
                Logger2.error("IdHelper", "google service bind failed");
            }
        } catch (Throwable th4) {
            Logger2.error("IdHelper", "google getAdvertisingIdInfo Exception: " + th4.toString());
            return str;
        }
        return str;
    }

    /**
     * Reads through the ComponentName built from ConfigStrings.PACKAGE_NAME and CLASS_NAME. A null
     * context returns "" without touching the cache.
     */
    public static String getAsusAaid(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String str = asusAaid;
            String str2 = "";
            if (str != null) {
                return str;
            }
            // The cache is marked as tried before binding, so a bind failure or missing config is
            // not retried. A successful read overwrites it.
            asusAaid = str2;
            String str3 = ConfigStrings.BIND_SERVICE;
            if (TextUtils.isEmpty(str3)) {
                return str2;
            }
            Intent intent = new Intent(str3);
            String str4 = ConfigStrings.PACKAGE_NAME;
            if (!TextUtils.isEmpty(str4)) {
                String str5 = ConfigStrings.CLASS_NAME;
                if (TextUtils.isEmpty(str5)) {
                    return str2;
                }
                ComponentName componentName = new ComponentName(str4, str5);
                Intent intent2 = new Intent(intent);
                intent2.setComponent(componentName);
                Logger2.debug("IdHelper", "start to bind did service.");
                BinderServiceConnection asusServiceConnection = new BinderServiceConnection();
                boolean bindService = context.bindService(intent2, asusServiceConnection, Context.BIND_AUTO_CREATE);
                if (bindService) {
                    try {
                        str2 = new AdvertisingIdProxy(asusServiceConnection.binderQueue.take()).getAdvertisingId();
                        Logger2.info("IdHelper", "asus ids-oa; " + str2);
                        asusAaid = str2;
                    } catch (Throwable th) {
                        try {
                            Logger2.error("IdHelper", "get asus ids-oa error: " + th.getMessage());
                        } finally {
                            if (bindService) {
                                Logger2.debug("IdHelper", "start to unbind did service");
                                context.unbindService(asusServiceConnection);
                            }
                        }
                        return "";
                    }
                    if (bindService) {
                        Logger2.debug("IdHelper", "start to unbind did service");
                        context.unbindService(asusServiceConnection);
                    }
                    return str2;
                }
                return "";
            }
            return str2;
        } catch (Exception e) {
            Logger2.error("IdHelper", "asus getAdvertisingIdInfo Exception: " + e.toString());
            return "";
        }
    }

    /**
     * Same pattern as the other service readers: bind, take the binder, parse, unbind.
     */
    public static String getHwOaid(Context context) {
        String str = "";
        if (context == null) {
            return str;
        }
        try {
            String str2 = hwOaid;
            if (str2 != null) {
                return str2;
            }
            // An empty package returns before the cache is set. The field stays null, and the next
            // call tries again.
            String str3 = ConfigStrings.huaweiServicePackage;
            if (TextUtils.isEmpty(str3)) {
                return str;
            }
            // From here on, every outcome leaves hwOaid non-null, so the service is bound at most
            // once.
            hwOaid = str;
            String str4 = ConfigStrings.huaweiServiceAction;
            if (TextUtils.isEmpty(str4)) {
                return str;
            }
            Intent intent = new Intent(str4);
            intent.setPackage(str3);
            BinderServiceConnection huaweiServiceConnection = new BinderServiceConnection();
            boolean bindService = context.bindService(intent, huaweiServiceConnection, Context.BIND_AUTO_CREATE);
            if (bindService) {
                String readOaid;
                try {
                    readOaid = new AdvertisingIdProxy(huaweiServiceConnection.binderQueue.take()).getAdvertisingId();
                    Logger2.info("IdHelper", "hw ids-o:" + readOaid);
                    hwOaid = readOaid;
                } catch (Throwable th) {
                    try {
                        Logger2.error("IdHelper", "hw get Ids-oa error: " + th.getMessage());
                    } finally {
                        if (bindService) {
                            context.unbindService(huaweiServiceConnection);
                        }
                    }
                    return str;
                }
                if (bindService) {
                    context.unbindService(huaweiServiceConnection);
                }
                return readOaid;
            } else {
                Logger2.error("IdHelper", "hw service bind failed");
                return str;
            }
        } catch (Throwable th2) {
            Logger2.error("IdHelper", "hw getAdvertisingIdInfo Exception: " + th2.toString());
            return str;
        }
    }

    /**
     * Same caching rule as getHwOaid. Unlike that method, a null context is not checked here, and
     * the resulting exception is caught as "".
     */
    public static String getZuiOaid(Context context) {
        String str = "";
        try {
            String str2 = zuiOaid;
            if (str2 != null) {
                return str2;
            }
            String str3 = ConfigStrings.zuiServicePackage;
            if (TextUtils.isEmpty(str3)) {
                return str;
            }
            zuiOaid = str;
            String str4 = ConfigStrings.zuiServiceAction;
            if (TextUtils.isEmpty(str4)) {
                return str;
            }
            Intent intent = new Intent(str4);
            intent.setPackage(str3);
            BinderServiceConnection binderServiceConnection = new BinderServiceConnection();
            boolean bindService = context.bindService(intent, binderServiceConnection, Context.BIND_AUTO_CREATE);
            if (bindService) {
                String advertisingId;
                try {
                    advertisingId = new AdvertisingIdProxy(binderServiceConnection.binderQueue.take()).getAdvertisingId();
                    Logger2.info("IdHelper", "zui ids-oa:" + advertisingId);
                    zuiOaid = advertisingId;
                } catch (Throwable th) {
                    try {
                        Logger2.error("IdHelper", "get zui ids-oa error: " + th.getMessage());
                    } finally {
                        if (bindService) {
                            context.unbindService(binderServiceConnection);
                        }
                    }
                    return str;
                }
                if (bindService) {
                    context.unbindService(binderServiceConnection);
                }
                return advertisingId;
            } else {
                Logger2.error("IdHelper", "zui service bind failed");
                return str;
            }
        } catch (Exception e) {
            Logger2.error("IdHelper", "zui getAdvertisingIdInfo Exception: " + e.toString());
            return str;
        }
    }

    /**
     * The result is normalised to "" so that the null check above caches a failed read as well.
     * The three local id getters differ only in which field they cache.
     */
    public static String getLocalIdFirst(Context context) {
        if (localIdFirst == null) {
            localIdFirst = new LocalIdReader(context).readId();
            String str = localIdFirst;
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            localIdFirst = str;
        }
        return localIdFirst;
    }

    public static String getLocalIdSecond(Context context) {
        if (localIdSecond == null) {
            localIdSecond = new LocalIdReader(context).readId();
            String str = localIdSecond;
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            localIdSecond = str;
        }
        return localIdSecond;
    }

    public static String getLocalIdThird(Context context) {
        if (localIdThird == null) {
            localIdThird = new LocalIdReader(context).readId();
            String str = localIdThird;
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            localIdThird = str;
        }
        return localIdThird;
    }

    /**
     * The intent carries the package, and its action is replaced by oppoServiceAction before
     * binding. The cache is marked as tried only after the package check passes.
     */
    public static String getOppoOaid(Context context) {
        try {
            String str = oppoOaid;
            if (str != null) {
                return str;
            }
            String str2 = ConfigStrings.oppoServicePackage;
            if (TextUtils.isEmpty(str2)) {
                return "";
            }
            oppoOaid = "";
            String str3 = ConfigStrings.oppoServiceIntent;
            if (TextUtils.isEmpty(str3)) {
                return "";
            }
            Intent intent = new Intent(str3);
            intent.setPackage(str2);
            String str4 = ConfigStrings.oppoServiceAction;
            if (TextUtils.isEmpty(str4)) {
                return "";
            }
            intent.setAction(str4);
            BinderServiceConnection oppoServiceConnection = new BinderServiceConnection();
            boolean bindService = context.bindService(intent, oppoServiceConnection, Context.BIND_AUTO_CREATE);
            String str5 = "";
            if (bindService) {
                try {
                    str5 = new AdvertisingIdProxy(oppoServiceConnection.binderQueue.take()).getAdvertisingId();
                    Logger2.info("IdHelper", "oppo ids-oa: " + str5);
                    oppoOaid = str5;
                } catch (Throwable th) {
                    try {
                        Logger2.error("IdHelper", "get oppo ids-oa error: " + th.getMessage());
                    } finally {
                        if (bindService) {
                            context.unbindService(oppoServiceConnection);
                        }
                    }
                    return "";
                }
                if (bindService) {
                    context.unbindService(oppoServiceConnection);
                }
            } else {
                Logger2.error("IdHelper", "oppo service bind failed");
            }
            // "" when the bind failed, since oppoOaid was already set to "" above.
            return str5;
        } catch (Exception e) {
            Logger2.error("IdHelper", "oppo getAdvertisingIdInfo Exception: " + e.toString());
            return "";
        }
    }

    /**
     * Binds by explicit class name instead of by action. It follows the same null, "", and value
     * caching as getOppoOaid.
     */
    public static String getSamsungOaid(Context context) {
        try {
            String str = sumsungOaid;
            if (str != null) {
                return str;
            }
            String str2 = ConfigStrings.samsungServicePackage;
            if (TextUtils.isEmpty(str2)) {
                return "";
            }
            sumsungOaid = "";
            String str3 = ConfigStrings.samsungServiceClass;
            if (TextUtils.isEmpty(str3)) {
                return "";
            }
            Intent intent = new Intent();
            intent.setClassName(str2, str3);
            BinderServiceConnection samsungServiceConnection = new BinderServiceConnection();
            boolean bindService = context.bindService(intent, samsungServiceConnection, Context.BIND_AUTO_CREATE);
            String str4 = "";
            if (bindService) {
                try {
                    str4 = new AdvertisingIdProxy(samsungServiceConnection.binderQueue.take()).getAdvertisingId();
                    Logger2.info("IdHelper", "sumsuang ids-oa:" + str4);
                    sumsungOaid = str4;
                } catch (Throwable th) {
                    try {
                        Logger2.error("IdHelper", "get sumsung Ids-oa error: " + th.getMessage());
                    } finally {
                        if (bindService) {
                            context.unbindService(samsungServiceConnection);
                        }
                    }
                    return "";
                }
                if (bindService) {
                    context.unbindService(samsungServiceConnection);
                }
            } else {
                Logger2.error("IdHelper", "sumsung service bind failed");
            }
            return str4;
        } catch (Exception e) {
            Logger2.error("IdHelper", "sumsung getAdvertisingIdInfo Exception: " + e.toString());
            return "";
        }
    }

    /**
     * Fills only the fields that are still null, so values set through the setters are kept. The
     * returned object is always empty; prefetchIds uses it only to wait for completion.
     */
    public static class IdFetchTask implements Callable<JSONObject> {
        public Context context;

        public IdFetchTask(Context context) {
            this.context = context;
        }

        @Override
        public JSONObject call() throws Exception {
            JSONObject jSONObject = new JSONObject();
            try {
                // The lower-cased manufacturer is the name the vendor dispatch compares with the
                // brand entries. An empty name skips the oaid and aaid lookups.
                String manufacturer = AppKeyProvider.getInstance().getManufacturer();
                if (!TextUtils.isEmpty(manufacturer)) {
                    String lowerCase = manufacturer.toLowerCase();
                    Logger2.info("IdHelper", "start getAllIds by local : " + lowerCase);
                    if (CollectControlManager.getInstance().isEnabled("oaid") && DeviceIdHelper.getOaid() == null) {
                        DeviceIdHelper.setOaid(DeviceIdHelper.getOaidByName(this.context, lowerCase));
                    }
                    if (CollectControlManager.getInstance().isEnabled("aaid") && DeviceIdHelper.getAaid() == null) {
                        DeviceIdHelper.setAaid(DeviceIdHelper.getAaidByName(this.context, lowerCase));
                    }
                }
                // Runs even when the manufacturer is empty. It is gated by the "gaid" switch, as
                // getGaid is.
                if (CollectControlManager.getInstance().isEnabled("gaid") && DeviceIdHelper.getGaid() == null) {
                    DeviceIdHelper.setGaid(DeviceIdHelper.getGoogleAdid(this.context));
                }
            } catch (Throwable th) {
            }
            return jSONObject;
        }
    }
}
