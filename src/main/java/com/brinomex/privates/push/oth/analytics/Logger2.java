package com.brinomex.privates.push.oth.analytics;

import android.util.Log;

import com.brinomex.privates.common.constants.MTCommonConstants;

/**
 * Logs under the core's log tag followed by the given tag. The short names and the long names
 * write at the same levels.
 */
public class Logger2 {

    private static String tag(String tag) {
        return MTCommonConstants.getLogTag() + tag;
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag(tag), msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag(tag), msg, t);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
