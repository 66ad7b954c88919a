/*
 * Runs one payment through the Mpay SDK inside its own Activity. onCreate parses the
 * paymentOptions JSON extra, copies the nested params object into string fields, normalizes the
 * amount, and creates the MpayService for the given url in its TESTING environment. It then calls
 * startPayment, which builds the request from those fields. The SDK's reply is handled on the UI
 * thread and shown in a toast, and a response code of "100" is passed to
 * confirmPaymentWithMerchantAPI, which only logs it. Every failure is logged and toasted, and
 * nothing here finishes the activity.
 */
package com.symevio.yxpayfusion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mpay.sdk.MpayPay;
import com.mpay.sdk.MpayService;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class YxpayfusionActivity extends Activity {
    private static final String TAG = "YxpayfusionActivity";
    MpayService mpayService;
    /**
     * Defaults stay in effect only for fields onCreate never assigns: cardNum, extraField2 and
     * extraField3 are sent as empty strings, while merchantTId's "001" is replaced by whatever
     * params holds, even null.
     */
    String version = "", merchantId = "", merchantTId = "001", orderNum = "", datetime = "", amt = "", currency = "",
            customizedData = "", returnUrl = "", notifyUrl = "", locale = "",
            storeId = "", cardNum = "", extraField1 = "", extraField2 = "",
            extraField3 = "", salt = "", hash = "", payMethod = "", requestUrl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            String paymentOptionsString = intent.getStringExtra("paymentOptions");
            // Without the extra, nothing is started and the activity shows with no payment; a
            // missing params object makes the first params.getString throw into the catch.
            if (paymentOptionsString != null) {
                JSONObject paymentOptions = JSONObject.parseObject(paymentOptionsString);
                JSONObject params = paymentOptions.getJSONObject("params");
                Log.e(TAG, "paymentOptions--" + paymentOptions);
                Log.e(TAG, "params--" + params);
                // Extract nested values
                amt = params.getString("amt");
                Log.e(TAG, "amt--" + amt);
                currency = params.getString("currency");
                payMethod = params.getString("paymethod");
                // returnUrl is filled from the same extrafield1 key as extraField1 below.
                returnUrl = params.getString("extrafield1");
                requestUrl = paymentOptions.getString("url");
                notifyUrl = params.getString("notifyurl");
                version = params.getString("version");
                merchantId = params.getString("merchantid");
                merchantTId = params.getString("merchant_tid");
                orderNum = params.getString("ordernum");
                datetime = params.getString("datetime");
                customizedData = params.getString("customizeddata");
                locale = params.getString("locale");
                storeId = params.getString("storeid");
                salt = params.getString("salt");
                hash = params.getString("hash");
                extraField1 = params.getString("extrafield1");
                String amtString = params.getString("amt");
                if (amtString != null && !amtString.isEmpty()) {
                    // Rounds half up to two decimals, so "12.345" becomes "12.35" and "5" becomes
                    // "5.00"; text that is not a number throws NumberFormatException, which skips
                    // startPayment.
                    BigDecimal amtDecimal = new BigDecimal(amtString).setScale(2, RoundingMode.HALF_UP);
                    amt = amtDecimal.toString(); // Ensure it is properly formatted as a string with 2 decimal places
                } else {
                    amt = "0.00"; // Default value if amt is not provided
                }
                Log.e(TAG, "Received payment options: " + paymentOptions);
                // Pass the payment options to your startPayment method
                mpayService = new MpayService(requestUrl, MpayService.Env.TESTING);
                startPayment();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onCreate:", e);
            Toast.makeText(this, "Error in onCreate: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void startPayment() {
        try {
            // The argument order must match the SDK's Request constructor; every value is a string
            // gathered in onCreate.
            MpayPay.Request request = new MpayPay.Request(version, merchantId, merchantTId, orderNum, datetime, amt, currency, payMethod, customizedData, returnUrl, notifyUrl, locale, storeId, cardNum, extraField1, extraField2, extraField3, salt, hash);

            Log.e(TAG, "Requesting payment with URL: " + requestUrl);
            Log.e(TAG, "Payment request details: " + request.toString());
            mpayService.pay(this, request, new MpayPay.Callback() {
                @Override
                public void onResponse(MpayPay.Response response) {
                    // Toast needs the main thread, so the SDK reply is posted there before any UI
                    // work.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "response:" + response);

                            // A null response or an empty code shows a toast asking for a
                            // server-side status check and skips confirmation.
                            if (response == null || response.getRspCode() == null || response.getRspCode().isEmpty()) {
                                Log.d(TAG, "Invalid response, call API to confirm payment status");
                                Toast.makeText(getApplicationContext(), "Invalid response, call API to confirm payment status", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Successfully received the message.
                            Log.d(TAG, "on response, " + response.toString());
                            Toast.makeText(getApplicationContext(), "on response, " + response.toString(), Toast.LENGTH_LONG).show();

                            // Optionally, you can confirm the payment with the merchant's own API
                            if ("100".equals(response.getRspCode())) {
                                Log.d(TAG, "Payment response code is 100, confirming via merchant API.");
                                confirmPaymentWithMerchantAPI(response);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error in startPayment:", e);
            Toast.makeText(this, "Error in startPayment: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    // Hook for confirming the payment with the merchant API; currently only logs the response
    private void confirmPaymentWithMerchantAPI(MpayPay.Response response) {
        Log.d(TAG, "Confirming payment with merchant API for response: " + response.toString());
    }
}
