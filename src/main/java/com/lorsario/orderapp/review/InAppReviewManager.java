/*
 * Asks Google Play for its in-app review flow and, as a fallback, opens the app's store listing
 * with a view intent. requestReview first gets a ReviewInfo and then launches the flow with it. A
 * static flag, shared by every caller in the process, blocks a second request until the first
 * one's listeners clear it. Both entry points report back through ReviewCallback, where onSuccess
 * means the flow or the store screen was reached, not that a review was written.
 */
package com.lorsario.orderapp.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class InAppReviewManager {
    private static final String TAG = "InAppReviewManager";
    /**
     * Set before the asynchronous request starts and cleared only inside the completion listeners;
     * while it is true, requestReview returns at once.
     */
    private static boolean isReviewFlowInProgress = false;

    public interface ReviewCallback {
        void onSuccess();

        void onError(Exception e);
    }

    /**
     * 请求应用评价
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void requestReview(Context context, ReviewCallback callback) {
        // The Play review flow is launched on an Activity, so any other Context, null included,
        // fails right away and synchronously, before the flag is touched.
        if (!(context instanceof Activity)) {
            if (callback != null) {
                callback.onError(new Exception("Context must be an Activity"));
            }
            return;
        }

        // 防止重复调用
        if (isReviewFlowInProgress) {
            Log.d(TAG, "Review flow already in progress, ignoring request");
            if (callback != null) {
                // A duplicate request is reported as success rather than as an error, so callers
                // cannot tell it apart from a completed flow.
                callback.onSuccess();
            }
            return;
        }

        isReviewFlowInProgress = true;
        Activity activity = (Activity) context;
        ReviewManager manager = ReviewManagerFactory.create(activity);

        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // 评价流程完成，不管用户是否真的进行了评价
                    isReviewFlowInProgress = false;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });

            } else {
                // 请求评价流程失败
                isReviewFlowInProgress = false;
                if (callback != null) {
                    Exception e = task.getException();
                    callback.onError(e != null ? e : new Exception("Unknown error"));
                }
            }
        });

    }

    /**
     * 打开Play Store进行评价
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void openStoreReview(Context context, ReviewCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            context.startActivity(intent);

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
