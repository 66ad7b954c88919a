/*
 * Collects per-identifier collection switches as booleans in a JSONObject keyed by the Type names.
 * Each setter overwrites its own key, and toString serializes the object, which holds only the
 * keys that were set.
 */
package com.brinomex.privates.push.oth.ma.api;

import org.json.JSONException;
import org.json.JSONObject;

public class MTMACollectControl {
    private JSONObject collectData;

    /**
     * The keys come from Type and are never null, so put does not fail here; the catch only meets
     * the checked exception.
     */
    private void set(String key, boolean data) {
        try {
            collectData.put(key, data);
        } catch (JSONException ignored) {
        }
    }

    public void setAAID(boolean data) {
        set(Type.AAID, data);
    }

    public void setCarrier(boolean data) {
        set(Type.CARRIER, data);
    }

    public void setGAID(boolean data) {
        set(Type.GAID, data);
    }

    public void setIMEI(boolean data) {
        set(Type.IMEI, data);
    }

    public void setMacAddress(boolean data) {
        set(Type.MAC_ADDRESS, data);
    }

    public void setOAID(boolean data) {
        set(Type.OAID, data);
    }

    @Override
    public String toString() {
        return this.collectData.toString();
    }

    public interface Type {
        String AAID = "aaid";
        String ANDROID_ID = "android_id";
        String CARRIER = "carrier";
        String GAID = "gaid";
        String IMEI = "imei";
        String MAC_ADDRESS = "mac_address";
        String OAID = "oaid";
    }

    public MTMACollectControl() {
        this.collectData = new JSONObject();
    }
}
