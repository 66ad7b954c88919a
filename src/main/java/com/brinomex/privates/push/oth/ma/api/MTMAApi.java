package com.brinomex.privates.push.oth.ma.api;

import android.content.Context;

import com.brinomex.privates.push.oth.analytics.ActionHandler;
import com.brinomex.privates.push.oth.analytics.AddressStore;
import com.brinomex.privates.push.oth.analytics.CollectControlManager;
import com.brinomex.privates.push.oth.analytics.EventValidator;
import com.brinomex.privates.push.oth.analytics.Logger2;
import com.brinomex.privates.push.oth.analytics.MaHttpUtil;
import com.brinomex.privates.push.oth.analytics.MessageRouter;
import com.brinomex.privates.push.oth.analytics.MessageSender;
import com.brinomex.privates.push.oth.analytics.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main API class for interacting with monitoring and analytics services.
 */
public class MTMAApi {

    private static final String TAG = "MTMAApi";
    /**
     * The first context passed wins. Later getInstance calls ignore their argument.
     */
    private static MTMAApi instance = null;

    static Context mContext;

    private MTMAApi(Context context) {
        // Static field shared with StartTask and StartCallBack. The application context avoids
        // holding an activity.
        this.mContext = context.getApplicationContext();
    }

    public static MTMAApi getInstance(Context context) {
        if (instance == null) {
            synchronized (MTMAApi.class) {
                if (instance == null) {
                    instance = new MTMAApi(context);
                }
            }
        }
        return instance;
    }

    /**
     * Obtain the user ID.
     * @return User ID.
     */
    public String getEuid() {
        return AddressStore.getEuid(mContext);
    }

    /**
     * Initialize SDK
     *
     * @param callBack callback
     */
    public void start(CallBack callBack) {
        start(null, callBack);
    }

    /**
     * Set on the call, not on success. Other methods are allowed even if registration later fails
     * or there is no network.
     */
    private boolean isStart = false;

    /**
     * Initialize SDK
     *
     * @param userIdentity user
     * @param callBack     callback
     */
    public void start(UserIdentity userIdentity, CallBack callBack) {
        // Every call queues another StartTask; nothing guards against repeated starts.
        isStart = true;
        ThreadPool.getInstance().execute(new StartTask(this, callBack, userIdentity));
    }

    private boolean isStart() {
        if (!isStart) {
            Logger2.warn(TAG, "Call the start interface first");
        }
        return isStart;
    }

    /**
     * Report events
     *
     * @param eventName   Event Name
     * @param jsonObject Event Properties
     */
    public void onEvent(String eventName, JSONObject jsonObject) {
        // No callback here, so calling before start is only logged.
        if (checkUseEnd(null)) {
            return;
        }

        // Wrapped in a list so the validator can replace or drop the properties. The first
        // element, or null, is what gets sent.
        List<JSONObject> partList = new ArrayList<>();
        if (jsonObject != null) {
            partList.add(jsonObject);
        }
        try {
            if (EventValidator.validateEventName(eventName, partList)) {
                jsonObject = partList.isEmpty() ? null : partList.get(0);
                MessageSender.send(mContext, eventName, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add additional default attributes for the event
     *
     * @param propertiesProvider additional property provider
     */
    public void setUtmProperties(UtmProperties propertiesProvider) {
        if (checkUseEnd(null)) {
            return;
        }
        if (propertiesProvider != null) {
            MessageRouter.UtmConfig.UtmHolder.setProperties(propertiesProvider.toJSONObject());
        }
    }

    /**
     * Set cache length to cache event reporting data.
     * @param count cache length
     */
    public void setMaxEventCacheCount(int count) {
        // No start check, so this can be set before start.
        MessageRouter.EventCache.setMaxCount(count);
    }

    /**
     * Set the event reporting interval.
     * Use this parameter to control event reporting.
     *
     * @param interval event reporting interval, in seconds
     */
    public void setReportInterval(int interval) {
        MessageRouter.ReportInterval.setInterval(interval);
    }

    /**
     * Set the data enable.
     *
     * @param collectControlInterface Event reporting control ability
     */
    public void setCollectControl(MTMACollectControl collectControlInterface) {
        CollectControlManager.getInstance().setCollectControl(collectControlInterface);
    }

    /**
     * Set a timeout for the session end event.
     * <p>
     * Controls when the session end event is triggered if there is no user activity after a
     * specific period. The default time is 30 minutes.
     * </p>
     *
     * @param timeoutInSeconds The duration in seconds after which the session end event is
     *                         triggered if the user remains inactive.
     */
    public void setNoActiveSessionEndDurationTime(int timeoutInSeconds) {
        // Takes seconds. SessionManager stores milliseconds.
        ActionHandler.SessionManager.setTimeout(timeoutInSeconds);
    }

    /**
     * Set user info
     */
    public void setUserContact(JSONObject userContacts, CallBack callBack) {
        if (this.checkUseEnd(callBack)) {
            return;
        }
        if (!EventValidator.validateProperties(userContacts)) {
            Logger2.error(TAG, "setUserContact not valid");
            // Validation failures call back synchronously on the caller's thread. Network results
            // come from MaHttpUtil on a pool thread.
            MaHttpUtil.callBackIfGiven(callBack, CallBack.CODE_VALID, "setUserContact not valid");
            return;
        }
        ThreadPool.getInstance().execute( new Runnable() {
            @Override
            public void run() {
                MaHttpUtil.setUserContact(mContext, userContacts, callBack);
            }
        });
    }

    /**
     * Set user identity
     */
    public void setUserIdentity(UserIdentity userIdentity, CallBack callBack) {
        if (this.checkUseEnd(callBack)) {
            return;
        }
        if (userIdentity == null) {
            // A null identity is reported with CODE_UNKNOWN, not CODE_VALID.
            MaHttpUtil.callBackIfGiven(callBack, CallBack.CODE_UNKNOWN, "setUserIdentity userIdentity Cannot be null");
            return;
        }

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MaHttpUtil.setUserIdentity(mContext, userIdentity.getJsonObject(), callBack);
            }
        });
    }

    /**
     * Set user properties
     *
     * @param jsonObject User attributes
     */
    public void propertySet(JSONObject jsonObject, CallBack callBack) {
        if (checkUseEnd(callBack)) {
            return;
        }
        property("set", jsonObject, callBack);
    }

    /**
     * Reset user property
     *
     * @param Key      Property name
     * @param value    Property value
     * @param callBack callback
     */
    public void propertySet(String Key, Object value, CallBack callBack) {
        if (checkUseEnd(callBack)) {
            return;
        }
        property("set", Key, value, callBack);
    }


    /**
     * Delete user property
     *
     * @param Key Property name
     */
    public void propertyDelete(String Key, CallBack callBack) {
        if (checkUseEnd(callBack)) {
            return;
        }
        // JSONObject.NULL keeps the key in the JSON, since org.json put with a plain null removes
        // it.
        property("delete", Key, JSONObject.NULL, callBack);
    }

    /**
     * Add a value to an array type user property
     *
     * @param Key   Property name
     * @param value Property value
     */
    public void propertyAdd(String Key, String value, CallBack callBack) {
        if (checkUseEnd(callBack)) {
            return;
        }
        // A HashSet collapses duplicates and does not keep order.
        Set<String> set = new HashSet<>();
        set.add(value);
        propertyAdd(Key, set, callBack);
    }

    /**
     * Add values to an array type user property.
     *
     * @param Key   property name
     * @param value array value
     */
    public void propertyAdd(String Key, Set<String> value, CallBack callBack) {
        if (checkUseEnd(callBack)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (String s : value) {
            jsonArray.put(s);
        }
        property("add", Key, jsonArray, callBack);
    }

    /**
     * Delete a value from an array type user attribute
     *
     * @param propertyName property name
     * @param PropertyTag  attribute value
     */
    public void propertyRemove(String propertyName, String PropertyTag, CallBack callBack) {
        if (checkUseEnd(callBack)) {
            return;
        }
        Set<String> set = new HashSet<>();
        set.add(PropertyTag);
        propertyRemove(propertyName, set, callBack);
    }

    /**
     * Delete array type user attributes
     *
     * @param propertyName property name
     * @param PropertyTag  attribute value
     */
    public void propertyRemove(String propertyName, Set<String> PropertyTag, CallBack callBack) {
        if (checkUseEnd(callBack)) {
            return;
        }
        JSONArray value = new JSONArray();
        for (String s : PropertyTag) {
            value.put(s);
        }
        property("remove", propertyName, value, callBack);
    }

    /**
     * Increase the numeric type user property.
     *
     * @param propertyName  Property name
     * @param propertyValue Amount to increase by
     */
    public void propertyIncrease(String propertyName, Number propertyValue, CallBack callBack) {
        if (checkUseEnd(callBack)) {
            return;
        }
        Map<String, Number> map = new HashMap<>();
        map.put(propertyName, propertyValue);
        propertyIncrease(map, callBack);
    }

    /**
     * Increase the numeric type user properties.
     */
    public void propertyIncrease(Map<String, ? extends Number> map, CallBack callBack) {
        if (checkUseEnd(callBack)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, ? extends Number> entry : map.entrySet()) {
            try {
                Number value = entry.getValue();
                String key = entry.getKey();
                // One null value aborts the whole batch. Entries already gathered are dropped and
                // nothing is sent.
                if (value == null) {
                    Logger2.error(TAG, "propertyIncrease value not null, key:" + key);
                    MaHttpUtil.callBackIfGiven(callBack, CallBack.CODE_VALID, "propertyIncrease value not , key:" + key);
                    return;
                }
                jsonObject.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        property("increase", jsonObject, callBack);
    }


    private void property(String type, String key, Object value, CallBack callBack) {
        JSONObject realPropertyValue = new JSONObject();
        try {
            // org.json rejects a null key or non-finite number. The object then stays empty and
            // goes on to validation.
            realPropertyValue.put(key, value);
        } catch (JSONException ignored) {
        }

        property(type, realPropertyValue, callBack);
    }

    private void property(final String name, final JSONObject json, final CallBack callBack) {
        if (!EventValidator.validateProperties(json)) {
            Logger2.error("MTMAApi", "property not valid");
            // Perform a callback to inform the user about the failure.
            MaHttpUtil.callBackIfGiven(callBack, CallBack.CODE_VALID, "property not valid");
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MaHttpUtil.updateUserProperties(mContext, name, json, callBack);
            }
        });
    }

    /**
     * True means the caller must stop. The callback, if given, gets CODE_START_FAIL.
     */
    private boolean checkUseEnd(CallBack callBack) {
        if (!this.isStart()) {
            // Perform callback to inform the user about the check result.
            MaHttpUtil.callBackIfGiven(callBack, CallBack.CODE_START_FAIL, "Call the start interface first");
            return true;
        } else {
            return false;
        }
    }

    static void callBackToUser(final CallBack callBack, final int code, final String msg) {
        // Delivers user callbacks through ThreadPool.postCallback rather than the calling thread.
        ThreadPool.getInstance().postCallback(new Runnable() {
            @Override
            public void run() {
                MaHttpUtil.callBackIfGiven(callBack, code, msg);
            }
        });
    }

    /**
     * Dynamic common parameter interface
     */
    public interface DynamicSuperProperties {
        JSONObject getDynamicSuperProperties();
    }
}
