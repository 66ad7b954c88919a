/*
 * Turns app lifecycle and notification-state messages into analytics session bookkeeping, and
 * forwards push messages to MessageEventHelper. onEnvChange dispatches on the bundle's action.
 * Foreground and activity changes reach SessionManager.onToForeground, which either continues the
 * stored session or ends it and starts a new one. Going to background stamps the last active time
 * and schedules a delayed check on a dedicated handler thread, and that check ends the session
 * after timeoutMillis of inactivity. Session state lives in static fields and is saved as JSON
 * through AddressStore after each change, while smaller nested classes cache first-time, same-day
 * and first-launch flags and the background state.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brinomex.privates.common.utils.StringUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for managing user sessions in an application.
 * It tracks session activity and provides caching for event flags.
 */
public class ActionHandler {

    /**
     * Tri-state: null until the first notification_state message, after which it holds the last
     * state that was reported and persisted.
     */
    public static Boolean notificationState;

    /**
     * Message 3006: the core tells of a lifecycle or notification-state change. The bundle's
     * "action" says which: activity_changed, activity_destroyed, to_background, to_foreground or
     * notification_state.
     */
    public static void onEnvChange(Context context, Bundle bundle) {
        // A missing action defaults to "" and, like any unknown value, falls to the warning
        // branch.
        String action = bundle.getString("action", "");
        switch (action) {
            case "activity_changed":
                onActivityChanged(context, bundle);
                break;
            case "activity_destroyed":
                onActivityDestroyed(context, bundle);
                break;
            case "to_background":
                onToBackground(context, bundle);
                break;
            case "to_foreground":
                onToForeground(context, bundle);
                break;
            case "notification_state":
                onNotificationStateChanged(context, bundle);
                break;
            default:
                Logger2.warn("ActionHandler", "unknown env action:" + action);
        }
    }

    // Notification messages (1005, 1006, 1008, 1016) are kept for message event match.
    public static void onPushAction(Context context, Bundle bundle) {
        MessageEventHelper.handleEventMatchNotification(context, bundle);
    }

    public static void onPushMessage(Context context, Bundle bundle) {
        MessageEventHelper.handleEventMatchNotification(context, bundle);
    }

    public static void onPushMessageExtra(Context context, Bundle bundle) {
        MessageEventHelper.handleEventMatchNotification(context, bundle);
    }

    public static void onPushMessageV2(Context context, Bundle bundle) {
        MessageEventHelper.handleEventMatchNotification(context, bundle);
    }

    // Delegates to SessionManager for current session operations
    public static void onActivityChanged(Context context, Bundle bundle) {
        SessionManager.onActivityChanged(context, bundle);
    }

    public static void onActivityDestroyed(Context context, Bundle bundle) {
        SessionManager.onActivityDestroyed(context, bundle);
    }

    public static void onToBackground(Context context, Bundle bundle) {
        // The flag is set before the session and reporter calls, so any of them that reads
        // BackgroundState already sees the app as backgrounded.
        BackgroundState.setBackground(true);
        SessionManager.onToBackground(context, bundle);
        ActivityReporter.report(context);
    }

    public static void onToForeground(Context context, Bundle bundle) {
        // Cleared first for the same reason as in onToBackground; the session is then continued or
        // restarted before Bootstrap and the reporters run.
        BackgroundState.setBackground(false);
        SessionManager.onToForeground(context, bundle);
        Bootstrap.start(context);
        ProcessReporter.report(context);
        StateReporter.report(context);
    }

    public static void onNotificationStateChanged(Context context, Bundle bundle) {
        // While AddressStore reports the feature disabled, nothing is reported or persisted and
        // the cached state stays unchanged.
        if (!AddressStore.isMaEnabled(context)) {
            return;
        }
        boolean ns = bundle.getBoolean("notification_state");
        // On the first call the persisted state is read, passing the opposite of the incoming
        // value as the second argument; the comparison below then decides whether this is a
        // change.
        if (notificationState == null) {
            notificationState = AddressStore.getNotificationState(context, !ns);
        }
        // Unboxes the cached Boolean; a repeat of the current state reports nothing, so only
        // transitions produce a report.
        if (notificationState == ns) {
            return;
        }
        notificationState = ns;
        // true goes to ForegroundNotifier and false to BackgroundNotifier, and the new value is
        // persisted after the report.
        if (ns) {
            ForegroundNotifier.report(context);
        } else {
            BackgroundNotifier.report(context);
        }
        AddressStore.setNotificationState(context, ns);
    }

    /**
     * Keeps the current session and the most recently ended one in static fields; the synchronized
     * methods lock on this class, and the delayed check runs on SessionThread and re-enters
     * checkSession under the same lock.
     */
    public static class SessionManager {

        /**
         * Created lazily by ensureHandler; message what 1 is the pending inactivity check.
         */
        public static SessionHandler sessionHandler;
        public static SessionInfo currentSession;
        /**
         * The session that was just ended; the getters read it for el_session_end, so the end
         * report describes it rather than its replacement.
         */
        public static SessionInfo lastSession;
        /**
         * 30 minutes in milliseconds, 1,800,000, compared against the gap since lastActiveTime.
         */
        public static int timeoutMillis = 30 * 60 * 1000;

        public static void setTimeout(int timeout) {
            // Takes seconds and stores milliseconds, e.g. 600 becomes 600,000.
            timeoutMillis = timeout * 1000;
        }

        /**
         * Only the end event gets a last active time; every other event gets null.
         */
        public static Long getLastActiveTime(String eventName) {
            if ("el_session_end".equals(eventName)) {
                return lastSession == null ? null : lastSession.getLastActiveTime();
            } else {
                return null;
            }
        }

        /**
         * Like the getters around it, reads lastSession for el_session_end and currentSession for
         * any other event, returning "" or 0 when that session is absent.
         */
        public static String getSessionId(String eventName) {
            if ("el_session_end".equals(eventName)) {
                return lastSession == null ? "" : lastSession.getSessionId();
            } else {
                return currentSession == null ? "" : currentSession.getSessionId();
            }
        }

        public static long getFirstActiveTime(String eventName) {
            if ("el_session_end".equals(eventName)) {
                return lastSession == null ? 0 : lastSession.getFirstActiveTime();
            } else {
                return currentSession == null ? 0 : currentSession.getFirstActiveTime();
            }
        }

        public static String getTitle(String eventName) {
            if ("el_session_end".equals(eventName)) {
                return lastSession == null ? "" : lastSession.getTitle();
            } else {
                return currentSession == null ? "" : currentSession.getTitle();
            }
        }

        public static String getUrl(String eventName) {
            if ("el_session_end".equals(eventName)) {
                return lastSession == null ? "" : lastSession.getUrl();
            } else {
                return currentSession == null ? "" : currentSession.getUrl();
            }
        }

        public static long getDurationSeconds(String eventName) {
            long milliseconds = getDurationMillis(eventName);
            // Integer division truncates, so 1,999 ms gives 1.
            return milliseconds / 1000;
        }

        /**
         * For the end event the duration is last minus first active time of the ended session; for
         * others it runs from the current session's first active time to now. Example: first
         * 1,000,000 and last 1,090,000 give 90,000 ms, which getDurationSeconds turns into 90.
         */
        public static long getDurationMillis(String eventName) {
            long milliseconds;
            if ("el_session_end".equals(eventName)) {
                if (lastSession == null) {
                    return 0;
                }
                milliseconds = lastSession.getLastActiveTime();
                milliseconds -= lastSession.getFirstActiveTime();
            } else {
                if (currentSession == null) {
                    return 0;
                }
                milliseconds = System.currentTimeMillis();
                milliseconds -= currentSession.getFirstActiveTime();
            }
            return milliseconds;
        }

        public static String getCategory(String eventName) {
            if ("el_session_end".equals(eventName)) {
                return lastSession == null ? "" : lastSession.getCategory();
            } else {
                return currentSession == null ? "" : currentSession.getCategory();
            }
        }

        // Updates the URL of the current session when an activity is destroyed
        public static synchronized void onActivityDestroyed(Context context, Bundle bundle) {
            // Only the URL changes; lastActiveTime is left as it is, so a destroyed activity does
            // not extend the session.
            String activityUrl = bundle.getString("activity_url", "");
            Logger2.debug("Session", "activityDestroyed url:" + activityUrl);
            // An empty URL is ignored without loading or saving anything.
            if (TextUtils.isEmpty(activityUrl)) {
                return;
            }
            if (currentSession == null) {
                // As in onToForeground, the stored session is restored first after a process
                // restart.
                currentSession = SessionInfo.load(context);
            }
            SessionInfo.setUrl(currentSession, activityUrl);
            currentSession.save(context);
        }

        // Checks if there's a pending session check
        public static synchronized boolean hasPendingCheck(Context context) {
            // Creates the handler if needed, so this can be asked before anything was scheduled.
            ensureHandler(context);
            return sessionHandler.hasMessages(1);
        }

        // Called when the app transitions to the background.
        // Updates session details and triggers session check
        public static synchronized void onToBackground(Context context, Bundle bundle) {
            Logger2.debug("Session", "toBackground session");

            // Without a session that has an id there is nothing to expire, so no check is
            // scheduled and nothing is saved.
            if (currentSession == null) {
                Logger2.debug("Session", "toBackground session is null ");
                return;
            }
            if (TextUtils.isEmpty(SessionInfo.getSessionId(currentSession))) {
                Logger2.debug("Session", "toBackground session id is null ");
                return;
            }
            // scheduleCheck replaces any pending check, so the timer counts from the latest move
            // to background.
            scheduleCheck(context);
            long now = System.currentTimeMillis();
            SessionInfo.setLastActiveTime(currentSession, now);
            currentSession.save(context);
        }

        // Called when the app transitions to the foreground
        // Sets active session information and checks session timeout
        public static synchronized void onToForeground(Context context, Bundle bundle) {
            Logger2.debug("Session", "foreground session");
            if (currentSession == null) {
                currentSession = SessionInfo.load(context);
            }

            String title = bundle.getString("title", "");
            String class_name = bundle.getString("activity", "");
            String activityUrl = bundle.getString("activity_url", "");

            Logger2.debug("Session", "foreground title:" + title);
            Logger2.debug("Session", "foreground class_name:" + class_name);
            Logger2.debug("Session", "foreground url:" + activityUrl);

            // A pending inactivity check is dropped because the app is active again; the timeout
            // is judged here directly instead.
            cancelCheck(context);
            long now = System.currentTimeMillis();
            // Continues when the gap is below the timeout. A fresh or cleared SessionInfo has
            // lastActiveTime 0, so now - 0 exceeds any ordinary timeout and a new session starts.
            if ((now - SessionInfo.getLastActiveTime(currentSession) < timeoutMillis)) {
                // Continuing refreshes the activity fields of the existing session and keeps its
                // id and first active time.
                SessionInfo.setLastActiveTime(currentSession, now);
                SessionInfo.setTitle(currentSession, title);
                SessionInfo.setUrl(currentSession, activityUrl);
                SessionInfo.setCategory(currentSession, class_name);
                currentSession.save(context);
                return;
            }
            // An end report is sent only for a session that had an id; a session cleared by
            // checkSession has an empty id and was already reported there.
            if (!TextUtils.isEmpty(SessionInfo.getSessionId(currentSession))) {
                lastSession = currentSession;
                SessionEndReporter.report(context);
            }
            // The new session gets a fresh id, first and last active time of now, and is saved
            // before the start report is sent.
            currentSession = new SessionInfo();
            SessionInfo.initialize(currentSession, title, activityUrl, class_name, now);
            currentSession.save(context);
            SessionStartReporter.report(context);
        }

        public static synchronized void scheduleCheck(Context context) {
            Logger2.debug("Session", "sendCheck session:" + timeoutMillis);
            ensureHandler(context);
            // Removing message 1 first keeps at most one pending check.
            cancelCheck(context);
            // Delivered to SessionHandler after timeoutMillis, which then calls checkSession.
            sessionHandler.sendEmptyMessageDelayed(1, timeoutMillis);
        }

        // Called when the activity changes.
        // If the bundle's state flag is set, then trigger a session foreground event.
        public static synchronized void onActivityChanged(Context context, Bundle bundle) {
            // Only a true state flag counts; the bundle is passed on, so its title, activity and
            // activity_url describe the session.
            boolean state = bundle.getBoolean("state");
            if (state) {
                Logger2.debug("Session", "activityChanged");
                onToForeground(context, bundle);
            }
        }

        // Handles custom event reports
        // Starts a session if needed and restarts a pending session check
        public static synchronized void onEventReport(Context context, String eventName) {
            // The session events themselves are not counted as activity, otherwise their own
            // reports would keep the session alive.
            if ("el_session_end".equals(eventName) || "el_session_start".equals(eventName)) {
                return;
            }
            // An event with no live session starts one through onToForeground with an empty
            // bundle, so title, URL and category are ""; returning there keeps the timestamps set
            // by initialize.
            if (currentSession == null || TextUtils.isEmpty(SessionInfo.getSessionId(currentSession))) {
                Logger2.debug("Session", "onEventReport to foreground " + eventName);
                onToForeground(context, new Bundle());
                return;
            }
            // A check is pending only between onToBackground and the next foreground; rescheduling
            // it restarts the timeout from this event, while in the foreground no timer is
            // started.
            if (hasPendingCheck(context)) {
                scheduleCheck(context);
            }

            SessionInfo.setLastActiveTime(currentSession, (System.currentTimeMillis()));
            currentSession.save(context);
        }

        // Makes sure the SessionHandler is initialized
        public static void ensureHandler(Context context) {
            // Not synchronized itself; its callers in this file are synchronized methods, which
            // keeps two threads from each creating a handler.
            if (sessionHandler == null) {
                SessionThread thread = new SessionThread();
                // HandlerThread.getLooper waits until the started thread has prepared its looper,
                // so start must come first.
                thread.start();
                sessionHandler = new SessionHandler(thread.getLooper(), context);
            }
        }

        // Verifies the current session is still active or needs to be ended
        public static synchronized void checkSession(Context context) {
            Logger2.debug("Session", "check session:" + context);
            if (currentSession == null) {
                return;
            }
            Logger2.debug("Session", "check");
            long now = System.currentTimeMillis();
            // Example: with the default timeout, a last activity 1,800,000 ms ago or more ends the
            // session, while 1,799,999 ms keeps it.
            if (now - SessionInfo.getLastActiveTime(currentSession) >= timeoutMillis) {
                lastSession = currentSession;
                SessionEndReporter.report(context);

                // The replacement has an empty id and lastActiveTime 0 and is saved, so the next
                // foreground or event starts a new session instead of reporting this one a second
                // time.
                currentSession = new SessionInfo();
                currentSession.save(context);
            }
        }

        // Removes any pending session check
        public static synchronized void cancelCheck(Context context) {
            ensureHandler(context);
            sessionHandler.removeMessages(1);
        }

        // Handler for managing session checks
        public static class SessionHandler extends Handler {

            public Context context;

            public SessionHandler(Looper looper, Context context) {
                super(looper);
                // The application context is kept so the long-lived handler holds no activity.
                this.context = context.getApplicationContext();
            }

            @Override
            public void handleMessage(Message msg) {
                Logger2.debug("MaSessionHandler", "handleMessage session:" + msg.what);
                // Every message runs the same check; msg.what is only logged.
                SessionManager.checkSession(context);
            }
        }

        // HandlerThread for handling session operations
        public static class SessionThread extends HandlerThread {
            public SessionThread() {
                super("MaSessionThread");
            }

            @Override
            public void run() {
                // An exception escaping the looper is logged instead of being thrown out of the
                // thread.
                try {
                    super.run();
                } catch (Throwable t) {
                    Logger2.error("MaSessionThread", "run failed " + t.getMessage());
                }
            }
        }

        // Encapsulates session information
        public static class SessionInfo {

            public String sessionId = "";
            public long firstActiveTime = 0;
            public long lastActiveTime = 0;
            public String title = "";
            public String url = "";
            public String category = "";

            /**
             * Reads the JSON written by toString; if it fails to parse, the JSONException is
             * swallowed and the defaults remain, giving an empty id and zero times.
             */
            public static SessionInfo load(Context context) {
                String jsonStr = AddressStore.getSession(context);
                SessionInfo sessionInfo = new SessionInfo();
                try {
                    JSONObject sessionJson = new JSONObject(jsonStr);
                    sessionInfo.sessionId = sessionJson.optString("sid", "");
                    sessionInfo.firstActiveTime = sessionJson.optLong("fat", 0);
                    sessionInfo.lastActiveTime = sessionJson.optLong("lat", 0);
                    sessionInfo.title = sessionJson.optString("t", "");
                    sessionInfo.url = sessionJson.optString("u", "");
                    sessionInfo.category = sessionJson.optString("c", "");
                } catch (JSONException ignored) {
                }
                return sessionInfo;
            }

            public void save(Context context) {
                AddressStore.setSession(context, this.toString());
            }

            public static void initialize(SessionInfo sessionInfo, String title, String url, String category, long now) {
                populate(sessionInfo, title, url, category, now);
            }

            public static String generateSessionId() {
                // Concatenates current millis with a random UUID before hashing through
                // StringUtil, so two ids made in the same millisecond still get different input.
                return StringUtil.get32MD5String(System.currentTimeMillis() + UUID.randomUUID().toString());
            }

            public static long getLastActiveTime(SessionInfo sessionInfo) {
                return sessionInfo.lastActiveTime;
            }

            public static String getSessionId(SessionInfo sessionInfo) {
                return sessionInfo.sessionId;
            }

            public String getSessionId() {
                return sessionId;
            }

            public long getFirstActiveTime() {
                return firstActiveTime;
            }

            public long getLastActiveTime() {
                return lastActiveTime;
            }

            /**
             * Static setters return the value passed in; the callers shown ignore it.
             */
            public static long setLastActiveTime(SessionInfo sessionInfo, long now) {
                sessionInfo.lastActiveTime = now;
                return now;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getCategory() {
                return category;
            }

            public static String setCategory(SessionInfo sessionInfo, String class_name) {
                sessionInfo.category = class_name;
                return class_name;
            }

            public static String setUrl(SessionInfo sessionInfo, String activityUrl) {
                sessionInfo.url = activityUrl;
                return activityUrl;
            }

            public static String setTitle(SessionInfo sessionInfo, String title) {
                sessionInfo.title = title;
                return title;
            }

            /**
             * First and last active time get the same value, so a new session's duration starts at
             * 0.
             */
            public static void populate(SessionInfo sessionInfo, String title, String url, String category, long now) {
                sessionInfo.sessionId = generateSessionId();
                sessionInfo.firstActiveTime = now;
                sessionInfo.lastActiveTime = now;
                sessionInfo.title = title;
                sessionInfo.url = url;
                sessionInfo.category = category;
            }

            @Override
            public String toString() {
                // Uses the same short keys that load reads back.
                JSONObject infoJson = new JSONObject();
                try {
                    infoJson.put("sid", sessionId);
                    infoJson.put("fat", firstActiveTime);
                    infoJson.put("lat", lastActiveTime);
                    infoJson.put("t", title);
                    infoJson.put("u", url);
                    infoJson.put("c", category);
                } catch (JSONException ignored) {
                }
                return infoJson.toString();
            }
        }
    }

    // Utility class for caching event flags
    public static class FlagCache {
        /**
         * In-memory cache per event name; after the first lookup every name maps to false.
         */
        public static Map<String, Boolean> flags = new HashMap<>();

        /**
         * The first call for a name returns the persisted first-time value, then sets it to false
         * in storage and cache, so a name first seen as true reads false on every later call.
         */
        public static boolean isFlagSet(Context context, String eventName) {
            Boolean flag = flags.get(eventName);
            if (flag == null) {
                flag = AddressStore.isFirstTimeEvent(context, eventName);
                AddressStore.setFirstTimeEvent(context, eventName, false);
                flags.put(eventName, false);
            }
            return flag;
        }
    }

    // Utility class for daily flag
    public static class DailyFlag {
        public static Integer dayValue;
        public static Boolean dayFlag;

        /**
         * Computed once per process: true if today's day of month equals the value AddressStore
         * returns, else false, and today's day is then stored. Only the day of month is compared,
         * so the 5th of one month matches the 5th of another.
         */
        public static boolean isDayFlagSet(Context context) {
            if (dayFlag == null) {
                int dayOfMonth = getDayOfMonth();
                dayValue = AddressStore.getLastSeenDay(context, dayOfMonth);
                if (dayOfMonth != dayValue) {
                    dayFlag = false;
                } else {
                    dayFlag = true;
                }
                AddressStore.setLastSeenDay(context, dayOfMonth);
            }
            return dayFlag;
        }

        public static int getDayOfMonth() {
            return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
    }

    // Utility class for timed flag
    public static class TimedFlag {
        public static Boolean firstLaunch;
        public static long startTime;

        /**
         * The first call reads and clears the stored first-launch flag, records startTime and runs
         * Bootstrap.start; later calls return the cached value without touching storage.
         */
        public static boolean initIfNeeded(Context context) {
            if (firstLaunch != null) {
                return firstLaunch;
            }
            firstLaunch = AddressStore.isFirstLaunch(context);
            startTime = System.currentTimeMillis();
            AddressStore.setFirstLaunch(context, false);
            Bootstrap.start(context);
            return firstLaunch;
        }

        public static long getElapsedSeconds(Context context) {
            initIfNeeded(context);
            // Seconds since the first initIfNeeded in this process, truncated: 125,400 ms gives
            // 125.
            return (System.currentTimeMillis() - startTime) / 1000;
        }
    }

    public static class BackgroundState {
        /**
         * Starts true. ActionHandler sets true on background and false on foreground.
         */
        public static boolean background = true;
        public static void setBackground(boolean inBackground){
            background = inBackground;
        }
        public static boolean isBackground(){
            return background;
        }
    }
}
