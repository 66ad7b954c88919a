/*
 * Holds process-wide super properties: a JSON object of common properties, read once from
 * SuperPropertiesStore, and an optional dynamic provider from MTMAApi. getInstance creates the
 * single holder, and getCommonProps triggers the lazy load.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

import com.brinomex.privates.push.oth.ma.api.MTMAApi;

import org.json.JSONObject;

public class SuperPropertiesHolder {
    public static SuperPropertiesHolder instance;
    public JSONObject commonProps;
    public MTMAApi.DynamicSuperProperties dynamicProps;

    public static SuperPropertiesHolder getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists.
        if (instance == null) {
            synchronized (SuperPropertiesHolder.class) {
                if (instance == null) {
                    instance = new SuperPropertiesHolder();
                }
            }
        }
        return instance;
    }

    public JSONObject getCommonProps(Context context) {
        loadCommonProps(context);
        return this.commonProps;
    }

    public JSONObject getDynamicSuperProperties(Context context) {
        // Returns null when no provider is set. The context is not used.
        MTMAApi.DynamicSuperProperties dynamicSuperProperties = this.dynamicProps;
        if (dynamicSuperProperties != null) {
            return dynamicSuperProperties.getDynamicSuperProperties();
        }
        return null;
    }

    public void loadCommonProps(Context context) {
        // Loaded only once. Later changes in the store are not seen while commonProps is non-null.
        if (this.commonProps == null) {
            synchronized (SuperPropertiesHolder.class) {
                if (this.commonProps == null) {
                    String readJson = SuperPropertiesStore.readJson(context);
                    try {
                        // Null or unparseable text falls back to an empty JSONObject, so after
                        // this call commonProps is never null.
                        this.commonProps = new JSONObject(readJson);
                    } catch (Throwable th) {
                        this.commonProps = new JSONObject();
                    }
                }
            }
        }
    }
}
