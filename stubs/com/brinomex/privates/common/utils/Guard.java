// Stand-in for the push SDK core's string guard. The code hides its own strings behind it; this
// stand-in decodes nothing and answers "" for every input.
package com.brinomex.privates.common.utils;

public class Guard {
    public static String string(byte[] hidden) {
        return "";
    }
}
