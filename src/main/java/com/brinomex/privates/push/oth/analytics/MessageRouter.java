/*
 * Routes each event into a batch for the MA server. dispatch first updates the session and checks
 * for matching messages, then stops if MA is off. Otherwise it builds the event and adds it to a
 * cache guarded by its own lock. Flushes run on one handler thread: a batch is taken out under the
 * lock and sent outside it. A success also sends the batches kept on disk, while a failure saves
 * the batch, but only while MA is still enabled.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where every event goes: it counts as session activity and is matched against cached messages,
 * then, while MA is on, it is built with its session fields, properties and flags and cached. The
 * cache is sent as one batch once it holds EventCache.maxCount events or ReportInterval seconds
 * after its first event; a batch that fails is kept with ReportFileStore and sent after the next
 * batch that succeeds, or after a new global config.
 */
public class MessageRouter {
    public static MessageRouter instance;
    /**
     * Shared by the threads calling dispatch and the report thread. Every access holds this list's
     * lock.
     */
    private final List<JSONObject> cache = new ArrayList<>();
    /**
     * Created on first use. handler() is only called while holding the cache lock, so only one
     * report thread is ever started.
     */
    private Handler reportHandler;

    public static synchronized MessageRouter getInstance() {
        if (instance == null) {
            instance = new MessageRouter();
        }
        return instance;
    }

    public void dispatch(final Context context, int type, String eventName, JSONObject data) {
        // These two steps run before the MA check, so sessions and message matching continue while
        // MA is off.
        ActionHandler.SessionManager.onEventReport(context, eventName);
        MessageEventHelper.checkEventMatchAndNotify(context, eventName);
        if (!AddressStore.isMaEnabled(context)) {
            Logger2.i("MessageRouter", "ma enable is false, drop " + eventName);
            return;
        }
        JSONObject event;
        try {
            event = buildEvent(context, type, eventName, data);
        } catch (JSONException e) {
            Logger2.e("MessageRouter", "build event e:" + e);
            // An event that cannot be built is dropped without being cached.
            return;
        }
        Runnable flush = new Runnable() {
            @Override
            public void run() {
                flush(context);
            }
        };
        synchronized (cache) {
            cache.add(event);
            if (cache.size() >= EventCache.maxCount) {
                // Reaching the limit cancels the pending timed flush and posts one at once. For
                // example, with maxCount 3 the third event sends all three now. A limit of 0 or 1
                // flushes on every event.
                handler().removeCallbacksAndMessages(null);
                handler().post(flush);
            } else if (cache.size() == 1) {
                // Only the first event of an empty cache starts the timer. With 10 seconds, events
                // at 0 s and 3 s both go out at 10 s, and the next event after that starts a new
                // timer.
                handler().postDelayed(flush, ReportInterval.seconds * 1000L);
            }
        }
    }

    private Handler handler() {
        if (reportHandler == null) {
            HandlerThread thread = new HandlerThread("MaReportThread");
            thread.start();
            reportHandler = new Handler(thread.getLooper());
        }
        return reportHandler;
    }

    private JSONObject buildEvent(Context context, int type, String eventName, JSONObject data) throws JSONException {
        SuperPropertiesHolder holder = SuperPropertiesHolder.getInstance();
        JSONObject properties = new JSONObject();
        // The order decides which value wins a shared key: common, then dynamic super properties,
        // then UTM, then the event's own data, with each later map overwriting earlier ones.
        merge(properties, holder.getCommonProps(context));
        merge(properties, holder.getDynamicSuperProperties(context));
        merge(properties, UtmConfig.UtmHolder.properties);
        merge(properties, data);

        JSONObject event = new JSONObject();
        event.put("event_name", eventName);
        event.put("type", type);
        event.put("time", System.currentTimeMillis());
        event.put("euid", AddressStore.getEuid(context));
        event.put("session_id", ActionHandler.SessionManager.getSessionId(eventName));
        event.put("session_first_active_time", ActionHandler.SessionManager.getFirstActiveTime(eventName));
        event.put("session_duration", ActionHandler.SessionManager.getDurationSeconds(eventName));
        event.put("session_title", ActionHandler.SessionManager.getTitle(eventName));
        event.put("session_url", ActionHandler.SessionManager.getUrl(eventName));
        event.put("session_category", ActionHandler.SessionManager.getCategory(eventName));
        // putOpt leaves the key out when the last active time is null.
        event.putOpt("session_last_active_time", ActionHandler.SessionManager.getLastActiveTime(eventName));
        event.put("is_first_time", ActionHandler.FlagCache.isFlagSet(context, eventName));
        event.put("is_same_day", ActionHandler.DailyFlag.isDayFlagSet(context));
        // is_first_launch takes the value that TimedFlag.initIfNeeded returns.
        event.put("is_first_launch", ActionHandler.TimedFlag.initIfNeeded(context));
        event.put("launch_seconds", ActionHandler.TimedFlag.getElapsedSeconds(context));
        event.put("is_background", ActionHandler.BackgroundState.isBackground());
        event.put("properties", properties);
        return event;
    }

    private static void merge(JSONObject to, JSONObject from) throws JSONException {
        // A null map adds nothing, which covers unset UTM properties and events sent with null
        // data.
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    private void flush(Context context) {
        JSONArray batch;
        // The batch is taken out and the cache cleared under the lock. The network call below runs
        // outside it, so dispatch is not blocked while a report is sent.
        synchronized (cache) {
            if (cache.isEmpty()) {
                return;
            }
            batch = new JSONArray(cache);
            cache.clear();
        }
        if (MaHttpUtil.report(context, batch)) {
            sendStoredReports(context);
        } else if (AddressStore.isMaEnabled(context)) {
            ReportFileStore.saveNewReport(context, batch.toString());
        }
    }

    /** Sends the kept batches, newest first, and stops at the first that fails. */
    public synchronized void sendStoredReports(Context context) {
        for (String name : ReportFileStore.listReportFiles(context)) {
            try {
                String text = ReportFileStore.readFile(context, name);
                // A failed send returns and keeps this file and the rest for a later try. A null
                // text is treated as done, and its file is deleted.
                if (text != null && !MaHttpUtil.report(context, new JSONArray(text))) {
                    return;
                }
            } catch (JSONException e) {
                // A file whose text is not a JSON array is logged and then deleted, so it cannot
                // block the files after it.
                Logger2.e("MessageRouter", "stored report e:" + e);
            }
            ReportFileStore.deleteFile(context, name);
        }
    }

    public static class EventCache {
        /**
         * The cache size that triggers an immediate flush; no bounds are checked when it is set.
         */
        public static volatile int maxCount = 20;

        public static void setMaxCount(int count) {
            maxCount = count;
        }
    }

    public static class ReportInterval {
        /**
         * Seconds between an empty cache's first event and its timed flush; dispatch multiplies it
         * by 1000 as a long.
         */
        public static volatile int seconds = 10;

        public static void setInterval(int interval) {
            seconds = interval;
        }
    }

    public static class UtmConfig {
        public static class UtmHolder {
            /**
             * Null until set; buildEvent merges it into every event's properties.
             */
            public static volatile JSONObject properties;

            public static void setProperties(JSONObject utm) {
                properties = utm;
            }
        }
    }
}
