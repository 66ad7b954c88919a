/*
 * Keeps the app's collection switches as a JSON object and answers, for each identifier type,
 * whether it may be collected.
 */
package com.brinomex.privates.push.oth.analytics;

import com.brinomex.privates.push.oth.ma.api.MTMACollectControl;

import org.json.JSONObject;

/**
 * Which identifiers may be collected: each type is on unless the app's MTMACollectControl set it
 * false.
 */
public class CollectControlManager {
    private static final CollectControlManager instance = new CollectControlManager();
    /**
     * Replaced whole, never changed in place; volatile, so readers on other threads see the latest
     * object.
     */
    private volatile JSONObject control = new JSONObject();

    public static CollectControlManager getInstance() {
        return instance;
    }

    public void setCollectControl(MTMACollectControl collectControl) {
        try {
            // Copies the control through its string form. If that fails, the error is logged and
            // the previous control stays in force.
            control = new JSONObject(collectControl.toString());
        } catch (Throwable e) {
            Logger2.error("CollectControl", "setCollectControl e:" + e);
        }
    }

    public boolean isEnabled(String type) {
        // A type absent from the control, or one set to true, answers true; only an explicit false
        // turns it off.
        return control.optBoolean(type, true);
    }
}
