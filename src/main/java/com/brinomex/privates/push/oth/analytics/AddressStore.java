/*
 * Keeps per-app analytics state in a SharedPreferences file chosen by the package key from
 * AppKeyProvider, with a static getter and setter for each short preference key. Every accessor
 * goes through getPrefs, so all of them share one cached instance per file name. Writes use
 * commit, which stores the change before returning. The three id strings (eu_i, eu_i_p, d_s_i) and
 * the two string sets go through JsonSetCodec, which applies FileUtils.change; sets are kept as
 * JSON array text. Long values default to 0 when absent, except the update period.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brinomex.privates.common.utils.FileUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AddressStore {
    /**
     * Keyed by the full file name, so a different package key opens and caches a separate file.
     * Nothing in this class removes entries.
     */
    public static Map<String, SharedPreferences> prefsCache = new HashMap<>();

    /**
     * For example, package key "abc" maps to the file "com.brinomex.privates.oth.ma.abc". Each
     * file name is opened once and the instance reused.
     */
    public static SharedPreferences getPrefs(Context context) {
        // The package key is read again on every call, so the file used follows whatever key
        // AppKeyProvider returns at that moment.
        String packageKey = AppKeyProvider.getInstance().getPackageKey(context);
        String fileName = "com.brinomex.privates.oth.ma." + packageKey;
        SharedPreferences sharedPreferences = prefsCache.get(fileName);
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        // MODE_PRIVATE keeps the file readable only by this app. The new instance is cached so
        // later calls skip the lookup by name.
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        prefsCache.put(fileName, sharedPreferences);
        return sharedPreferences;
    }

    public static long getProjectId(Context context) {
        return getPrefs(context).getLong("p_i", 0L);
    }

    public static void setProjectId(Context context, long projectId) {
        // commit writes synchronously, so a getProjectId call made after this returns sees the new
        // value.
        getPrefs(context).edit().putLong("p_i", projectId).commit();
    }

    public static void setEuid(Context context, String euid) {
        // The stored text is passed through FileUtils.change on write, and again on read in
        // getEuid. The same holds for eu_i_p and d_s_i.
        getPrefs(context).edit().putString("eu_i", JsonSetCodec.decodeString(euid)).commit();
    }

    public static String getEuid(Context context) {
        return JsonSetCodec.decodeString(getPrefs(context).getString("eu_i", ""));
    }

    public static void setEuidPwd(Context context, String euidPwd) {
        getPrefs(context).edit().putString("eu_i_p", JsonSetCodec.decodeString(euidPwd)).commit();
    }

    public static String getEuidPwd(Context context) {
        return JsonSetCodec.decodeString(getPrefs(context).getString("eu_i_p", ""));
    }

    public static void setUpdateAppVer(Context context, String appVersion) {
        getPrefs(context).edit().putString("a_v", appVersion).commit();
    }

    public static String getUpdateAppVer(Context context) {
        return getPrefs(context).getString("a_v", "");
    }

    public static void setMaEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("ma_e", enabled).commit();
    }

    public static void setNotificationState(Context context, boolean state) {
        getPrefs(context).edit().putBoolean("n_s", state).commit();
    }

    public static boolean getNotificationState(Context context, boolean defaultState) {
        // The caller picks the default, so callers can disagree about the state until a value has
        // been stored once.
        return getPrefs(context).getBoolean("n_s", defaultState);
    }

    public static void setLastSeenDay(Context context, int day) {
        getPrefs(context).edit().putInt("i_f_d_t", day).commit();
    }

    public static int getLastSeenDay(Context context, int defaultDay) {
        // An int key, unlike the long timestamps in this class. The caller supplies the value used
        // before the first write.
        return getPrefs(context).getInt("i_f_d_t", defaultDay);
    }

    public static String getDeviceMd5(Context context) {
        return getPrefs(context).getString("b_d_m_5", "");
    }

    public static void setDeviceMd5(Context context, String md5) {
        getPrefs(context).edit().putString("b_d_m_5", md5).commit();
    }

    public static long getLastConfigTime(Context context) {
        return getPrefs(context).getLong("g_c_lt", 0L);
    }

    public static void setLastConfigTime(Context context, long time) {
        getPrefs(context).edit().putLong("g_c_lt", time).commit();
    }

    public static long getLastRefreshTime(Context context) {
        return getPrefs(context).getLong("g_ma_ad_lt", 0L);
    }

    public static void saveLastRefreshTime(Context context, long time) {
        getPrefs(context).edit().putLong("g_ma_ad_lt", time).commit();
    }

    public static boolean isFirstLaunch(Context context) {
        // Defaults to true, so the app counts as on its first launch until setFirstLaunch stores
        // false.
        return getPrefs(context).getBoolean("l_f", true);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        getPrefs(context).edit().putBoolean("l_f", firstLaunch).commit();
    }

    public static boolean isFirstTimeEvent(Context context, String eventName) {
        // There is one key per event name. For example, event "login" uses the key "e_k_f_login",
        // and it reads true until setFirstTimeEvent stores false for it.
        return getPrefs(context).getBoolean("e_k_f_" + eventName, true);
    }

    public static void setFirstTimeEvent(Context context, String eventName, boolean firstTime) {
        getPrefs(context).edit().putBoolean("e_k_f_" + eventName, firstTime).commit();
    }

    public static Set<String> getAddresses(Context context) {
        // An absent key reads as "", which decodeSet turns into an empty set.
        return JsonSetCodec.toSet(getPrefs(context).getString("g_ma_ad", ""));
    }

    public static void saveAddresses(Context context, Set<String> set) {
        // A null or empty set is stored as "", and getAddresses reads that back as an empty set.
        getPrefs(context).edit().putString("g_ma_ad", JsonSetCodec.encodeSet(set)).commit();
    }

    public static long getRetryLastTime(Context context) {
        return getPrefs(context).getLong("r_l_t", 0L);
    }

    public static void setRetryLastTime(Context context, long time) {
        getPrefs(context).edit().putLong("r_l_t", time).commit();
    }

    public static Set<String> getReportUrls(Context context) {
        // Decoded the same way as the address set, so missing or unparseable text gives an empty
        // set.
        return JsonSetCodec.toSet(getPrefs(context).getString("r_e_u", ""));
    }

    public static void setReportUrls(Context context, Set<String> set) {
        getPrefs(context).edit().putString("r_e_u", JsonSetCodec.encodeSet(set)).commit();
    }

    public static long getUnEventVersion(Context context) {
        return getPrefs(context).getLong("u_e_v_s", 0L);
    }

    public static void setUnEventVersion(Context context, long version) {
        getPrefs(context).edit().putLong("u_e_v_s", version).commit();
    }

    public static long getUserVersion(Context context) {
        return getPrefs(context).getLong("u_v_s", 0L);
    }

    public static void setUserVersion(Context context, long version) {
        getPrefs(context).edit().putLong("u_v_s", version).commit();
    }

    public static long getLastEventTime(Context context) {
        return getPrefs(context).getLong("e_v_lt", 0L);
    }

    public static void setLastEventTime(Context context, long time) {
        getPrefs(context).edit().putLong("e_v_lt", time).commit();
    }

    public static long getUpdatePeriod(Context context) {
        // Returns 86400 until setUpdatePeriod stores a value.
        return getPrefs(context).getLong("u_p", 86400L);
    }

    public static void setUpdatePeriod(Context context, long period) {
        getPrefs(context).edit().putLong("u_p", period).commit();
    }

    public static String getDataSourceId(Context context) {
        return JsonSetCodec.decodeString(getPrefs(context).getString("d_s_i", ""));
    }

    public static void setDataSourceId(Context context, String dataSourceId) {
        getPrefs(context).edit().putString("d_s_i", JsonSetCodec.decodeString(dataSourceId)).commit();
    }

    public static boolean isMaEnabled(Context context) {
        // Collection is off (false) until setMaEnabled stores true.
        return getPrefs(context).getBoolean("ma_e", false);
    }

    public static String getSession(Context context) {
        return getPrefs(context).getString("s_s", "");
    }

    public static void setSession(Context context, String session) {
        getPrefs(context).edit().putString("s_s", session).commit();
    }

    // Stores string sets as a transformed JSON array text.
    public static class JsonSetCodec {
        public static Set<String> toSet(String text) {
            return decodeSet(text);
        }

        public static String decodeString(String text) {
            // Both decodeString and changeString only call FileUtils.change. The same call is used
            // before storing and after reading.
            return changeString(text);
        }

        public static String changeString(String text) {
            return FileUtils.change(text);
        }

        public static Set<String> decodeSet(String text) {
            // LinkedHashSet keeps the array order and drops repeats. For example, ["a","b","a"]
            // becomes {a, b}.
            LinkedHashSet<String> set = new LinkedHashSet<>();
            // Null or empty text returns an empty set without calling FileUtils.change.
            if (TextUtils.isEmpty(text)) {
                return set;
            }
            String json = FileUtils.change(text);
            // If the text does not parse as a JSON array, the exception is swallowed. The returned
            // set then holds whatever items were added before the failure, which is none if the
            // constructor itself threw.
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    set.add(jsonArray.getString(i));
                }
            } catch (JSONException ignored) {
            }
            return set;
        }

        public static String encodeSet(Set<String> set) {
            return serializeSet(set);
        }

        public static String serializeSet(Set<String> set) {
            // Gives "" rather than "[]", and no transform is applied to it. decodeSet
            // short-circuits on that same "".
            if (set == null || set.isEmpty()) {
                return "";
            }
            JSONArray jsonArray = new JSONArray();
            // The iteration order of the given set becomes the array order, and decodeSet restores
            // it.
            for (String item : set) {
                jsonArray.put(item);
            }
            return FileUtils.change(jsonArray.toString());
        }
    }
}
