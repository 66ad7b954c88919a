// Stand-in for the MPay payment SDK's service: no payment service can be reached here, so every
// payment answers unpaid (response code "101", not MPay's paid code "100"), unless a test's own call
// to setResponseCode says otherwise.
package com.mpay.sdk;

import android.app.Activity;

public class MpayService {
    public static final String UNPAID = "101";
    private static String responseCode = UNPAID;

    public enum Env { TESTING, PRODUCTION }

    private final String url;
    private final Env env;

    public MpayService(String url, Env env) {
        this.url = url;
        this.env = env;
    }

    /** For tests only: the code the next payments answer with. */
    public static void setResponseCode(String code) {
        responseCode = code;
    }

    public void pay(Activity activity, MpayPay.Request request, MpayPay.Callback callback) {
        String message = UNPAID.equals(responseCode) ? "not paid: no payment service (" + env + " " + url + ")" : "";
        callback.onResponse(new MpayPay.Response(responseCode, request.orderNum, request.amt, message));
    }
}
