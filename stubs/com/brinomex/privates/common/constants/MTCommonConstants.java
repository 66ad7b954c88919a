// Stand-in for the push SDK core's constants.
package com.brinomex.privates.common.constants;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class MTCommonConstants {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    public static String getLogTag() {
        return "MTPush-";
    }
}
