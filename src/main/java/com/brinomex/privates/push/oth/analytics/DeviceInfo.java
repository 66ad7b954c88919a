/*
 * Builds the device data as one JSON object of "el_" keys. Fixed keys come from AppKeyProvider,
 * and identifiers are added through putId, which drops empty values.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brinomex.privates.push.oth.ma.api.MTMACollectControl;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * The device data sent to set-device-property, under "el_" keys. An identifier whose collection
     * is off, or that this device does not give, is left out.
     */
    public static class DeviceParams {

        public static JSONObject deviceParams(Context context) {
            JSONObject params = new JSONObject();
            AppKeyProvider provider = AppKeyProvider.getInstance();
            CollectControlManager control = CollectControlManager.getInstance();
            // A JSONException stops the filling, and the keys put before it are still returned.
            try {
                params.put("el_manufacturer", provider.getManufacturer());
                params.put("el_model", provider.getModel());
                params.put("el_os", "android");
                params.put("el_os_version", provider.getSystemVersion(context));
                params.put("el_app_version", provider.getAppVersion(context));
                params.put("el_sdk_version", provider.getSdkVersion());
                params.put("el_resolution", provider.getResolution(context));
                if (control.isEnabled(MTMACollectControl.Type.ANDROID_ID)) {
                    putId(params, "el_android_id",
                            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                if (control.isEnabled(MTMACollectControl.Type.CARRIER)) {
                    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // A missing telephony service gives "", which putId then leaves out.
                    putId(params, "el_carrier", telephony == null ? "" : telephony.getNetworkOperatorName());
                }
                putId(params, "el_imei", provider.getImei(context));
                // The OAID, GAID and AAID are not checked against any switch here; an empty value
                // is still left out.
                putId(params, "el_oaid", DeviceIdHelper.getOaid(context));
                putId(params, "el_gaid", DeviceIdHelper.getGaid(context));
                putId(params, "el_aaid", DeviceIdHelper.getAaid(context));
            } catch (JSONException e) {
                Logger2.e("DeviceInfo", "deviceParams e:" + e);
            }
            return params;
        }

        private static void putId(JSONObject params, String key, String id) throws JSONException {
            // TextUtils.isEmpty is true for both null and "", so either one adds no key.
            if (!TextUtils.isEmpty(id)) {
                params.put(key, id);
            }
        }
    }
}
