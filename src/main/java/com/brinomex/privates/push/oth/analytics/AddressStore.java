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

/**
 * Typed accessors over one SharedPreferences file per package key. Writes use commit, which blocks
 * until the value is written to disk.
 */
public class AddressStore {
    public static Map<String, SharedPreferences> prefsCache = new HashMap<>();

    /**
     * For example, package key "abc" maps to the file "com.brinomex.privates.oth.ma.abc". Each
     * file name is opened once and the instance reused.
     */
    public static SharedPreferences getPrefs(Context context) {
        String packageKey = AppKeyProvider.getInstance().getPackageKey(context);
        String str = "com.brinomex.privates.oth.ma." + packageKey;
        SharedPreferences sharedPreferences = prefsCache.get(str);
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        SharedPreferences sharedPreferences2 = context.getSharedPreferences(str, 0);
        prefsCache.put(str, sharedPreferences2);
        return sharedPreferences2;
    }

    public static long getPollInterval(Context context) {
        return getPrefs(context).getLong("p_i", 0L);
    }

    public static void setPollInterval(Context context, long j) {
        getPrefs(context).edit().putLong("p_i", j).commit();
    }

    public static void setEuId(Context context, String str) {
        // The stored text is passed through FileUtils.change on write, and again on read in
        // getEuId. The same holds for eu_i_p and d_s_i.
        getPrefs(context).edit().putString("eu_i", JsonSetCodec.decodeString(str)).commit();
    }

    public static String getEuId(Context context) {
        return JsonSetCodec.decodeString(getPrefs(context).getString("eu_i", ""));
    }

    public static void setEuIdP(Context context, String str) {
        getPrefs(context).edit().putString("eu_i_p", JsonSetCodec.decodeString(str)).commit();
    }

    public static String getEuIdP(Context context) {
        return JsonSetCodec.decodeString(getPrefs(context).getString("eu_i_p", ""));
    }

    public static void setUpdateAppVer(Context context, String str) {
        getPrefs(context).edit().putString("a_v", str).commit();
    }

    public static String getUpdateAppVer(Context context) {
        return getPrefs(context).getString("a_v", "");
    }

    public static void setMaEnabled(Context context, boolean z) {
        getPrefs(context).edit().putBoolean("ma_e", z).commit();
    }

    public static void setNs(Context context, boolean z) {
        getPrefs(context).edit().putBoolean("n_s", z).commit();
    }

    public static boolean getNs(Context context, boolean z) {
        return getPrefs(context).getBoolean("n_s", z);
    }

    public static void setIfdt(Context context, int i) {
        getPrefs(context).edit().putInt("i_f_d_t", i).commit();
    }

    public static int getIfdt(Context context, int i) {
        return getPrefs(context).getInt("i_f_d_t", i);
    }

    public static String getBdm5(Context context) {
        return getPrefs(context).getString("b_d_m_5", "");
    }

    public static void setBdm5(Context context, String str) {
        getPrefs(context).edit().putString("b_d_m_5", str).commit();
    }

    public static long getGcLastTime(Context context) {
        return getPrefs(context).getLong("g_c_lt", 0L);
    }

    public static void setGcLastTime(Context context, long j) {
        getPrefs(context).edit().putLong("g_c_lt", j).commit();
    }

    public static long getMaAdLastTime(Context context) {
        return getPrefs(context).getLong("g_ma_ad_lt", 0L);
    }

    public static void setMaAdLastTime(Context context, long j) {
        getPrefs(context).edit().putLong("g_ma_ad_lt", j).commit();
    }

    public static boolean isLocalFirst(Context context) {
        // Defaults to true when never written.
        return getPrefs(context).getBoolean("l_f", true);
    }

    public static void setLocalFirst(Context context, boolean z) {
        getPrefs(context).edit().putBoolean("l_f", z).commit();
    }

    public static boolean getEkf(Context context, String str) {
        // The key is "e_k_f_" plus the given name, so each name has its own flag, defaulting to
        // true.
        return getPrefs(context).getBoolean("e_k_f_" + str, true);
    }

    public static void setEkf(Context context, String str, boolean z) {
        getPrefs(context).edit().putBoolean("e_k_f_" + str, z).commit();
    }

    public static Set<String> getMaAdSet(Context context) {
        return JsonSetCodec.toSet(getPrefs(context).getString("g_ma_ad", ""));
    }

    public static void setMaAdSet(Context context, Set<String> set) {
        getPrefs(context).edit().putString("g_ma_ad", JsonSetCodec.encodeSet(set)).commit();
    }

    public static long getRetryLastTime(Context context) {
        return getPrefs(context).getLong("r_l_t", 0L);
    }

    public static void setRetryLastTime(Context context, long j) {
        getPrefs(context).edit().putLong("r_l_t", j).commit();
    }

    public static Set<String> getRetryUrls(Context context) {
        return JsonSetCodec.toSet(getPrefs(context).getString("r_e_u", ""));
    }

    public static void setRetryUrls(Context context, Set<String> set) {
        getPrefs(context).edit().putString("r_e_u", JsonSetCodec.encodeSet(set)).commit();
    }

    public static long getUeVs(Context context) {
        return getPrefs(context).getLong("u_e_v_s", 0L);
    }

    public static void setUeVs(Context context, long j) {
        getPrefs(context).edit().putLong("u_e_v_s", j).commit();
    }

    public static long getUvs(Context context) {
        return getPrefs(context).getLong("u_v_s", 0L);
    }

    public static void setUvs(Context context, long j) {
        getPrefs(context).edit().putLong("u_v_s", j).commit();
    }

    public static long getEvLastTime(Context context) {
        return getPrefs(context).getLong("e_v_lt", 0L);
    }

    public static void setEvLastTime(Context context, long j) {
        getPrefs(context).edit().putLong("e_v_lt", j).commit();
    }

    public static long getUploadPeriod(Context context) {
        // Defaults to 86400 when never written.
        return getPrefs(context).getLong("u_p", 86400L);
    }

    public static void setUploadPeriod(Context context, long j) {
        getPrefs(context).edit().putLong("u_p", j).commit();
    }

    public static String getDsi(Context context) {
        return JsonSetCodec.decodeString(getPrefs(context).getString("d_s_i", ""));
    }

    public static void setDsi(Context context, String str) {
        getPrefs(context).edit().putString("d_s_i", JsonSetCodec.decodeString(str)).commit();
    }

    public static boolean isMaEnabled(Context context) {
        // Defaults to false, so collection is off until setMaEnabled stores true.
        return getPrefs(context).getBoolean("ma_e", false);
    }

    public static String getSessionS(Context context) {
        return getPrefs(context).getString("s_s", "");
    }

    public static void setSessionS(Context context, String str) {
        getPrefs(context).edit().putString("s_s", str).commit();
    }

    // Stores string sets as a transformed JSON array text.
    public static class JsonSetCodec {
        public static Set toSet(String str) {
            return decodeSet(str);
        }

        public static String decodeString(String str) {
            return changeString(str);
        }

        public static String changeString(String str) {
            return FileUtils.change(str);
        }

        /**
         * LinkedHashSet keeps the stored array order and drops duplicates. Malformed text stops
         * parsing at the bad entry and keeps the entries read so far; unparsable text gives an
         * empty set.
         */
        public static Set<String> decodeSet(String str) {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            if (TextUtils.isEmpty(str)) {
                return set;
            }
            String change = FileUtils.change(str);
            try {
                JSONArray jSONArray = new JSONArray(change);
                for (int i = 0; i < jSONArray.length(); i++) {
                    set.add(jSONArray.getString(i));
                }
            } catch (JSONException unused) {
            }
            return set;
        }

        public static String encodeSet(Set set) {
            return serializeSet(set);
        }

        public static String serializeSet(Set<String> set) {
            if (set == null || set.isEmpty()) {
                return "";
            }
            JSONArray jSONArray = new JSONArray();
            for (String str : set) {
                jSONArray.put(str);
            }
            // The JSON array text is passed through FileUtils.change before storing, and decodeSet
            // applies the same call when reading.
            return FileUtils.change(jSONArray.toString());
        }
    }
}
