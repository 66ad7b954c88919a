package com.brinomex.privates.push.oth.analytics;

import com.brinomex.privates.common.utils.Guard;

/* Strings decoded through Guard when the interface is initialized. */
public interface ConfigStrings {
    static final String CONFIG_01 = Guard.string(new byte[]{});
    static final String CONFIG_02 = Guard.string(new byte[]{});
    static final String CONFIG_03 = Guard.string(new byte[]{});
    static final String CONFIG_04 = Guard.string(new byte[]{});
    static final String CONFIG_05 = Guard.string(new byte[]{});
    static final String CONFIG_06 = Guard.string(new byte[]{});
    static final String CONFIG_07 = Guard.string(new byte[]{});
    static final String CONFIG_08 = Guard.string(new byte[]{});
    static final String CONFIG_09 = Guard.string(new byte[]{});
    static final String CONFIG_10 = Guard.string(new byte[]{});
    static final String CONFIG_11 = Guard.string(new byte[]{});
    static final String CONFIG_12 = Guard.string(new byte[]{});
    static final String CONFIG_13 = Guard.string(new byte[]{});
    static final String CONFIG_14 = Guard.string(new byte[]{});
    static final String CONFIG_15 = Guard.string(new byte[]{});
    static final String CONFIG_16 = Guard.string(new byte[]{});
    static final String CONFIG_17 = Guard.string(new byte[]{});
    static final String CONFIG_18 = Guard.string(new byte[]{});
    static final String CONFIG_19 = Guard.string(new byte[]{});
    static final String CONFIG_20 = Guard.string(new byte[]{});
    static final String CONFIG_21 = Guard.string(new byte[]{});
    static final String CONFIG_22 = Guard.string(new byte[]{});
    static final String CONFIG_23 = Guard.string(new byte[]{});
    static final String CONFIG_24 = Guard.string(new byte[]{});
    static final String CONFIG_25 = Guard.string(new byte[]{});
    static final String CONFIG_26 = Guard.string(new byte[]{});
    static final String CONFIG_27 = Guard.string(new byte[]{});
    static final String CONFIG_28 = Guard.string(new byte[]{});
    static final String CONFIG_29 = Guard.string(new byte[]{});
    static final String CONFIG_30 = Guard.string(new byte[]{});
    static final String CONFIG_31 = Guard.string(new byte[]{});
    static final String CONFIG_32 = Guard.string(new byte[]{});
    static final String CONFIG_33 = Guard.string(new byte[]{});
    static final String CONFIG_34 = Guard.string(new byte[]{});
    static final String CONFIG_35 = Guard.string(new byte[]{});
    static final String CONFIG_36 = Guard.string(new byte[]{});
    static final String CONFIG_37 = Guard.string(new byte[]{});
    static final String CONFIG_38 = Guard.string(new byte[]{});
    static final String CONFIG_39 = Guard.string(new byte[]{});
    static final String CONFIG_40 = Guard.string(new byte[]{});
    static final String CONFIG_41 = initConfig41();
    static final String CONFIG_42 = Guard.string(new byte[]{});
    static final String CONFIG_43 = Guard.string(new byte[]{});
    static final String CONFIG_44 = Guard.string(new byte[]{});
    static final String CONFIG_45 = Guard.string(new byte[]{});
    static final String CONFIG_46 = Guard.string(new byte[]{});
    static final String CONFIG_47 = Guard.string(new byte[]{});
    static final String CONFIG_48 = Guard.string(new byte[]{});
    static final String CONFIG_49 = Guard.string(new byte[]{});
    static final String CONFIG_50 = Guard.string(new byte[]{});
    static final String CONFIG_51 = Guard.string(new byte[]{});
    static final String CONFIG_52 = Guard.string(new byte[]{});
    static final String CONFIG_53 = Guard.string(new byte[]{});
    static final String CONFIG_54 = Guard.string(new byte[]{});
    static final String CONFIG_55 = Guard.string(new byte[]{});
    static final String CONFIG_56 = Guard.string(new byte[]{});
    static final String CONFIG_57 = Guard.string(new byte[]{});
    static final String CONFIG_58 = Guard.string(new byte[]{});
    static final String CONFIG_59 = Guard.string(new byte[]{});

    static String initConfig41() {
        Guard.string(new byte[]{});
        return Guard.string(new byte[]{});
    }

}
