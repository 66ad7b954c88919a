/*
 * Exposes a set of string constants, each computed by Guard.string when the interface is
 * initialized, in declaration order, the first time any of them is read. The field names refer to
 * brands, service packages, actions, class names and method names, but nothing here checks or uses
 * the values. Other code reads them as plain static fields.
 */
package com.brinomex.privates.push.oth.analytics;

import com.brinomex.privates.common.utils.Guard;

/* Strings decoded through Guard when the interface is initialized. */
public interface ConfigStrings {
    /**
     * Interface fields are implicitly public, static and final. These initializers are method
     * calls rather than constant expressions, so the values are not inlined into callers, and
     * reading any field initializes the whole interface.
     */
    static final String AAID_METHOD_NAME = Guard.string(new byte[]{});
    static final String BIND_SERVICE = Guard.string(new byte[]{});
    static final String CLASS_NAME = Guard.string(new byte[]{});
    static final String ID_PROVIDER_CLASS_NAME = Guard.string(new byte[]{});
    static final String OAID_METHOD_NAME = Guard.string(new byte[]{});
    static final String PACKAGE_NAME = Guard.string(new byte[]{});
    static final String advertisingIdDescriptor = Guard.string(new byte[]{});
    static final String asusBrand = Guard.string(new byte[]{});
    static final String googleServiceAction = Guard.string(new byte[]{});
    static final String googleServicePackage = Guard.string(new byte[]{});
    static final String huaweiBrand = Guard.string(new byte[]{});
    static final String huaweiBrandAlt = Guard.string(new byte[]{});
    static final String huaweiServiceAction = Guard.string(new byte[]{});
    static final String huaweiServicePackage = Guard.string(new byte[]{});
    /**
     * If Guard.string throws for any field, initialization fails with ExceptionInInitializerError,
     * and later reads of these fields fail with NoClassDefFoundError.
     */
    static final String localIdFirstBrand = Guard.string(new byte[]{});
    static final String localIdSecondBrand = Guard.string(new byte[]{});
    static final String localIdThirdBrand = Guard.string(new byte[]{});
    static final String oppoBrand = Guard.string(new byte[]{});
    static final String oppoServiceAction = Guard.string(new byte[]{});
    static final String oppoServiceIntent = Guard.string(new byte[]{});
    static final String oppoServicePackage = Guard.string(new byte[]{});
    static final String pairedVendorBrand = Guard.string(new byte[]{});
    static final String pairedVendorBrandAlt = Guard.string(new byte[]{});
    static final String prefReaderBrand = Guard.string(new byte[]{});
    static final String samsungBrand = Guard.string(new byte[]{});
    static final String samsungServiceClass = Guard.string(new byte[]{});
    static final String samsungServicePackage = Guard.string(new byte[]{});
    static final String singleVendorBrand = Guard.string(new byte[]{});
    static final String xiaomiBrand = Guard.string(new byte[]{});
    static final String xiaomiBrandAlt = Guard.string(new byte[]{});
    static final String zuiBrand = Guard.string(new byte[]{});
    static final String zuiBrandAlt = Guard.string(new byte[]{});
    static final String zuiServiceAction = Guard.string(new byte[]{});
    static final String zuiServicePackage = Guard.string(new byte[]{});
    /**
     * The numbered fields follow the same single Guard.string call per field, except CONFIG_41
     * below.
     */
    static final String CONFIG_35 = Guard.string(new byte[]{});
    static final String CONFIG_36 = Guard.string(new byte[]{});
    static final String CONFIG_37 = Guard.string(new byte[]{});
    static final String CONFIG_38 = Guard.string(new byte[]{});
    static final String CONFIG_39 = Guard.string(new byte[]{});
    static final String CONFIG_40 = Guard.string(new byte[]{});
    /**
     * initConfig41 runs in textual order, after CONFIG_40 and before CONFIG_42 are assigned, so
     * fields declared after this one would still be null if the method read them.
     */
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

    /**
     * Like every interface member this static method is public, so it can also be called directly
     * as ConfigStrings.initConfig41().
     */
    static String initConfig41() {
        // The result of this first call is discarded, and only the second call's result becomes
        // CONFIG_41, so the first call matters only through whatever Guard does internally.
        Guard.string(new byte[]{});
        return Guard.string(new byte[]{});
    }

}
