package com.brinomex.privates.push.oth.ma.api;

/**
 * Callback for handling API response results.
 * This abstract class provides standardized response codes and callback mechanism for API operations.
 */
public abstract class CallBack {
    /**
     * Unknown error code
     */
    public static int CODE_UNKNOWN = -1;
    
    /**
     * Error code used when the start interface was not called first
     */
    public static int CODE_START_FAIL = -2;
    
    /**
     * Data validation failure error code
     */
    public static int CODE_VALID = -3;
    
    /**
     * These codes are non-final statics. Compare against the fields rather than literal numbers.
     */
    public static int CODE_ENABLE = -4;
    
    /**
     * Success response code
     */
    public static int CODE_SUCCEED = 0;
    
    public static int CODE_REGISTRATIONID = -5;

    public static int CODE_SWITCH = -6;

    /**
     * Implement this method to handle the callback response.
     *
     * @param code Response code indicating the result status
     * @param message Descriptive message providing additional information about the result
     */
    public abstract void onCallBack(int code, String message);

    /**
     * Triggers the callback with specified parameters.
     *
     * @param code Response code indicating the result status
     * @param message Descriptive message providing additional information about the result
     */
    public final void callBack(int code, String message) {
        // Runs onCallBack on the calling thread. MTMAApi.callBackToUser routes it through
        // ThreadPool.postCallback instead.
        onCallBack(code, message);
    }

}
