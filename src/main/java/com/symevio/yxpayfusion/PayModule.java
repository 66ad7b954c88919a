/*
 * Starts the payment screen from uni-app JavaScript, passing the caller's options and a prepared
 * callback object to YxpayfusionActivity as JSON string extras. The JavaScript callback fires with
 * code success as soon as the activity is started, before any payment result exists. Only a
 * failure to start it yields code error with the exception's message.
 */
package com.symevio.yxpayfusion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class PayModule extends UniModule {
    String TAG = "processOctopusPayment";
    public static int REQUEST_CODE = 1000;
    @UniJSMethod(uiThread = true)
    public void processOctopusPayment(JSONObject paymentOptions, final UniJSCallback callback) {
        try {
            Log.e(TAG, "processOctopusPayment--" + paymentOptions);
            JSONObject callbackData = new JSONObject();
            callbackData.put("code", "success");

            if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
                throw new IllegalStateException("mUniSDKInstance or context is null");
            }

            // startActivityForResult exists only on Activity, so the context is checked before the
            // cast below.
            if (!(mUniSDKInstance.getContext() instanceof Activity)) {
                throw new IllegalStateException("Context is not an instance of Activity");
            }

            Intent config = new Intent(mUniSDKInstance.getContext(), YxpayfusionActivity.class);
            config.putExtra("paymentOptions", paymentOptions.toJSONString());
            config.putExtra("callbackData", callbackData.toJSONString());
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(config, REQUEST_CODE);
            // The same object sent as an extra is returned here, so the caller sees code success
            // however the payment later turns out.
            callback.invoke(callbackData);

        } catch (Exception e) {
            Log.e(TAG, "Invoker processOctopusPayment exception:", e);
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", "error");
                data.put("message", e.getMessage());
                callback.invoke(data);
            }
        }
    }
}
