/*
 * Talks to the marketing-automation server: it fetches global config, pulls user properties and
 * tags, uploads device properties, registers and re-identifies users, updates user properties and
 * contacts, and reports event batches. Each request method first takes a shuffled address list,
 * repeated three times, from getUrlList or getReportUrlList. It then posts through postRequest,
 * one address after another, until one answers with code 0. handleResultCode intercepts two server
 * codes that either disable the feature or clear it and reload its config. postRequest builds a
 * fresh Authentication per call, which gzips and encrypts the JSON body with a per-request key,
 * signs the headers and decrypts the "data" field of a 200 reply. State is shared through
 * AddressStore (euid, euidPwd, project id, enable flag, timestamps, device hash) and the user
 * property and tag stores; the synchronized entry points share the class lock.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.brinomex.privates.common.constants.MTCommonConstants;
import com.brinomex.privates.common.https.HttpUtils;
import com.brinomex.privates.common.utils.AESUtil;
import com.brinomex.privates.common.utils.GZipUtil;
import com.brinomex.privates.common.utils.SM4Util;
import com.brinomex.privates.common.utils.StringUtil;
import com.brinomex.privates.push.oth.ma.api.CallBack;
import com.brinomex.privates.push.oth.ma.api.UserIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaHttpUtil {

    /**
     * Runs the device property upload on the caller's thread; threadSetDeviceProperty calls it
     * from a pool thread so the network work stays off the caller.
     */
    public static void doSetDeviceProperty(Context context) {
        setDeviceProperty(context);
    }

    /**
     * The lock here only covers queueing; the fetch itself runs later on a pool thread, where
     * getEvent takes the class lock. Passing false keeps the updatePeriod throttle in force.
     */
    public static synchronized void fetchEvent(Context context) {
        threadFetchEvent(context, false);
    }

    public static void threadFetchEvent(final Context context, final boolean isRefresh) {
        // If the pool refuses the task, the Throwable is logged and this fetch is simply dropped;
        // the caller gets no signal.
        try {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    fetchEventInternal(context, isRefresh);
                }
            });
        } catch (Throwable e) {
            Logger2.e("MAHttpUtil", "threadSetDeviceProperty e:" + e);
        }
    }

    /**
     * Used only by report. Returns null when no report addresses are stored, and callers read that
     * as "not configured". Otherwise the set is shuffled and repeated, so each address gets up to
     * three attempts: {a, b} may shuffle to [b, a] and come back as [b, a, b, a, b, a].
     */
    public static List<String> getReportUrlList(Context context) {
        Set<String> urlSet = AddressStore.getReportUrls(context);
        if (urlSet == null || urlSet.isEmpty()) {
            Logger2.i("MAHttpUtil", "reportUrl is null");
            return null;
        }
        List<String> urlList = new ArrayList<>();
        urlList.addAll(urlSet);
        // Shuffling before repeating spreads load across addresses while keeping the same order in
        // each of the three passes.
        Collections.shuffle(urlList);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            result.addAll(urlList);
        }
        return result;
    }

    /**
     * Loads appKey-scoped settings: the enable flag, project id, report addresses, data source id
     * and refresh period. It stops at the first reply with code 0 and usable data, or at a code
     * that handleCode consumes.
     */
    public static synchronized void fetchGlobalConfig(Context context) {
        try {
            Logger2.i("MAHttpUtil", "globalConfig");
            List<String> urlList = getUrlList(context);
            if (urlList == null) {
                return;
            }
            long time = AddressStore.getLastConfigTime(context);
            long period = AddressStore.getUpdatePeriod(context);
            // updatePeriod is stored in seconds and the timestamps in milliseconds, hence the
            // factor 1000. With a period of 3600 and a last fetch at t, no new fetch happens
            // before t + 3,600,000 ms. switchMa sets the time to 0 to force a fetch.
            if (System.currentTimeMillis() - time < period * 1000) {
                Logger2.i("MAHttpUtil", "globalConfig time < " + period);
                return;
            }
            for (int i = 0; i < urlList.size(); i++) {
                String url = urlList.get(i);
                if (TextUtils.isEmpty(url)) {
                    Logger2.i("MAHttpUtil", "globalConfig url is empty i:" + i);
                    continue;
                }
                // The parameters are rebuilt on every attempt, and postRequest builds new keys and
                // a new timestamp each time, so a retry never reuses a signature.
                JSONObject jsonParams = RequestParams.globalConfigParams(context);
                String body = postRequest(context, url + "/ma-meta/sdk/android/auth/global-config", jsonParams.toString());
                if (TextUtils.isEmpty(body)) {
                    Logger2.i("MAHttpUtil", "globalConfig body is empty");
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code", -1);
                    // A handled code has already disabled or switched the feature. switchMa queues
                    // its own config fetch, so this loop stops rather than trying other addresses.
                    if (handleCode(context, code)) {
                        return;
                    }
                    if (code != 0) {
                        Logger2.e("MAHttpUtil", "globalConfig body fal :" + body);
                        continue;
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    Logger2.i("MAHttpUtil", "globalConfig body data:" + data);
                    if (data != null) {
                        boolean enable = data.optBoolean("enable", false);
                        long projectId = data.optLong("projectId", 0);
                        JSONArray jsonArray = data.optJSONArray("reportEndpointUrl");
                        long updatePeriod = data.optLong("updatePeriod", 0);
                        // A LinkedHashSet keeps the server's order and drops duplicates that
                        // appear once trailing slashes are stripped, so "host/" and "host" become
                        // a single entry.
                        Set<String> urlSet = new LinkedHashSet<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            String s = jsonArray.getString(j);
                            // Only one trailing slash is removed. Paths such as "/ma-report/..."
                            // are appended with their own leading slash, so this avoids a double
                            // slash.
                            if (s.endsWith("/")) {
                                s = s.substring(0, s.length() - 1);
                            }
                            urlSet.add(s);
                        }
                        AddressStore.setDataSourceId(context, data.optString("dataSourceId", ""));
                        AddressStore.setReportUrls(context, urlSet);
                        AddressStore.setProjectId(context, projectId);
                        AddressStore.setMaEnabled(context, enable);
                        AddressStore.setUpdatePeriod(context, updatePeriod);
                        // The config timestamp is written only after every value is saved. A
                        // failure earlier in the block is caught below, and the next address, or a
                        // later call, can retry without waiting out the period.
                        AddressStore.setLastConfigTime(context, System.currentTimeMillis());
                        // Called after all stores are written, so it reads the new values.
                        Bootstrap.refresh(context);
                        return;
                    }
                    Logger2.e("MAHttpUtil", "globalConfig body fal :" + body);
                } catch (Throwable e) {
                    Logger2.e("MAHttpUtil", "globalConfig body e:" + e + ",body=" + body);
                }
            }
        } catch (Throwable e) {
            Logger2.e("MAHttpUtil", "globalConfig e:" + e);
        }
    }

    /**
     * Clears the enable flag first. resetUserIdentity then queues an event fetch, and that fetch
     * stops at the enable check instead of sending a request. The device hash is also wiped, so
     * device properties are sent again once the feature is back on.
     */
    public static void disableMa(Context context) {
        Logger2.i("MAHttpUtil", "offMaEnabel");
        AddressStore.setMaEnabled(context, false);
        resetUserIdentity(context, "", "");
        AddressStore.setDeviceMd5(context, "");
        ReportFileStore.clearReportDir(context);
    }

    /**
     * The refresh flag makes getEvent skip the updatePeriod check. It is used after the euid
     * changes, when the cached user data is no longer valid.
     */
    public static synchronized void refreshEvent(Context context) {
        threadFetchEvent(context, true);
    }

    /**
     * Sends device parameters only when their MD5 differs from the hash last acknowledged by the
     * server. The hash is saved only after a code 0 reply, so a failed upload is tried again on
     * the next call.
     */
    public static synchronized void setDeviceProperty(Context context) {
        try {
            Logger2.i("MAHttpUtil", "setDeviceProperty");
            List<String> urlList = getUrlList(context);
            if (urlList == null) {
                return;
            }
            if (!AddressStore.isMaEnabled(context)) {
                Logger2.i("MAHttpUtil", "setDeviceProperty ma enable is false");
                return;
            }
            if (TextUtils.isEmpty(AddressStore.getEuid(context))) {
                Logger2.i("MAHttpUtil", "setDeviceProperty not has euid");
                return;
            }
            // The MD5 is taken over the JSON text of the device parameters, so any changed value,
            // or a different key order in that text, counts as an update.
            JSONObject jsonObject = DeviceInfo.DeviceParams.deviceParams(context);
            String md5 = AddressStore.getDeviceMd5(context);
            String newMd5 = StringUtil.toMD5(jsonObject.toString());
            if (TextUtils.isEmpty(newMd5)) {
                Logger2.i("MAHttpUtil", "setDeviceProperty newMd5 is null :" + jsonObject);
                return;
            }
            if (newMd5.equals(md5)) {
                Logger2.i("MAHttpUtil", "setDeviceProperty baseDevice not update");
                return;
            }
            for (int i = 0; i < urlList.size(); i++) {
                String url = urlList.get(i);
                if (TextUtils.isEmpty(url)) {
                    Logger2.i("MAHttpUtil", "setDeviceProperty url is empty i:" + i);
                    continue;
                }
                // The device data is wrapped per attempt. buildCustomEventParams strips "el_" key
                // prefixes and adds the euid.
                JSONObject jsonParams = RequestParams.customEventParams(context, jsonObject);
                String body = postRequest(context, url + "/ma-cdp/sdk/android/app/set-device-property", jsonParams.toString());
                if (TextUtils.isEmpty(body)) {
                    Logger2.i("MAHttpUtil", "setDeviceProperty body is empty");
                    continue;
                }
                try {
                    JSONObject response = new JSONObject(body);
                    int code = response.optInt("code", -1);
                    if (handleCode(context, code)) {
                        return;
                    }
                    if (code != 0) {
                        Logger2.e("MAHttpUtil", "setDeviceProperty body fal :" + body);
                        continue;
                    }
                    AddressStore.setDeviceMd5(context, newMd5);
                    return;
                } catch (Throwable e) {
                    Logger2.e("MAHttpUtil", "setDeviceProperty body e:" + e + ",body=" + body);
                }
            }
        } catch (Throwable e) {
            Logger2.e("MAHttpUtil", "setDeviceProperty e:" + e);
        }
    }

    /**
     * Performs a full reset. It disables the feature, then zeroes the config time so the throttle
     * in fetchGlobalConfig passes (now minus 0 exceeds any period), and empties the data source id
     * and report addresses so nothing is reported until new config arrives.
     */
    public static void switchMa(Context context) {
        Logger2.i("MAHttpUtil", "switchMaEnabel");
        disableMa(context);
        AddressStore.setLastConfigTime(context, 0);
        AddressStore.setDataSourceId(context, "");
        AddressStore.setReportUrls(context, new HashSet<String>());
        // The config reload runs later on a pool thread, not inside the request loop that received
        // the switch code.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchGlobalConfig(context);
            }
        });
    }

    public static void threadSetDeviceProperty(final Context context) {
        try {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    doSetDeviceProperty(context);
                }
            });
        } catch (Throwable e) {
            Logger2.e("MAHttpUtil", "threadSetDeviceProperty e:" + e);
        }
    }

    /**
     * Runs on a pool thread from threadFetchEvent; all the work and the class lock are in
     * getEvent.
     */
    public static void fetchEventInternal(Context context, boolean isRefresh) {
        getEvent(context, isRefresh);
    }

    /**
     * Requires stored addresses, the enable flag and an euid. It always queues a device property
     * check, then fetches user properties and tags unless it is throttled.
     */
    public static synchronized void getEvent(Context context, boolean isRefresh) {
        try {
            Logger2.i("MAHttpUtil", "getEvent refresh:" + isRefresh);
            List<String> urlList = getUrlList(context);
            if (urlList == null) {
                return;
            }
            if (!AddressStore.isMaEnabled(context)) {
                Logger2.i("MAHttpUtil", "getEvent ma enable is false");
                return;
            }
            if (TextUtils.isEmpty(AddressStore.getEuid(context))) {
                Logger2.i("MAHttpUtil", "getEvent not has euid");
                return;
            }
            // Queued before the throttle check, so device data is compared on every call even when
            // events are not yet due.
            threadSetDeviceProperty(context);
            if (isRefresh) {
                Logger2.i("MAHttpUtil", "getEvent It's refresh");
            } else {
                long time = AddressStore.getLastEventTime(context);
                long period = AddressStore.getUpdatePeriod(context);
                // Uses the event timestamp, not the config one. resetUserIdentity sets that
                // timestamp to 0, so the next non-refresh fetch passes at once.
                if (System.currentTimeMillis() - time < period * 1000) {
                    Logger2.i("MAHttpUtil", "getEvent It's not time yet");
                    return;
                }
            }
            for (int i = 0; i < urlList.size(); i++) {
                String url = urlList.get(i);
                if (TextUtils.isEmpty(url)) {
                    Logger2.i("MAHttpUtil", "getEvent url is empty i:" + i);
                    continue;
                }
                JSONObject jsonParams = RequestParams.eventParams(context);
                String body = postRequest(context, url + "/ma-meta/sdk/android/app/event/getEvent", jsonParams.toString());
                if (TextUtils.isEmpty(body)) {
                    Logger2.i("MAHttpUtil", "getEvent body is empty");
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code", -1);
                    if (handleCode(context, code)) {
                        return;
                    }
                    if (code != 0) {
                        Logger2.e("MAHttpUtil", "getEvent body fal :" + body);
                        continue;
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        // Both stores receive the same data object and each takes its own part.
                        // The event time is stamped only after both saves succeed.
                        UserPropertyStore.save(context, data);
                        UserTagStore.save(context, data);
                        AddressStore.setLastEventTime(context, System.currentTimeMillis());
                        return;
                    }
                    Logger2.e("MAHttpUtil", "getEvent body fal :" + body);
                } catch (Throwable e) {
                    Logger2.e("MAHttpUtil", "getEvent body e:" + e + ",body=" + body);
                }
            }
        } catch (Throwable e) {
            Logger2.e("MAHttpUtil", "getEvent e:" + e);
        }
    }

    /**
     * Obtains an euid for this device from the registration id and the optional identity. callBack
     * is called directly here, so it must not be null. An euid that is already stored counts as
     * success and sends no request.
     */
    public static synchronized void register(Context context, UserIdentity identity, CallBack callBack) {
        String errorMessage = "unknown";
        try {
            Logger2.i("MAHttpUtil", "register");
            List<String> urlList = getUrlList(context);
            if (urlList == null) {
                callBack.onCallBack(CallBack.CODE_START_FAIL, "MA is not ready url");
                return;
            }
            if (!AddressStore.isMaEnabled(context)) {
                Logger2.i("MAHttpUtil", "register ma enable is false");
                callBack.onCallBack(CallBack.CODE_ENABLE, "ma enable is false");
                return;
            }
            if (!TextUtils.isEmpty(AddressStore.getEuid(context))) {
                Logger2.i("MAHttpUtil", "register has euid");
                callBack.onCallBack(CallBack.CODE_SUCCEED, "");
                return;
            }
            // The server call needs the push registration id, which is sent in
            // buildRegisterParams, so registration waits until push init has produced one.
            if (TextUtils.isEmpty(AppKeyProvider.getInstance().getRegistrationId(context))) {
                Logger2.i("MAHttpUtil", "register not has rid");
                callBack.onCallBack(CallBack.CODE_REGISTRATIONID, "not has rid, Please make a successful initial push");
                return;
            }
            for (int i = 0; i < urlList.size(); i++) {
                String url = urlList.get(i);
                if (TextUtils.isEmpty(url)) {
                    Logger2.i("MAHttpUtil", "register url is empty i:" + i);
                    continue;
                }
                JSONObject jsonParams = RequestParams.registerParams(context, identity);
                String body = postRequest(context, url + "/ma-cdp/sdk/android/auth/get-euid", jsonParams.toString());
                // the last response body is reported when no attempt succeeds
                errorMessage = body;
                if (TextUtils.isEmpty(body)) {
                    Logger2.i("MAHttpUtil", "register body is empty");
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code", -1);
                    // With a callBack, a handled code also reports CODE_ENABLE or CODE_SWITCH to
                    // the caller before returning.
                    if (handleResultCode(context, code, callBack)) {
                        return;
                    }
                    if (code != 0) {
                        Logger2.e("MAHttpUtil", "register body fal :" + body);
                        continue;
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String euid = data.optString("euid", "");
                        String euidPwd = data.optString("euidPwd", "");
                        boolean isNew = data.optBoolean("isnew", false);
                        AddressStore.setEuid(context, euid);
                        AddressStore.setEuidPwd(context, euidPwd);
                        // NewUserNotifier runs only when the server flags the euid as new, after
                        // euid and password are stored, so listeners can read them.
                        if (isNew) {
                            NewUserNotifier.onNewUser(context, euid);
                        }
                        callBack.onCallBack(CallBack.CODE_SUCCEED, "");
                        return;
                    }
                    Logger2.e("MAHttpUtil", "register body fal :" + body);
                } catch (Throwable e) {
                    errorMessage = "register body e:" + e + ",body=" + body;
                    Logger2.e("MAHttpUtil", "register body e:" + e + ",body=" + body);
                }
            }
        } catch (Throwable e) {
            errorMessage = "register e:" + e;
            Logger2.e("MAHttpUtil", "register e:" + e);
        }
        // Reached only when every attempt fails or an exception escapes. It reports the last body
        // or error text, for example a postRequest wrapper such as {"code":-1,"msg":{...}}.
        callBack.onCallBack(CallBack.CODE_UNKNOWN, errorMessage);
    }

    /**
     * Same shuffle-and-triple scheme as getReportUrlList, but over the base addresses; every
     * request except report uses it. Null means no address is stored, and callers answer
     * CODE_START_FAIL or return.
     */
    public static List<String> getUrlList(Context context) {
        Set<String> urlSet = AddressStore.getAddresses(context);
        if (urlSet == null || urlSet.isEmpty()) {
            Logger2.i("MAHttpUtil", "url is null");
            return null;
        }
        List<String> urlList = new ArrayList<>();
        urlList.addAll(urlSet);
        Collections.shuffle(urlList);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            result.addAll(urlList);
        }
        return result;
    }

    /**
     * Binds an identity to the current euid. Unlike register it needs an existing euid, and
     * callBack may be null. A differing euid in the reply replaces all local user state.
     */
    public static synchronized void setUserIdentity(Context context, JSONObject identity, CallBack callBack) {
        String errorMessage = "";
        try {
            Logger2.i("MAHttpUtil", "setUserIdentity");
            List<String> urlList = getUrlList(context);
            if (urlList == null) {
                callBackIfGiven(callBack, CallBack.CODE_START_FAIL, "MA is not ready url");
                return;
            }
            if (!AddressStore.isMaEnabled(context)) {
                Logger2.i("MAHttpUtil", "setUserIdentity ma enable is false");
                callBackIfGiven(callBack, CallBack.CODE_ENABLE, "MA enable is false");
                return;
            }
            if (TextUtils.isEmpty(AddressStore.getEuid(context))) {
                Logger2.i("MAHttpUtil", "setUserIdentity not has euid");
                callBackIfGiven(callBack, CallBack.CODE_START_FAIL, "MA is not has euid");
                return;
            }
            if (TextUtils.isEmpty(AppKeyProvider.getInstance().getRegistrationId(context))) {
                Logger2.i("MAHttpUtil", "setUserIdentity not has rid");
                callBackIfGiven(callBack, CallBack.CODE_REGISTRATIONID, "not has rid, Please make a successful initial push");
                return;
            }
            for (int i = 0; i < urlList.size(); i++) {
                String url = urlList.get(i);
                if (TextUtils.isEmpty(url)) {
                    Logger2.i("MAHttpUtil", "setUserIdentity url is empty i:" + i);
                    continue;
                }
                JSONObject jsonParams = RequestParams.userInfoParams(context, identity);
                String body = postRequest(context, url + "/ma-cdp/sdk/android/app/set-user-identity", jsonParams.toString());
                if (TextUtils.isEmpty(body)) {
                    Logger2.i("MAHttpUtil", "setUserIdentity body is empty");
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    Logger2.i("MAHttpUtil", "setUserIdentity body :" + body);
                    int code = jsonObject.optInt("code", -1);
                    if (handleResultCode(context, code, callBack)) {
                        return;
                    }
                    if (code != 0) {
                        // Keeps the last non-zero reply as the message reported at the end if no
                        // other address succeeds.
                        errorMessage = jsonObject.toString();
                        continue;
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String euid = data.optString("euid", "");
                        String euidPwd = data.optString("euidPwd", "");
                        boolean isNew = data.optBoolean("isnew", false);
                        String euidOld = AddressStore.getEuid(context);
                        // getEuid was checked non-empty above, so equals is called on a real
                        // value. A change means the server merged or moved this user: local
                        // properties and tags are cleared and the new euid and password are
                        // stored.
                        if (!euidOld.equals(euid)) {
                            Logger2.i("MAHttpUtil", "setUserIdentity euidOld:" + euidOld);
                            Logger2.i("MAHttpUtil", "setUserIdentity euid:" + euid);
                            resetUserIdentity(context, euid, euidPwd);
                            // resetUserIdentity has already queued a throttled fetch with the
                            // event time at 0; this adds a refresh fetch. Both run one after the
                            // other under the class lock.
                            refreshEvent(context);
                        }
                        if (isNew) {
                            NewUserNotifier.onNewUser(context, euid);
                        }
                        // The optional resultMap is handed back as JSON text in the success
                        // message, otherwise the message is empty.
                        JSONObject resultMap = data.optJSONObject("resultMap");
                        if (resultMap == null) {
                            callBackIfGiven(callBack, CallBack.CODE_SUCCEED, "");
                        } else {
                            callBackIfGiven(callBack, CallBack.CODE_SUCCEED, resultMap.toString());
                        }
                        return;
                    }
                    errorMessage = "service not data";
                } catch (Throwable e) {
                    errorMessage = "body e:" + e + ",body=" + body;
                    Logger2.e("MAHttpUtil", "setUserIdentity body e:" + e + ",body=" + body);
                }
            }
        } catch (Throwable e) {
            errorMessage = "" + e;
            Logger2.e("MAHttpUtil", "setUserIdentity e:" + e);
        }
        callBackIfGiven(callBack, CallBack.CODE_UNKNOWN, errorMessage);
    }

    /**
     * Empties the user property and tag stores (passing 0 with each) and sets the event time to 0
     * before storing the new euid. As a result, the fetchEvent queued at the end is not held back
     * by the throttle and asks for data of the new user. With an empty euid, as from disableMa,
     * that fetch stops at its euid or enable check.
     */
    public static void resetUserIdentity(Context context, String euid, String euidPwd) {
        Map<String, Object> userPropertyMap = new HashMap<>();
        UserPropertyStore.save(context, userPropertyMap, 0);
        Set<String> userTagSet = new HashSet<>();
        UserTagStore.save(context, userTagSet, 0);
        AddressStore.setLastEventTime(context, 0);
        AddressStore.setEuid(context, euid);
        AddressStore.setEuidPwd(context, euidPwd);
        fetchEvent(context);
    }

    /**
     * Reports through callBack, if given, exactly once. On success the returned data replaces the
     * local user properties.
     */
    public static void updateUserProperties(Context context, String type, JSONObject jsonObject, CallBack callBack) {
        // Not synchronized, so it can run alongside the locked request methods. It reads euid and
        // project id from AddressStore at call time.
        String errorMessage = "";
        try {
            Logger2.i("MAHttpUtil", "updateUserProperties");
            List<String> urlList = getUrlList(context);
            if (urlList == null) {
                callBackIfGiven(callBack, CallBack.CODE_START_FAIL, "MA is not ready url");
                return;
            }
            if (!AddressStore.isMaEnabled(context)) {
                Logger2.i("MAHttpUtil", "updateUserProperties ma enable is false");
                callBackIfGiven(callBack, CallBack.CODE_ENABLE, "MA enable is false");
                return;
            }
            if (TextUtils.isEmpty(AddressStore.getEuid(context))) {
                Logger2.i("MAHttpUtil", "updateUserProperties not has euid");
                callBackIfGiven(callBack, CallBack.CODE_START_FAIL, "MA is not has euid");
                return;
            }
            // Addresses are not checked for emptiness here; an empty entry produces a request to a
            // bare path, which fails and moves on to the next one.
            for (int i = 0; i < urlList.size(); i++) {
                String url = urlList.get(i);
                JSONObject jsonParams = RequestParams.updatePropertiesParams(context, type, jsonObject);
                String body = postRequest(context, url + "/ma-cdp/sdk/android/app/set-user-property", jsonParams.toString());
                if (TextUtils.isEmpty(body)) {
                    Logger2.i("MAHttpUtil", "updateUserProperties body is empty");
                    continue;
                }
                try {
                    JSONObject response = new JSONObject(body);
                    int code = response.optInt("code", -1);
                    if (handleResultCode(context, code, callBack)) {
                        return;
                    }
                    if (code != 0) {
                        errorMessage = response.toString();
                        Logger2.e("MAHttpUtil", "updateUserProperties body fal :" + body);
                        continue;
                    }
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        UserPropertyStore.save(context, data);
                        callBackIfGiven(callBack, CallBack.CODE_SUCCEED, "");
                        return;
                    }
                    errorMessage = "service not data";
                    Logger2.e("MAHttpUtil", "updateUserProperties body fal :" + body);
                } catch (Throwable e) {
                    errorMessage = "body e:" + e + ",body=" + body;
                    Logger2.e("MAHttpUtil", "updateUserProperties body e:" + e + ",body=" + body);
                }
            }
        } catch (Throwable e) {
            errorMessage = "" + e;
            Logger2.e("MAHttpUtil", "updateUserProperties e:" + e);
        }
        callBackIfGiven(callBack, CallBack.CODE_UNKNOWN, errorMessage);
    }

    /**
     * Sends contact data for the current euid. Success needs only code 0; any data in the reply is
     * ignored.
     */
    public static void setUserContact(Context context, JSONObject contacts, CallBack callBack) {
        String errorMessage = "";
        try {
            Logger2.i("MAHttpUtil", "setUserContact");
            List<String> urlList = getUrlList(context);
            if (urlList == null) {
                callBackIfGiven(callBack, CallBack.CODE_START_FAIL, "MA is not ready url");
                return;
            }
            if (!AddressStore.isMaEnabled(context)) {
                Logger2.i("MAHttpUtil", "setUserContact ma enable is false");
                callBackIfGiven(callBack, CallBack.CODE_ENABLE, "MA enable is false");
                return;
            }
            if (TextUtils.isEmpty(AddressStore.getEuid(context))) {
                Logger2.i("MAHttpUtil", "setUserContact not has euid");
                callBackIfGiven(callBack, CallBack.CODE_START_FAIL, "MA is not has euid");
                return;
            }
            for (int i = 0; i < urlList.size(); i++) {
                String url = urlList.get(i);
                JSONObject jsonParams = RequestParams.userContactParams(context, contacts);
                String body = postRequest(context, url + "/ma-cdp/sdk/android/app/set-user-contact", jsonParams.toString());
                if (TextUtils.isEmpty(body)) {
                    Logger2.i("MAHttpUtil", "setUserContact body is empty");
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code", -1);
                    if (handleResultCode(context, code, callBack)) {
                        return;
                    }
                    if (code != 0) {
                        errorMessage = jsonObject.toString();
                        Logger2.e("MAHttpUtil", "setUserContact body fal :" + body);
                        continue;
                    }
                    callBackIfGiven(callBack, CallBack.CODE_SUCCEED, "");
                    return;
                } catch (Throwable e) {
                    errorMessage = "body e:" + e + ",body=" + body;
                    Logger2.e("MAHttpUtil", "setUserContact body e:" + e + ",body=" + body);
                }
            }
        } catch (Throwable e) {
            errorMessage = "" + e;
            Logger2.e("MAHttpUtil", "updateUserProperties e:" + e);
        }
        callBackIfGiven(callBack, CallBack.CODE_UNKNOWN, errorMessage);
    }

    /**
     * Builds the plaintext JSON bodies. Each builder catches its own errors and returns whatever
     * fields were added before the failure, so a request can go out with a partial body.
     */
    public static class RequestParams {

        public static JSONObject globalConfigParams(Context context) {
            return buildGlobalConfigParams(context);
        }

        public static JSONObject eventParams(Context context) {
            return buildEventParams(context);
        }

        public static JSONObject userContactParams(Context context, JSONObject contacts) {
            return buildUserContactParams(context, contacts);
        }

        /**
         * Only the appKey is sent; the server picks the config from it, before any euid exists.
         */
        public static JSONObject buildGlobalConfigParams(Context context) {
            JSONObject data = new JSONObject();
            try {
                data.put("appKey", AppKeyProvider.getInstance().getAppKey(context));
            } catch (Throwable e) {
                Logger2.e("MAHttpUtil", "globalConfigParameters e:" + e);
            }
            return data;
        }

        public static JSONObject buildUserContactParams(Context context, JSONObject contacts) {
            JSONObject data = new JSONObject();
            try {
                data.put("projectId", AddressStore.getProjectId(context));
                data.put("euid", AddressStore.getEuid(context));
                data.put("contacts", contacts);
            } catch (Throwable e) {
                Logger2.e("MAHttpUtil", "setUserContactParameters e:" + e);
            }
            return data;
        }

        public static JSONObject buildUserInfoParams(Context context, JSONObject identity) {
            JSONObject data = new JSONObject();
            try {
                data.put("appKey", AppKeyProvider.getInstance().getAppKey(context));
                data.put("rid", AppKeyProvider.getInstance().getRegistrationId(context));
                data.put("euid", AddressStore.getEuid(context));
                data.put("identity", identity);
            } catch (Throwable e) {
                Logger2.e("MAHttpUtil", "setUserInfoParameters e:" + e);
            }
            return data;
        }

        public static JSONObject registerParams(Context context, UserIdentity identity) {
            return buildRegisterParams(context, identity);
        }

        public static JSONObject userInfoParams(Context context, JSONObject identity) {
            return buildUserInfoParams(context, identity);
        }

        /**
         * The timestamp is the moment of building, and it is rebuilt per attempt. userVersion and
         * unEventVersion come from AddressStore as stored.
         */
        public static JSONObject buildEventParams(Context context) {
            JSONObject data = new JSONObject();
            try {
                data.put("time", System.currentTimeMillis());
                data.put("euid", AddressStore.getEuid(context));
                data.put("userVersion", AddressStore.getUserVersion(context));
                data.put("unEventVersion", AddressStore.getUnEventVersion(context));
            } catch (Throwable e) {
                Logger2.e("MAHttpUtil", "getEventParameters e:" + e);
            }
            return data;
        }

        public static JSONObject reportParams(Context context, JSONArray events) {
            return buildReportParams(context, events);
        }

        /**
         * Identity fields are included only when an identity is given. The rest describes the
         * device and app as reported by AppKeyProvider, with "a" as the OS marker, matching
         * buildReportParams.
         */
        public static JSONObject buildRegisterParams(Context context, UserIdentity identity) {
            JSONObject data = new JSONObject();
            try {
                if (identity != null) {
                    data.put("anonymousId", identity.getAnonymousId());
                    data.put("userId", identity.getUserId());
                }

                data.put("projectId", AddressStore.getProjectId(context));
                data.put("appKey", AppKeyProvider.getInstance().getAppKey(context));
                data.put("rid", AppKeyProvider.getInstance().getRegistrationId(context));
                data.put("manufacturer", AppKeyProvider.getInstance().getManufacturer());
                data.put("modelNum", AppKeyProvider.getInstance().getModel());
                data.put("resolution", AppKeyProvider.getInstance().getResolution(context));
                data.put("imei", AppKeyProvider.getInstance().getImei(context));
                data.put("oaid", AppKeyProvider.getInstance().getOaid(context));
                data.put("osSystem", "a");
                data.put("sysver", AppKeyProvider.getInstance().getSystemVersion(context));
                data.put("apkver", AppKeyProvider.getInstance().getAppVersion(context));
                data.put("jcorever", AppKeyProvider.getInstance().getJcoreVersion());
            } catch (Throwable e) {
                Logger2.e("MAHttpUtil", "registerParameters e:" + e);
            }
            return data;
        }

        public static JSONObject customEventParams(Context context, JSONObject deviceData) {
            return buildCustomEventParams(context, deviceData);
        }

        public static JSONObject updatePropertiesParams(Context context, String type, JSONObject properties) {
            return buildUpdatePropertiesParams(context, type, properties);
        }

        /**
         * Copies every device key, dropping an "el_" prefix, so "el_model" is sent as "model".
         * euid is put last, so it overrides any device key named "euid" or "el_euid".
         */
        public static JSONObject buildCustomEventParams(Context context, JSONObject deviceData) {
            JSONObject data = new JSONObject();
            try {
                Iterator<String> it = deviceData.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    data.put(key.startsWith("el_") ? key.substring(3) : key, deviceData.get(key));
                }
                data.put("euid", AddressStore.getEuid(context));
            } catch (Throwable e) {
                Logger2.e("MAHttpUtil", "reportParameters e:" + e);
            }
            return data;
        }

        public static JSONObject buildUpdatePropertiesParams(Context context, String type, JSONObject properties) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("projectId", AddressStore.getProjectId(context));
                jsonObject.put("type", type);
                jsonObject.put("euid", AddressStore.getEuid(context));
                jsonObject.put("properties", properties);
            } catch (Throwable e) {
                Logger2.e("MAHttpUtil", "updateUserPropertiesParameters e:" + e);
            }
            return jsonObject;
        }

        /**
         * The events array is sent unchanged under "data", tagged with type "ma_event_report" and
         * platform "a".
         */
        public static JSONObject buildReportParams(Context context, JSONArray events) {
            JSONObject data = new JSONObject();
            try {
                data.put("projectId", AddressStore.getProjectId(context));
                data.put("appKey", AppKeyProvider.getInstance().getAppKey(context));
                data.put("type", "ma_event_report");
                data.put("platform", "a");
                data.put("data", events);
            } catch (Throwable e) {
                Logger2.e("MAHttpUtil", "reportParameters e:" + e);
            }
            return data;
        }
    }

    /**
     * Holds per-request auth state. The constructor fills the inputs, and prepare must run before
     * any getter, since authorization, version, token, sign and requestBody stay empty or null
     * until then.
     */
    public static class Authentication {
        public String authorization = "";
        public String version = "";
        public String token = "";
        public String timestamp = "";
        public String sign = "";
        public byte[] requestBody;
        public String aesKey = "";
        public String euid = "";
        public String euidPwd = "";
        public long projectId = 0;
        public String appKey = "";
        public String sdkVerFull = "";

        /**
         * With no stored euid, both euid and password become "0"; buildVersion then picks "3.1"
         * and the token carries "0". aesKey is new for each instance, so each request is encrypted
         * with its own key.
         */
        public Authentication(Context context) {
            timestamp = System.currentTimeMillis() + "";
            euid = AddressStore.getEuid(context);
            euidPwd = AddressStore.getEuidPwd(context);
            if (TextUtils.isEmpty(euid)) {
                euid = "0";
                euidPwd = "0";
            }
            aesKey = AESUtil.getMd5AesKey(AESUtil.generateSeed());
            projectId = AddressStore.getProjectId(context);
            appKey = AppKeyProvider.getInstance().getAppKey(context);
            sdkVerFull = AppKeyProvider.getInstance().getSdkVersion() + "_android";
        }

        public String getAuthorization() {
            return authorization;
        }

        public byte[] getRequestBody() {
            return requestBody;
        }

        public String getSign() {
            return sign;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getToken() {
            return token;
        }

        public String getVersion() {
            return version;
        }

        /**
         * Sends the per-request key to the server as Basic auth: base64 of appKey + ":" + the key
         * encrypted by KeyEncryptor, with NO_WRAP so the header has no line breaks.
         */
        public final void buildAuthorization() {
            String keySm4 = KeyEncryptor.encrypt(aesKey);
            String result = appKey + ":" + keySm4;
            authorization = "Basic " + Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
        }

        /**
         * Must run last in prepare, because it hashes requestBody and concatenates authorization,
         * token, timestamp and version. Its HMAC key is the lowercase MD5 of appKey + timestamp +
         * euidPwd, which ties the signature to the user password and this timestamp.
         */
        public final void buildSign() {
            String reqBodyMd5 = StringUtil.getBytesMD5(requestBody).toLowerCase();
            String signSource = authorization + token + timestamp + version + reqBodyMd5;
            String appKeyTimestampEuidKey = appKey + timestamp + euidPwd;
            String appKeyTimestampEuidKeyMd5 = StringUtil.toMD5(appKeyTimestampEuidKey).toLowerCase();
            sign = StringUtil.HMAC(appKeyTimestampEuidKeyMd5, signSource);
        }

        /**
         * Encodes euid, project id and SDK version joined by colons; an unregistered device with
         * project 12 sends base64 of "0:12:<sdk version>_android".
         */
        public final void buildToken() {
            String tokenStr = euid + ":" + projectId + ":" + sdkVerFull;
            token = Base64.encodeToString(tokenStr.getBytes(), Base64.NO_WRAP);
        }

        /**
         * Exactly the "0" placeholder from the constructor selects "3.1"; any real euid selects
         * "3.0".
         */
        public final void buildVersion() {
            if ("0".equals(euid)) {
                version = "3.1";
            } else {
                version = "3.0";
            }
        }

        @Override
        public String toString() {
            return "Authentication{" +
                    "authorization='" + authorization + '\'' +
                    ", version='" + version + '\'' +
                    ", token='" + token + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    ", sign='" + sign + '\'' +
                    ", originalRequestBody='" + requestBody + '\'' +
                    ", aesKey='***'" +
                    ", euid='" + euid + '\'' +
                    ", euidPwd='***'" +
                    ", projectId='" + projectId + '\'' +
                    ", appKey='" + appKey + '\'' +
                    ", sdkVerFull='" + sdkVerFull + '\'' +
                    '}';
        }

        /**
         * Decrypts "data" with the same aesKey, using its first 16 characters as the second
         * argument, as in encryptBody. Decrypted text that parses as JSON replaces "data" as an
         * object; otherwise it is stored as a plain string. An empty "data" leaves the reply as it
         * was.
         */
        public String parseResponse(byte[] reBody) throws Exception {
            String res = new String(reBody);
            Logger2.i("MAHttpUtil", "getReBody jsonData:" + res);
            JSONObject jsonObject = new JSONObject(res);
            String data = jsonObject.optString("data");
            if (!TextUtils.isEmpty(data)) {
                byte[] responseBody = SM4Util.decryptBytes(Base64.decode(data, Base64.NO_WRAP),
                        aesKey, aesKey.substring(0, 16));
                String realData = new String(responseBody);
                Logger2.i("MAHttpUtil", "getReBody data:" + realData);
                try {
                    jsonObject.put("data", new JSONObject(realData));
                } catch (JSONException e) {
                    jsonObject.put("data", realData);
                }
            }
            res = jsonObject.toString();
            return res;
        }

        /**
         * Order matters: version depends only on euid, the body must be encrypted before the sign
         * hashes it, and authorization and token must exist before buildSign concatenates them.
         */
        public void prepare(Context context, String params) {
            buildVersion();
            encryptBody(params);
            buildAuthorization();
            buildToken();
            buildSign();
        }

        /**
         * Compresses UTF-8 bytes with gzip and then encrypts them. If either step throws,
         * requestBody stays null; the error is only logged and the request is still sent.
         */
        public final void encryptBody(String params) {
            try {
                byte[] source = GZipUtil.zip(params.getBytes(MTCommonConstants.UTF_8));
                requestBody = SM4Util.encryptBytes(source, aesKey, aesKey.substring(0, 16));
            } catch (Throwable e) {
                Logger2.e("MAHttpUtil", "setOriginalRequestBody e:" + e);
            }
        }
    }

    /**
     * Returns reply text for the callers to parse. On 200 it is the decrypted reply, or null if
     * decryption fails. On another status it is the server body when that is JSON with "code",
     * else a synthetic reply with code -1. Null on any exception. Callers treat null and empty as
     * "try the next address".
     */
    public static String postRequest(Context context, String urlAddress, String params) {
        try {
            Logger2.i("MAHttpUtil", "url:" + urlAddress);
            Logger2.d("MAHttpUtil", "par:" + params);
            Authentication authentication = new Authentication(context);
            authentication.prepare(context, params);
            Map<String, String> mapRequestProperty = new HashMap<>();
            mapRequestProperty.put("Content-Type", "application/json");
            mapRequestProperty.put("Authorization", authentication.getAuthorization());
            mapRequestProperty.put("x-el-version", authentication.getVersion());
            mapRequestProperty.put("x-el-token", authentication.getToken());
            mapRequestProperty.put("x-el-timestamp", authentication.getTimestamp());
            mapRequestProperty.put("x-el-sign", authentication.getSign());
            Logger2.i("MAHttpUtil", "authentication:" + authentication);
            Logger2.i("MAHttpUtil", "mapRequestProperty:" + mapRequestProperty);
            Pair<Integer, byte[]> result = HttpUtils.postPair(context, urlAddress, mapRequestProperty, authentication.getRequestBody(), true);
            // Only a 200 reply goes through parseResponse; other statuses are not encrypted by
            // this code path.
            if (200 == result.first) {
                String body = null;
                try {
                    body = authentication.parseResponse(result.second);
                } catch (Throwable e) {
                    Logger2.e("MAHttpUtil", "getReBody f:" + e);
                }
                Logger2.i("MAHttpUtil", "url:" + urlAddress + ", body1:" + body);
                return body;
            } else {
                try {
                    String body = bytesToString(result.second);
                    Logger2.i("MAHttpUtil", "url:" + urlAddress + ", body2:" + body);
                    // A JSON error body that has "code" is passed through, so business codes such
                    // as the ones handleResultCode checks still reach the caller on a non-200
                    // status.
                    if (new JSONObject(body).has("code")) {
                        return body;
                    }
                } catch (Throwable e) {
                }
                Logger2.i("MAHttpUtil", "url:" + urlAddress + ", f code:" + result.first);
                Logger2.i("MAHttpUtil", "url:" + urlAddress + ", f body:" + bytesToString(result.second));
                // Wraps transport failures: a 502 with an HTML body becomes
                // {"code":-1,"msg":{"code":502,"data":"<html>..."}}, which callers read as a
                // failed attempt.
                JSONObject message = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", result.first);
                jsonObject.put("data", bytesToString(result.second));
                message.put("code", -1);
                message.put("msg", jsonObject);
                return message.toString();
            }
        } catch (Throwable e) {
            Logger2.i("MAHttpUtil", "url:" + urlAddress + ", f:", e);
        }
        return null;
    }

    /**
     * Returns true only when some report address answers code 0. It returns false when no report
     * addresses are stored, the feature is disabled, a handled code arrives, or every attempt
     * fails. Unlike the other requests it needs no euid.
     */
    public static boolean report(Context context, JSONArray array) {
        try {
            Logger2.i("MAHttpUtil", "report");
            List<String> urlList = getReportUrlList(context);
            if (urlList == null) {
                return false;
            }
            if (!AddressStore.isMaEnabled(context)) {
                Logger2.i("MAHttpUtil", "report ma enable is false");
                return false;
            }
            for (int i = 0; i < urlList.size(); i++) {
                String url = urlList.get(i);
                JSONObject jsonParams = RequestParams.reportParams(context, array);
                String body = postRequest(context, url + "/ma-report/sdk/android/app/v3/event", jsonParams.toString());
                if (TextUtils.isEmpty(body)) {
                    Logger2.i("MAHttpUtil", "report body is empty");
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code", -1);
                    if (handleCode(context, code)) {
                        return false;
                    }
                    if (code != 0) {
                        Logger2.e("MAHttpUtil", "report body fal :" + body);
                        continue;
                    }
                    return true;
                } catch (Throwable e) {
                    Logger2.e("MAHttpUtil", "report body e:" + e + ",body=" + body);
                }
            }
        } catch (Throwable e) {
            Logger2.e("MAHttpUtil", "report e:" + e);
        }
        return false;
    }

    /**
     * Decodes with the platform default charset and returns "" for null or empty input, so log
     * lines and the wrapper's "data" field never hold the text "null".
     */
    public static String bytesToString(byte[] body) {
        try {
            if (body != null && body.length != 0) {
                return new String(body);
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /** A null callBack means the caller wants no answer. */
    public static void callBackIfGiven(CallBack callBack, int code, String message) {
        if (callBack != null) {
            callBack.onCallBack(code, message);
        }
    }

    /**
     * Used by background requests that have no caller to notify; handled codes still disable or
     * switch the feature.
     */
    public static boolean handleCode(Context context, int code) {
        return handleResultCode(context, code, null);
    }

    /**
     * Returns true when the code was consumed, and callers then stop retrying. 40001 disables the
     * feature and 40002 runs switchMa; each reports the code as text, for example "40001", through
     * callBack if one is given. Every other code returns false and leaves handling to the caller.
     */
    public static boolean handleResultCode(Context context, int code, CallBack callBack) {
        if (40001 == code) {
            disableMa(context);
            callBackIfGiven(callBack, CallBack.CODE_ENABLE, code + "");
            return true;
        }
        if (40002 == code) {
            switchMa(context);
            callBackIfGiven(callBack, CallBack.CODE_SWITCH, code + "");
            return true;
        }
        return false;
    }
}
