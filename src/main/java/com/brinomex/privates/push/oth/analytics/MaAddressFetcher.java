/*
 * Fetches a list of server addresses by POSTing the app key as JSON to a fixed URL. It keeps the
 * addresses in AddressStore, together with the time of the last good fetch. refreshAddresses skips
 * the request when offline or when a non-empty stored set is under a day old. fetch zeroes the
 * stored time to force a request, and resetAddresses empties the set so the next refresh fetches
 * as well.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.util.Pair;

import com.brinomex.privates.common.constants.MTCommonConstants;
import com.brinomex.privates.common.https.HttpUtils;
import com.brinomex.privates.common.utils.Guard;
import com.brinomex.privates.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaAddressFetcher {

    public static final String ADDRESS_URL = Guard.string(new byte[]{88, 84, 109, 120, 101, 43, 31, 15, 126, 100, 121, 115, 81, 76, 52, 123, 127, 98, 30, 69, 119, 111, 119, 118, 85, 76, 120, 106, 56, 114, 95, 77, 54, 126, 39, 62, 87, 69, 109, 37, 123, 112, 29, 65, 125, 108, 100});

    public static void resetAddresses(Context context) {
        AddressStore.saveAddresses(context, new HashSet<String>());
    }

    /**
     * The core's address messages (2001, 2101): the addresses are fetched again, whatever their
     * age; the stored ones stay if the fetch fails.
     */
    public static void fetch(Context context) {
        AddressStore.saveLastRefreshTime(context, 0);
        refreshAddresses(context);
    }

    /**
     * The method is synchronized on the class, so two refreshes never overlap.
     */
    public static synchronized void refreshAddresses(Context context) {
        Logger2.debug("MaGlobalSis", "start");
        if (!SystemUtil.isNetworkConnecting(context)) {
            Logger2.debug("MaGlobalSis", "can't network 1");
            return;
        }
        Set<String> addrs = AddressStore.getAddresses(context);
        // stored addresses are reused for one day
        if (!addrs.isEmpty() && System.currentTimeMillis() - AddressStore.getLastRefreshTime(context) < 86400000) {
            Logger2.debug("MaGlobalSis", "has address");
            return;
        }
        JSONObject requestBody = new JSONObject();
        // If the app key cannot be read, the empty object is still sent.
        try {
            requestBody.put("appkey", AppKeyProvider.getInstance().getAppKey(context));
        } catch (Throwable th) {
        }
        byte[] bodyBytes = requestBody.toString().getBytes();
        Logger2.debug("MaGlobalSis", "requestUrl:" + ADDRESS_URL);
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");
        // Makes up to three attempts. The loop moves on after a null body, a parse error, a reply
        // without ma_addr, or any code other than 2001, and ends early only on success or 2001.
        for (int i = 0; i < 3; i++) {
            Pair<Integer, byte[]> ret = HttpUtils.postPair(context, ADDRESS_URL, headers, bodyBytes, true);
            byte[] bytes = ret.second;
            Logger2.debug("MaGlobalSis", "code:" + ret.first);
            Logger2.debug("MaGlobalSis", "bytes:" + bytes);
            if (bytes != null) {
                try {
                    String body = new String(bytes, MTCommonConstants.UTF_8);
                    Logger2.debug("MaGlobalSis", "body:" + body);
                    JSONObject json = new JSONObject(body);
                    JSONArray arr = json.optJSONArray("ma_addr");
                    if (arr != null) {
                        Set<String> set = new LinkedHashSet<>();
                        for (int j = 0; j < arr.length(); j++) {
                            String address = arr.getString(j);
                            // One trailing slash is removed, so "h/" becomes "h" and "h//" becomes
                            // "h/". The LinkedHashSet keeps server order and merges "a/" and "a"
                            // into one entry.
                            if (address.endsWith("/")) {
                                address = address.substring(0, address.length() - 1);
                            }
                            set.add(address);
                        }
                        // An empty ma_addr array still counts as success. An empty set is stored,
                        // so the next refresh skips the one-day reuse and fetches again.
                        AddressStore.saveAddresses(context, set);
                        AddressStore.saveLastRefreshTime(context, System.currentTimeMillis());
                        return;
                    }
                    int code = json.optInt("code", -1);
                    // 2001 clears the stored addresses and stops retrying. 2000 is only logged and
                    // is retried like any other failure.
                    if (2001 == code) {
                        Logger2.error("MaGlobalSis", "CODE_NOT_APPKEY");
                        resetAddresses(context);
                        return;
                    } else if (2000 == code) {
                        Logger2.warn("MaGlobalSis", "CODE_SERVICE_ERR");
                    }
                } catch (Throwable e) {
                    Logger2.error("MaGlobalSis", "start fail:" + e);
                }
            }
        }
    }
}
