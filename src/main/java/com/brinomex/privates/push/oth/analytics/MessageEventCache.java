/*
 * Keeps message events, keyed by message id, as one JSON string in a SharedPreferences file whose
 * name ends with the appkey. The in-memory map belongs to the appkey that MTGlobal returned at the
 * last reload. Each change to it writes the whole map back through saveCache. Events tagged with
 * another appkey are read, changed and written straight to that appkey's file without touching
 * memory. Entries older than five days are dropped both when a file is loaded and by
 * cleanExpiredEvents. checkAppKeyChange reloads the map when the registered appkey differs from
 * the loaded one.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brinomex.privates.common.global.MTGlobal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Message Event Cache Manager
 * 基于SharedPreferences的消息事件缓存机制
 */
public class MessageEventCache {

    private static final String TAG = "MessageEventCache";
    private static final String PREF_NAME_PREFIX = "com.brinomex.privates.push.oth.ma.cache.message_event";
    private static final String KEY_CACHED_EVENTS = "cached_message_events";

    public String appKey;
    public final Context context;

    /**
     * Starts as a ConcurrentHashMap, but reloadCache replaces it with the HashMap built by
     * loadFromDisk, so after construction it holds a plain HashMap.
     */
    public Map<String, CachedMessageEvent> events = new ConcurrentHashMap<>();

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed cache.
     */
    public static volatile MessageEventCache instance;

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored once the
     * instance exists.
     */
    public static MessageEventCache getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageEventCache.class) {
                if (instance == null) {
                    instance = new MessageEventCache(context);
                }
            }
        }
        return instance;
    }
    
    public MessageEventCache(Context ctx) {
        // The application context is kept so the long-lived singleton does not hold on to the
        // caller's activity or service.
        this.context = ctx.getApplicationContext();
        reloadCache();
    }

    public final void reloadCache() {
        appKey = MTGlobal.getAppKey(context);
        // Empties the old map object in place before the field is pointed at the newly loaded one.
        this.events.clear();
        // loadFromDisk gives an empty map when appKey is empty, and rewrites the file itself if it
        // skipped expired entries.
        this.events = loadFromDisk(appKey);
    }

    public final void saveCache() {
        // appKey can still be empty if MTGlobal had none at load time, so it is looked up again;
        // saveToDisk writes nothing while it stays empty.
        if (TextUtils.isEmpty(appKey)) {
            appKey = MTGlobal.getAppKey(context);
        }
        saveToDisk(appKey, this.events);
    }

    public void checkAppKeyChange() {
        String registeredAppkey = MTGlobal.getAppKey(context);
        // On a mismatch the map is reloaded from the new appkey's file; the old appkey's entries
        // stay in their own file, which every change has already written.
        if (!registeredAppkey.equals(appKey)) {
            Logger2.error(TAG, "checkAppkeyChange: appkey change, reload cache, cAppkey:" + appKey + " regAppkey:" + registeredAppkey);
            appKey = registeredAppkey;
            reloadCache();
        }
    }

    /**
     * 清理过期事件（超过5天）
     */
    public void cleanExpiredEvents() {
        long currentTime = System.currentTimeMillis();
        // 5天的毫秒数 = 5 * 24 * 60 * 60 * 1000 = 432,000,000 毫秒
        final long expiredThreshold = 5L * 24L * 60L * 60L * 1000L;
        
        // Expired keys are gathered first and removed in a second loop, not while iterating the
        // entry set.
        List<String> expiredEvents = new ArrayList<>();
        for (Map.Entry<String, CachedMessageEvent> entry : events.entrySet()) {
            CachedMessageEvent event = entry.getValue();
            // The comparison is strict, so an event exactly five days old is kept; a timestamp of
            // 0 always counts as expired.
            if (currentTime - event.timestamp > expiredThreshold) {
                expiredEvents.add(entry.getKey());
            }
        }
        
        // 清理过期条目
        for (String msgId : expiredEvents) {
            events.remove(msgId);
        }
        
        // Disk is only rewritten when at least one entry was removed.
        if (!expiredEvents.isEmpty()) {
            saveCache();
            Logger2.debug(TAG, "cleanExpiredEvents: cleaned " + expiredEvents.size() + " expired events (older than 5 days)");
        }
    }

    /**
     * 缓存消息事件
     * @param msgIdStr 消息ID
     * @param msgTypeStr 消息类型
     * @param platformStr 平台信息
     * @param targetEventStr 目标事件类型
     * @param timestamp 时间戳
     * @param appKey 事件所属的appkey，与当前不同时写入该appkey的缓存
     */
    public void cacheEvent(String msgIdStr, String msgTypeStr, String platformStr, String targetEventStr, long timestamp, String appKey) {
        // Only the message id is required; the other fields may be null and are saved without
        // their keys, coming back as empty strings on load.
        if (TextUtils.isEmpty(msgIdStr)) {
            Logger2.error(TAG, "cacheMessageEvent: invalid parameters");
            return;
        }
        
        CachedMessageEvent event = new CachedMessageEvent();
        event.msgId = msgIdStr;
        event.msgType = msgTypeStr;
        event.platform = platformStr;
        event.targetEvent = targetEventStr;
        event.timestamp = timestamp;
        event.appKey = appKey;
        
        // Example: the cache is loaded for appkey A and the event carries B, so B's file is
        // loaded, pruned of expired entries, given the event and written back, while the map for A
        // is unchanged. A null or empty appKey falls through to the current cache.
        if (!TextUtils.isEmpty(appKey) && !appKey.equals(this.appKey)) {
            Logger2.debug(TAG, "cacheMessageEvent: appkey not same");
            Map<String, CachedMessageEvent> otherCache = loadFromDisk(appKey);
            // An existing entry with the same message id is replaced.
            otherCache.put(msgIdStr, event);
            saveToDisk(appKey, otherCache);
            Logger2.debug(TAG, "cacheMessageEvent: cached event for msgid: " + msgIdStr + ", msgtype: " + msgTypeStr + ", platform: " + platformStr  + ", targetEvent: " + targetEventStr + ", timestamp: " + timestamp + ", appkey: " + appKey);
            return;
        }

        // put replaces any earlier event with the same id, so each message id keeps only its
        // latest event.
        this.events.put(msgIdStr, event);
        saveCache();
        
        Logger2.debug(TAG, "cacheMessageEvent: cached event for msgid: " + msgIdStr + ", msgtype: " + msgTypeStr + ", platform: " + platformStr  + ", targetEvent: " + targetEventStr + ", timestamp: " + timestamp + ", appkey: " + appKey);
    }

    /**
     * 检查超限并删除最早的条目
     */
    public void cleanupIfExceedsLimit(int maxSize) {        
        // Trimming starts at size equal to maxSize and leaves room for one more entry. Example:
        // size 12 and maxSize 10 give countToRemove 3, which leaves 9 entries.
        if (this.events.size() < maxSize) {
            return;
        }
        
        List<CachedMessageEvent> eventList = new ArrayList<>(this.events.values());
        // Ascending timestamps put the oldest events first; events with equal timestamps keep the
        // arbitrary order of the map's values.
        Collections.sort(eventList, new Comparator<CachedMessageEvent>() {
            @Override
            public int compare(CachedMessageEvent ev1, CachedMessageEvent ev2) {
                return Long.compare(ev1.timestamp, ev2.timestamp);
            }
        });
        
        int countToRemove = events.size() - maxSize + 1;
        // The size check stops the loop when countToRemove exceeds the list. Example: maxSize 0
        // and 3 events give a count of 4, but only 3 removals run.
        for (int i = 0; i < countToRemove && i < eventList.size(); i++) {
            CachedMessageEvent event = eventList.get(i);
            this.events.remove(event.msgId);
            Logger2.debug(TAG, "cleanupIfExceedsLimit: removed oldest event with msgid: " + event.msgId + ", timestamp: " + event.timestamp);
        }
        
        saveCache();
        
        Logger2.debug(TAG, "cleanupIfExceedsLimit: cleaned " + countToRemove + " oldest events, current cache size: " + this.events.size());
    }

    /**
     * 获取所有缓存的事件
     */
    public List<CachedMessageEvent> getAllEvents() {
        // The list is a new snapshot, so changing it leaves the map alone, though its elements are
        // the same event objects held by the map.
        return new ArrayList<>(this.events.values());
    }

    /**
     * 删除指定事件
     */
    public void removeEvent(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        
        // The map is saved only if the id was actually present.
        CachedMessageEvent removed = this.events.remove(msgId);
        if (removed != null) {
            saveCache();
            Logger2.debug(TAG, "removeCachedMessageEvent: removed event for msgid: " + msgId);
        }
    }

    /**
     * Returns the events stored for appkey, without those older than 5 days. Returns an empty map
     * for an empty appkey or unreadable JSON.
     */
    public final Map<String, CachedMessageEvent> loadFromDisk(String appkey) {
        Map<String, CachedMessageEvent> result = null;
        try {
            if (TextUtils.isEmpty(appkey)) {
                Logger2.warn(TAG, "saveToDisk: error: appkey nil");
                return new HashMap<>();
            }

            String prefName = PREF_NAME_PREFIX + "." + appkey;
            SharedPreferences prefs = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // A missing key yields "{}", which parses to an empty map.
            String jsonString = prefs.getString(KEY_CACHED_EVENTS, "{}");
            
            JSONObject json = new JSONObject(jsonString);
            result = new HashMap<>();
            long currentTime = System.currentTimeMillis();
            long expiredThreshold = 5L * 24L * 60L * 60L * 1000L; // 5天的毫秒数
            int skippedExpiredCount = 0;
            
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String msgId = keys.next();
                // Values that are not JSON objects are skipped without a log.
                JSONObject eventJson = json.optJSONObject(msgId);
                if (eventJson != null) {
                    CachedMessageEvent event = new CachedMessageEvent();
                    event.msgId = msgId;
                    event.msgType = eventJson.optString("msgtype", "");
                    event.platform = eventJson.optString("platform", "");
                    event.targetEvent = eventJson.optString("targetEvent", "");
                    // A missing timestamp reads as 0, so the check below treats that entry as
                    // expired and drops it.
                    event.timestamp = eventJson.optLong("timestamp", 0);
                    event.appKey = eventJson.optString("appkey", "");

                    // 检查事件是否过期（超过5天）
                    if (currentTime - event.timestamp > expiredThreshold) {
                        skippedExpiredCount++;
                        Logger2.debug(TAG, "loadFromDisk: skipped expired event with msgid: " + msgId + ", timestamp: " + event.timestamp + " (older than 5 days) from" + appkey);
                        continue; // 跳过过期事件
                    }
                    
                    // JSON keys are never null, so this only drops an entry stored under the empty
                    // string.
                    if (!TextUtils.isEmpty(event.msgId)) {
                        result.put(msgId, event);
                    }
                }
            }
            
            // 如果有跳过的过期事件，保存清理后的数据
            if (skippedExpiredCount > 0) {
                // This is the only place where loading writes to disk, so expired entries do not
                // stay in the file.
                saveToDisk(appkey, result);
                Logger2.debug(TAG, "cleanExpiredEvents: cleaned " + skippedExpiredCount + " expired events (older than 5 days) from " + appkey);
            }
            
            Logger2.debug(TAG, "loadFromDisk: loaded " + result.size() + " cached events, skipped " + skippedExpiredCount + " expired events" + " from " + appkey);
            
        } catch (Exception e) {
            Logger2.warn(TAG, "loadFromDisk: error: " + e.getMessage() + " from " + appkey);
            // On a parse error the file is left as is; the next save for this appkey overwrites it
            // with the in-memory map.
            result = new HashMap<>();
        }
        return result;
    }

    public final void saveToDisk(String appkey, Map<String, CachedMessageEvent> events) {
        try {
            if (TextUtils.isEmpty(appkey)) {
                Logger2.warn(TAG, "saveToDisk: error: appkey nil");
                return;
            }

            String prefName = PREF_NAME_PREFIX + "." + appkey;
            SharedPreferences prefs = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            
            // The message id is used only as the JSON key and is not stored inside each value;
            // loadFromDisk restores it from the key.
            JSONObject json = new JSONObject();
            for (CachedMessageEvent event : events.values()) {
                JSONObject eventJson = new JSONObject();
                // org.json's put drops the key when the value is null, so null fields are simply
                // absent from the saved JSON.
                eventJson.put("msgtype", event.msgType);
                eventJson.put("platform", event.platform);
                eventJson.put("targetEvent", event.targetEvent);
                eventJson.put("timestamp", event.timestamp);
                eventJson.put("appkey", event.appKey);
                json.put(event.msgId, eventJson);
            }
            
            editor.putString(KEY_CACHED_EVENTS, json.toString());
            // apply updates the in-memory preferences at once and writes the file in the
            // background, so a load right after this sees the new string.
            editor.apply();
            
            Logger2.debug(TAG, "saveToDisk: saved " + events.size() + " cached events");
            
        } catch (Exception e) {
            Logger2.warn(TAG, "saveToDisk: error: " + e.getMessage());
        }
    }

    /**
     * 缓存的消息事件
     */
    public static class CachedMessageEvent {
        /**
         * 消息ID
         */
        public String msgId;

        /**
         * 消息类型
         */
        public String msgType;

        /**
         * 平台信息
         */
        public String platform;

        /**
         * 目标事件类型
         */
        public String targetEvent;

        /**
         * 时间戳
         */
        public long timestamp;

        /**
         * The appkey passed to cacheEvent; it may be null or empty and is saved alongside the
         * other fields.
         */
        public String appKey;
        
        @Override
        public String toString() {
            return "CachedMessageEvent{" +
                    "msgid='" + msgId + '\'' +
                    ", msgtype='" + msgType + '\'' +
                    ", platform='" + platform + '\'' +
                    ", targetEvent='" + targetEvent + '\'' +
                    ", timestamp=" + timestamp + '\'' +
                    ", appkey=" + appKey +
                    '}';
        }
    }
}
