// Stand-in for the MPay payment SDK's request, response and callback types.
package com.mpay.sdk;

public class MpayPay {

    public interface Callback {
        void onResponse(Response response);
    }

    public static class Request {
        final String orderNum;
        final String amt;
        private final String text;

        public Request(String version, String merchantId, String merchantTId, String orderNum, String datetime,
                String amt, String currency, String payMethod, String customizedData, String returnUrl,
                String notifyUrl, String locale, String storeId, String cardNum, String extraField1,
                String extraField2, String extraField3, String salt, String hash) {
            this.orderNum = orderNum;
            this.amt = amt;
            text = "version=" + version + ", merchantid=" + merchantId + ", merchant_tid=" + merchantTId
                    + ", ordernum=" + orderNum + ", datetime=" + datetime + ", amt=" + amt + ", currency=" + currency
                    + ", paymethod=" + payMethod + ", customizeddata=" + customizedData + ", returnurl=" + returnUrl
                    + ", notifyurl=" + notifyUrl + ", locale=" + locale + ", storeid=" + storeId
                    + ", cardnum=" + cardNum + ", extrafield1=" + extraField1 + ", extrafield2=" + extraField2
                    + ", extrafield3=" + extraField3 + ", salt=" + salt + ", hash=" + hash;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static class Response {
        private final String rspCode;
        private final String orderNum;
        private final String amt;
        private final String message;

        Response(String rspCode, String orderNum, String amt, String message) {
            this.rspCode = rspCode;
            this.orderNum = orderNum;
            this.amt = amt;
            this.message = message;
        }

        public String getRspCode() {
            return rspCode;
        }

        @Override
        public String toString() {
            return "rspcode=" + rspCode + ", ordernum=" + orderNum + ", amt=" + amt + ", message=" + message;
        }
    }
}
