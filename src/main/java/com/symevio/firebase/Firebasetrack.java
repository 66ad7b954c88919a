/*
 * Bridges uni-app calls to Firebase Analytics through one analytics instance held in a static
 * field. initFirebase must run first: until it sets that field, logEvent drops every event
 * silently and trackEvent still answers success. Each tracked event carries exactly one string
 * parameter.
 */
package com.symevio.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class Firebasetrack extends UniModule {
    private static final String TAG = "Firebasetrack";
    /**
     * Shared by all module instances; null means not yet initialized, and after a failed
     * initialization it stays null, so a later initFirebase call tries again.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    @UniJSMethod
    public static void initFirebase(Context context, UniJSCallback uniJSCallback) {
        // A second call skips initialization and answers with a distinct string instead of
        // success.
        if (mFirebaseAnalytics == null) {
            try {
                FirebaseApp.initializeApp(context);
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                if (uniJSCallback != null) {
                    uniJSCallback.invoke("success");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error initializing Firebase: " + e.getMessage());
                if (uniJSCallback != null) {
                    uniJSCallback.invoke("Error initializing Firebase");
                }
            }
        } else if (uniJSCallback != null) {
            uniJSCallback.invoke("Firebase Already Initialized");
        }
    }

    public static void logEvent(String eventName, String paramName, String paramValue) {
        if (mFirebaseAnalytics != null) {
            // A null or empty name or value drops the event with an error log; for instance, a
            // missing paramValue key in trackEvent arrives here as null.
            if (eventName == null || eventName.isEmpty() ||
                paramName == null || paramName.isEmpty() ||
                paramValue == null || paramValue.isEmpty()) {
                Log.e(TAG, "Invalid event parameters: eventName=" + eventName + ", paramName=" + paramName + ", paramValue=" + paramValue);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString(paramName, paramValue);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    @UniJSMethod(uiThread = true)
    public void trackEvent(JSONObject jsonObject, UniJSCallback uniJSCallback) {
        // A null jsonObject throws here and is reported as an error; a missing key does not throw,
        // so such calls still answer success after logEvent rejects them.
        try {
            String eventName = jsonObject.getString("eventName");
            String paramName = jsonObject.getString("paramName");
            String paramValue = jsonObject.getString("paramValue");
            logEvent(eventName, paramName, paramValue);
            if (uniJSCallback != null) {
                uniJSCallback.invoke("success");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error tracking event: " + e.getMessage());
            if (uniJSCallback != null) {
                uniJSCallback.invoke("Error tracking event");
            }
        }
    }
}
