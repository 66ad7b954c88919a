/*
 * Collects device identifiers: an oaid and an aaid, looked up per manufacturer through vendor
 * services or helper readers, plus an advertising id read from a bound service. Results are cached
 * in static fields, where null means no lookup has finished yet. getOaid, getAaid and getGaid with
 * a Context first check their CollectControlManager switch. If the field is still null, they run
 * prefetchIds, which submits IdFetchTask to ThreadPool and waits up to two seconds. The task
 * routes the lower-cased manufacturer through getOaidFromVendor and getAaidFromVendor. Those
 * refuse to run on the main thread. The service-based lookups bind, block on a binder queue, read
 * the id through AdvertisingIdProxy and then unbind.
 */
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

public class DeviceIdHelper {
    /**
     * Cache for getGoogleAdidCached. It is set to "" after an empty result or a failure, so once
     * it is non-null no further fetch happens.
     */
    public static String googleAdid;
    /**
     * The oaid, gaid and aaid fields are filled only by IdFetchTask through the setters. They stay
     * null until the task finishes, so a timed-out prefetch leaves them null and the next getter
     * call tries again.
     */
    public static String oaid;
    public static String gaid;
    public static String aaid;

    /**
     * The service-bound vendor caches (oppoOaid, hwOaid, zuiOaid, asusAaid, sumsungOaid) are set
     * to "" before the bind is attempted. A failed bind or a thrown read is therefore cached as ""
     * and not retried. Only an early return on empty config leaves them null.
     */
    public static String oppoOaid;

    public static String zuiOaid;
    /**
     * The three local-id caches hold the normalized result of LocalIdReader.readId, with null
     * turned into "".
     */
    public static String localIdFirst;
    public static String localIdSecond;
    public static String localIdThird;

    public static String asusAaid;

    public static String hwOaid;

    public static String sumsungOaid;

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
            // If the lookups take longer than two seconds, get throws TimeoutException, which is
            // caught here. The task keeps running, so it may still set the static fields after
            // this returns.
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
     * When the "oaid" switch is off, this returns "" without reading or fetching. After a
     * prefetch, a field that is still null or empty also yields "". For example, after a timeout
     * this returns "", and the next call prefetches again.
     */
    public static String getOaid(Context context) {
        if (!CollectControlManager.getInstance().isEnabled("oaid")) {
            return "";
        }
        if (oaid == null) {
            prefetchIds(context);
        }
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }

    public static String setOaid(String id) {
        // Returns its argument so IdFetchTask can pass a lookup result straight through.
        oaid = id;
        return id;
    }

    public static String getOaidByName(Context context, String name) {
        return getOaidFromVendor(context, name);
    }

    /**
     * The name is lower-cased and compared with each ConfigStrings brand entry in a fixed order.
     * The order is: the hw pair, the xm pair, prefReader, oppo, samsung, the paired vendor, the
     * single vendor, the zui pair, asus, then the three local-id branches. An empty brand entry
     * never matches. The first match decides the branch.
     */
    public static String getOaidFromVendor(Context context, String name) {
        String id = "";
        try {
            // bindService delivers its connection callback on the main thread, so blocking there
            // on the binder queue would never return. The method gives up with "" instead.
            if (isMainThread()) {
                Logger2.error("IdHelper", "not get id in main thread");
                return id;
            } else if ((TextUtils.isEmpty(ConfigStrings.huaweiBrand) || !name.toLowerCase().equals(ConfigStrings.huaweiBrand)) && (TextUtils.isEmpty(ConfigStrings.huaweiBrandAlt) || !name.toLowerCase().equals(ConfigStrings.huaweiBrandAlt))) {
                Logger2.error("IdHelper", "gXmOaid manName:" + ConfigStrings.xiaomiBrand);
                if ((TextUtils.isEmpty(ConfigStrings.xiaomiBrand) || !name.toLowerCase().equals(ConfigStrings.xiaomiBrand)) && (TextUtils.isEmpty(ConfigStrings.xiaomiBrandAlt) || !name.toLowerCase().equals(ConfigStrings.xiaomiBrandAlt))) {
                    // The prefReader result is returned as it is, without the null-or-empty-to-""
                    // step the other branches apply.
                    if (!TextUtils.isEmpty(ConfigStrings.prefReaderBrand) && name.toLowerCase().equals(ConfigStrings.prefReaderBrand)) {
                        return getPrefReaderOaid(context);
                    }
                    if (!TextUtils.isEmpty(ConfigStrings.oppoBrand) && name.toLowerCase().equals(ConfigStrings.oppoBrand)) {
                        id = getOppoOaid(context);
                        if (TextUtils.isEmpty(id)) {
                            return "";
                        }
                        return id;
                    } else if (!TextUtils.isEmpty(ConfigStrings.samsungBrand) && name.toLowerCase().equals(ConfigStrings.samsungBrand)) {
                        id = getSamsungOaid(context);
                        if (TextUtils.isEmpty(id)) {
                            return "";
                        }
                        return id;
                    } else if ((!TextUtils.isEmpty(ConfigStrings.pairedVendorBrand) && name.toLowerCase().equals(ConfigStrings.pairedVendorBrand)) || (!TextUtils.isEmpty(ConfigStrings.pairedVendorBrandAlt) && name.toLowerCase().equals(ConfigStrings.pairedVendorBrandAlt))) {
                        return getPairedVendorOaid(context);
                    } else {
                        if (!TextUtils.isEmpty(ConfigStrings.singleVendorBrand) && name.toLowerCase().equals(ConfigStrings.singleVendorBrand)) {
                            return getSingleVendorOaid(context);
                        }
                        if ((!TextUtils.isEmpty(ConfigStrings.zuiBrand) && name.toLowerCase().equals(ConfigStrings.zuiBrand)) || (!TextUtils.isEmpty(ConfigStrings.zuiBrandAlt) && name.toLowerCase().equals(ConfigStrings.zuiBrandAlt))) {
                            id = getZuiOaid(context);
                            if (TextUtils.isEmpty(id)) {
                                return "";
                            }
                            return id;
                        } else if (!TextUtils.isEmpty(ConfigStrings.asusBrand) && name.toLowerCase().equals(ConfigStrings.asusBrand)) {
                            id = getAsusAaid(context);
                            if (TextUtils.isEmpty(id)) {
                                return "";
                            }
                            return id;
                        } else if (!TextUtils.isEmpty(ConfigStrings.localIdThirdBrand) && name.toLowerCase().equals(ConfigStrings.localIdThirdBrand)) {
                            id = getLocalIdThird(context);
                            if (TextUtils.isEmpty(id)) {
                                return "";
                            }
                            return id;
                        } else if ((!TextUtils.isEmpty(ConfigStrings.localIdFirstBrand) && name.toLowerCase().equals(ConfigStrings.localIdFirstBrand)) || VendorChecker.isLocalIdFirstVendor()) {
                            id = getLocalIdFirst(context);
                            if (TextUtils.isEmpty(id)) {
                                return "";
                            }
                            return id;
                        } else if ((!TextUtils.isEmpty(ConfigStrings.localIdSecondBrand) && name.toLowerCase().equals(ConfigStrings.localIdSecondBrand)) || VendorChecker.isLocalIdSecondVendor()) {
                            id = getLocalIdSecond(context);
                            if (TextUtils.isEmpty(id)) {
                                return "";
                            }
                            return id;
                        } else {
                            // Every name that matches no branch ends here with "".
                            Logger2.error("IdHelper", "getOaid not supported this device: " + name);
                            return "";
                        }
                    }
                } else {
                    Logger2.error("IdHelper", "gXmOaid manName2:" + name);
                    return getXmOaid(context);
                }
            } else {
                id = getHwOaid(context);
                if (TextUtils.isEmpty(id)) {
                    return "";
                }
                return id;
            }
        } catch (Throwable th) {
            // Any throwable, such as a null name or a failing reader, is logged, and control falls
            // through to "".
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

    public static String setGaid(String id) {
        gaid = id;
        return id;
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

    public static String setAaid(String id) {
        aaid = id;
        return id;
    }

    public static String getAaidByName(Context context, String name) {
        return getAaidFromVendor(context, name);
    }

    /**
     * The aaid lookup covers only four brand groups, checked in this order: the xm pair,
     * prefReader, the paired vendor and the single vendor. Any other name is logged and gets "".
     */
    public static String getAaidFromVendor(Context context, String name) {
        try {
            if (isMainThread()) {
                Logger2.error("IdHelper", "not get id in main thread");
                return "";
            }
            // As in getOaidFromVendor, an empty brand entry never matches, and a null name throws
            // into the catch.
            if ((!TextUtils.isEmpty(ConfigStrings.xiaomiBrand) && name.toLowerCase().equals(ConfigStrings.xiaomiBrand)) || (!TextUtils.isEmpty(ConfigStrings.xiaomiBrandAlt) && name.toLowerCase().equals(ConfigStrings.xiaomiBrandAlt))) {
                return getXmAaid(context);
            }
            if (!TextUtils.isEmpty(ConfigStrings.prefReaderBrand) && name.toLowerCase().equals(ConfigStrings.prefReaderBrand)) {
                return getPrefReaderAaid(context);
            }
            if ((!TextUtils.isEmpty(ConfigStrings.pairedVendorBrand) && name.toLowerCase().equals(ConfigStrings.pairedVendorBrand)) || (!TextUtils.isEmpty(ConfigStrings.pairedVendorBrandAlt) && name.toLowerCase().equals(ConfigStrings.pairedVendorBrandAlt))) {
                return getPairedVendorAaid(context);
            }
            if (!TextUtils.isEmpty(ConfigStrings.singleVendorBrand) && name.toLowerCase().equals(ConfigStrings.singleVendorBrand)) {
                return getSingleVendorAaid(context);
            }
            Logger2.error("IdHelper", "getAaid not supported this device: " + name);
            return "";
        } catch (Throwable th) {
            Logger2.error("IdHelper", "getAaid getIdsByLocal failed:" + th.getMessage());
            return "";
        }
    }

    public static String getGoogleAdid(Context context) {
        return getGoogleAdidCached(context);
    }

    public static boolean isMainThread() {
        try {
            // The main looper's thread is compared with the current thread by id. If the check
            // itself fails, it reports true, so callers take the safe early return instead of
            // blocking.
            return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
        } catch (Throwable th) {
            Logger2.error("IdHelper", "[isMainThread] failed:" + th.getMessage());
            return true;
        }
    }

    public static String getGoogleAdidCached(Context context) {
        try {
            // A fetch happens only while the field is null. Null, empty or thrown results are all
            // stored as "", so each process tries at most once unless the field is reset
            // elsewhere.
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
        if (isMainThread()) {
            Logger2.error("IdHelper", "not get id in main thread");
            return "";
        }
        try {
            // Both the action and the package must be configured. An empty one returns "" before
            // any bind.
            String action = ConfigStrings.googleServiceAction;
            if (TextUtils.isEmpty(action)) {
                return "";
            }
            Intent intent = new Intent(action);
            String packageName = ConfigStrings.googleServicePackage;
            if (TextUtils.isEmpty(packageName)) {
                return "";
            }
            intent.setPackage(packageName);
            GoogleServiceConnection googleServiceConnection = new GoogleServiceConnection();
            // BIND_AUTO_CREATE starts the service if it is not running.
            if (context.bindService(intent, googleServiceConnection, Context.BIND_AUTO_CREATE)) {
                // If the connection reports a repeated bind, it is unbound at once and no id is
                // read.
                if (googleServiceConnection.repeatBind) {
                    Logger2.error("IdHelper", "google service repeat bind");
                    context.unbindService(googleServiceConnection);
                    return "";
                }
                String adid;
                try {
                    // take() blocks with no timeout until the binder arrives. The only time bound
                    // comes from the two-second wait in prefetchIds.
                    adid = new AdvertisingIdProxy(googleServiceConnection.binderQueue.take()).getAdvertisingId();
                    Logger2.info("IdHelper", "google ad id:" + adid);
                } catch (Throwable th) {
                    try {
                        Logger2.error("IdHelper", "get google Ids by service error: " + th.getMessage());
                    } finally {
                        // The unbind sits in finally so the connection is released even if logging
                        // throws.
                        context.unbindService(googleServiceConnection);
                    }
                    return "";
                }
                // A successful read is also unbound before returning, so each call leaves no
                // connection behind.
                context.unbindService(googleServiceConnection);
                return adid;
            } else {
                // A false bindService result falls through to the final return of "".
                Logger2.error("IdHelper", "google service bind failed");
            }
        } catch (Throwable th) {
            Logger2.error("IdHelper", "google getAdvertisingIdInfo Exception: " + th.toString());
            return "";
        }
        return "";
    }

    public static String getAsusAaid(Context context) {
        // A null context returns "" and leaves asusAaid unchanged.
        if (context == null) {
            return "";
        }
        try {
            String cached = asusAaid;
            String id = "";
            if (cached != null) {
                return cached;
            }
            // The cache is set to "" before any config check. After the first call, a missing
            // action, package or class still caches "".
            asusAaid = id;
            String action = ConfigStrings.BIND_SERVICE;
            if (TextUtils.isEmpty(action)) {
                return id;
            }
            Intent intent = new Intent(action);
            String packageName = ConfigStrings.PACKAGE_NAME;
            // An empty package name skips binding and returns "".
            if (!TextUtils.isEmpty(packageName)) {
                String className = ConfigStrings.CLASS_NAME;
                if (TextUtils.isEmpty(className)) {
                    return id;
                }
                ComponentName componentName = new ComponentName(packageName, className);
                // The copied intent gets an explicit component built from the package and class
                // names, so only that service is bound.
                Intent intent2 = new Intent(intent);
                intent2.setComponent(componentName);
                Logger2.debug("IdHelper", "start to bind did service.");
                BinderServiceConnection asusServiceConnection = new BinderServiceConnection();
                boolean bindService = context.bindService(intent2, asusServiceConnection, Context.BIND_AUTO_CREATE);
                if (bindService) {
                    try {
                        // As with the other binders, take() waits without a timeout. The value
                        // read is cached whether or not it is empty.
                        id = new AdvertisingIdProxy(asusServiceConnection.binderQueue.take()).getAdvertisingId();
                        Logger2.info("IdHelper", "asus ids-oa; " + id);
                        asusAaid = id;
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
                    return id;
                }
                // A failed bind returns "", and the "" cached above stays in place.
                return "";
            }
            return id;
        } catch (Exception e) {
            Logger2.error("IdHelper", "asus getAdvertisingIdInfo Exception: " + e.toString());
            return "";
        }
    }

    public static String getHwOaid(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String cached = hwOaid;
            if (cached != null) {
                return cached;
            }
            String packageName = ConfigStrings.huaweiServicePackage;
            if (TextUtils.isEmpty(packageName)) {
                return "";
            }
            // Set to "" only after the package check passes. An empty package config leaves the
            // field null, so the config is checked again on the next call.
            hwOaid = "";
            String action = ConfigStrings.huaweiServiceAction;
            if (TextUtils.isEmpty(action)) {
                return "";
            }
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            BinderServiceConnection huaweiServiceConnection = new BinderServiceConnection();
            boolean bindService = context.bindService(intent, huaweiServiceConnection, Context.BIND_AUTO_CREATE);
            if (bindService) {
                String readOaid;
                try {
                    // The value read replaces the "" placeholder. On a throw the placeholder
                    // stays, and the call returns "".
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
                    return "";
                }
                if (bindService) {
                    context.unbindService(huaweiServiceConnection);
                }
                return readOaid;
            } else {
                Logger2.error("IdHelper", "hw service bind failed");
                return "";
            }
        } catch (Throwable th) {
            Logger2.error("IdHelper", "hw getAdvertisingIdInfo Exception: " + th.toString());
            return "";
        }
    }

    /**
     * Unlike the hw and asus lookups, there is no null-context check. A null context fails inside
     * the try, and the catch returns "".
     */
    public static String getZuiOaid(Context context) {
        try {
            String cached = zuiOaid;
            if (cached != null) {
                return cached;
            }
            String packageName = ConfigStrings.zuiServicePackage;
            if (TextUtils.isEmpty(packageName)) {
                return "";
            }
            // The placeholder is set after the package check, as in getHwOaid.
            zuiOaid = "";
            String action = ConfigStrings.zuiServiceAction;
            if (TextUtils.isEmpty(action)) {
                return "";
            }
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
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
                    return "";
                }
                if (bindService) {
                    context.unbindService(binderServiceConnection);
                }
                return advertisingId;
            } else {
                Logger2.error("IdHelper", "zui service bind failed");
                return "";
            }
        } catch (Exception e) {
            Logger2.error("IdHelper", "zui getAdvertisingIdInfo Exception: " + e.toString());
            return "";
        }
    }

    /**
     * The three getLocalId methods make the same LocalIdReader call, and each caches its result in
     * its own field. Which one runs depends only on the branch chosen in getOaidFromVendor.
     */
    public static String getLocalIdFirst(Context context) {
        if (localIdFirst == null) {
            localIdFirst = new LocalIdReader(context).readId();
            String id = localIdFirst;
            // A null or empty read is cached as "", so the reader runs at most once per field.
            if (TextUtils.isEmpty(id)) {
                id = "";
            }
            localIdFirst = id;
        }
        return localIdFirst;
    }

    public static String getLocalIdSecond(Context context) {
        if (localIdSecond == null) {
            localIdSecond = new LocalIdReader(context).readId();
            String id = localIdSecond;
            if (TextUtils.isEmpty(id)) {
                id = "";
            }
            localIdSecond = id;
        }
        return localIdSecond;
    }

    public static String getLocalIdThird(Context context) {
        if (localIdThird == null) {
            localIdThird = new LocalIdReader(context).readId();
            String id = localIdThird;
            if (TextUtils.isEmpty(id)) {
                id = "";
            }
            localIdThird = id;
        }
        return localIdThird;
    }

    public static String getOppoOaid(Context context) {
        try {
            String cached = oppoOaid;
            if (cached != null) {
                return cached;
            }
            String packageName = ConfigStrings.oppoServicePackage;
            if (TextUtils.isEmpty(packageName)) {
                return "";
            }
            oppoOaid = "";
            String intentAction = ConfigStrings.oppoServiceIntent;
            if (TextUtils.isEmpty(intentAction)) {
                return "";
            }
            // The intent is created with oppoServiceIntent as its action, and setAction below
            // replaces that with oppoServiceAction. Both must be non-empty to reach the bind.
            Intent intent = new Intent(intentAction);
            intent.setPackage(packageName);
            String action = ConfigStrings.oppoServiceAction;
            if (TextUtils.isEmpty(action)) {
                return "";
            }
            intent.setAction(action);
            BinderServiceConnection oppoServiceConnection = new BinderServiceConnection();
            boolean bindService = context.bindService(intent, oppoServiceConnection, Context.BIND_AUTO_CREATE);
            String id = "";
            // On a failed bind, id stays "" and is returned. The cache keeps the "" placeholder
            // set above.
            if (bindService) {
                try {
                    id = new AdvertisingIdProxy(oppoServiceConnection.binderQueue.take()).getAdvertisingId();
                    Logger2.info("IdHelper", "oppo ids-oa: " + id);
                    oppoOaid = id;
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
            return id;
        } catch (Exception e) {
            Logger2.error("IdHelper", "oppo getAdvertisingIdInfo Exception: " + e.toString());
            return "";
        }
    }

    public static String getSamsungOaid(Context context) {
        try {
            String cached = sumsungOaid;
            if (cached != null) {
                return cached;
            }
            String packageName = ConfigStrings.samsungServicePackage;
            if (TextUtils.isEmpty(packageName)) {
                return "";
            }
            sumsungOaid = "";
            String className = ConfigStrings.samsungServiceClass;
            if (TextUtils.isEmpty(className)) {
                return "";
            }
            // The target is addressed only by package and class name, with no action set.
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            BinderServiceConnection samsungServiceConnection = new BinderServiceConnection();
            boolean bindService = context.bindService(intent, samsungServiceConnection, Context.BIND_AUTO_CREATE);
            String id = "";
            if (bindService) {
                try {
                    id = new AdvertisingIdProxy(samsungServiceConnection.binderQueue.take()).getAdvertisingId();
                    Logger2.info("IdHelper", "sumsuang ids-oa:" + id);
                    sumsungOaid = id;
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
            // Returns "" when the bind failed. Otherwise it returns the value read, which has
            // already been cached.
            return id;
        } catch (Exception e) {
            Logger2.error("IdHelper", "sumsung getAdvertisingIdInfo Exception: " + e.toString());
            return "";
        }
    }

    /**
     * The Callable result is a JSONObject that nothing here fills. The work happens through the
     * static setters it calls.
     */
    public static class IdFetchTask implements Callable<JSONObject> {
        public Context context;

        public IdFetchTask(Context context) {
            this.context = context;
        }

        @Override
        public JSONObject call() throws Exception {
            JSONObject jsonObject = new JSONObject();
            try {
                // The lower-cased manufacturer is the name the vendor dispatch compares with the
                // brand entries. An empty name skips the oaid and aaid lookups.
                String manufacturer = AppKeyProvider.getInstance().getManufacturer();
                if (!TextUtils.isEmpty(manufacturer)) {
                    String lowerCase = manufacturer.toLowerCase();
                    Logger2.info("IdHelper", "start getAllIds by local : " + lowerCase);
                    // Only fields that are still null are looked up, so a value set earlier is
                    // kept. Each id is also gated by its own collection switch.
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
            return jsonObject;
        }
    }
}
