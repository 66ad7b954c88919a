/*
 * Exposes the review helpers to uni-app JavaScript as three bridge methods that answer with a map
 * holding an integer code, 0 for success and -1 for failure, plus a message. showReview wraps
 * InAppReviewManager.requestReview behind its own busy flag and clears that flag in every outcome.
 * openStoreReview forwards straight to the store intent with no guard. test answers with a fixed
 * success map.
 */
package com.lorsario.orderapp.review;

import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 评价模块，为uni-app提供调用接口
 */
public class ReviewModule extends UniModule {
    private static final String TAG = "ReviewModule";

    /**
     * Kept per module instance, unlike the manager's static flag; it is cleared in onSuccess, in
     * onError and in the catch block, so every outcome reopens the method.
     */
    private boolean isReviewShowing = false;

    public ReviewModule() {
        Log.d(TAG, "ReviewModule constructor called");
    }

    @UniJSMethod(uiThread = true)
    public void showReview(final UniJSCallback callback) {
        Log.d(TAG, "showReview called");

        // 防止重复调用
        if (isReviewShowing) {
            Log.d(TAG, "Review is already showing, ignoring duplicate call");
            // A repeated call answers with code 0, the same code as a real success, and differs
            // only in the message.
            if (callback != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("code", 0);
                data.put("message", "Review already in progress");
                callback.invoke(data);
            }
            return;
        }

        isReviewShowing = true;

        try {
            // requestReview may call back synchronously, as it does for a non-Activity context, or
            // later from the Play task listeners; either way exactly one of the two methods below
            // runs and resets the flag.
            InAppReviewManager.requestReview(mUniSDKInstance.getContext(), new InAppReviewManager.ReviewCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "showReview success");
                    isReviewShowing = false;
                    if (callback != null) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("code", 0);
                        data.put("message", "success");
                        callback.invoke(data);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "showReview error: " + (e != null ? e.getMessage() : "unknown error"));
                    isReviewShowing = false;
                    if (callback != null) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("code", -1);
                        // The message is the exception's own text; the manager always passes a
                        // non-null exception and substitutes one when the Play task has none.
                        data.put("message", e != null ? e.getMessage() : "未知错误");
                        callback.invoke(data);
                    }
                }
            });
        } catch (Exception e) {
            // Catches what is thrown synchronously before any callback, such as a missing
            // mUniSDKInstance, so the flag does not stay set.
            Log.e(TAG, "showReview exception: " + e.getMessage());
            isReviewShowing = false;
            if (callback != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("code", -1);
                data.put("message", "Exception: " + e.getMessage());
                callback.invoke(data);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void openStoreReview(final UniJSCallback callback) {
        Log.d(TAG, "openStoreReview called");

        // There is no busy flag here: each call starts a new store activity, and success is
        // reported as soon as startActivity returns.
        try {
            InAppReviewManager.openStoreReview(mUniSDKInstance.getContext(), new InAppReviewManager.ReviewCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "openStoreReview success");
                    if (callback != null) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("code", 0);
                        data.put("message", "success");
                        callback.invoke(data);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "openStoreReview error: " + (e != null ? e.getMessage() : "unknown error"));
                    if (callback != null) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("code", -1);
                        data.put("message", e != null ? e.getMessage() : "未知错误");
                        callback.invoke(data);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "openStoreReview exception: " + e.getMessage());
            if (callback != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("code", -1);
                data.put("message", "Exception: " + e.getMessage());
                callback.invoke(data);
            }
        }
    }

    /**
     * 测试方法，用于验证自定义插件是否工作
     */
    @UniJSMethod(uiThread = true)
    public void test(final UniJSCallback callback) {
        // Touches no other class, so a reply here shows only that the module is registered and
        // reachable from JavaScript.
        Log.d(TAG, "test method called");
        if (callback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("code", 0);
            data.put("message", "Test successful");
            callback.invoke(data);
        }
    }
}
