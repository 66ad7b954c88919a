package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brinomex.privates.common.api.MTCommonPrivatesApi;
import com.brinomex.privates.push.api.InAppMessage;
import com.brinomex.privates.push.api.NotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message event processing helper class for handling message content,
 * cache management, and event matching logic.
 */
public class MessageEventHelper {

    // In-app messages (3003 and 4008) are kept for message event match.
    public static void onSdkEvent(Context context, Bundle bundle) {
        handleInAppClickEvent(context, bundle);
    }

    public static void onSdkCallback(Context context, Bundle bundle) {
        handleInAppClickEvent(context, bundle);
    }

    /**
     * Handle in-app click events by extracting InAppMessage from bundle and processing it.
     * Skips events whose ClickType is 3 and in-app messages that are notifications.
     *
     * @param context Application context
     * @param bundle  Bundle containing InAppMessage data
     */
    public static void handleInAppClickEvent(Context context, Bundle bundle) {
        try {
            if (bundle == null) {
                Logger2.warn("MessageEventHelper", "handleInAppClickEvent: bundle is null");
                return;
            }
            // getInt returns 0 when "ClickType" is absent, so a missing value is treated as a
            // click.
            int clickActionType = bundle.getInt("ClickType");
            if (clickActionType == 3) {
                Logger2.warn("MessageEventHelper", "handleInAppClickEvent: not click action, return");
                return;
            }
            // The class loader must be set before getParcelable. Without it, the Bundle may fail
            // to find InAppMessage while unparcelling.
            bundle.setClassLoader(InAppMessage.class.getClassLoader());
            InAppMessage inAppMessage = bundle.getParcelable("message");
            if (inAppMessage == null) {
                Logger2.warn("MessageEventHelper", "handleInAppClickEvent: inAppMessage is null");
                return;
            }
            if (inAppMessage.isNotification()) {
                Logger2.debug("MessageEventHelper", "handleInAppClickEvent: is Notification, skip processing");
                return;
            }
            Logger2.debug("MessageEventHelper", "handleInAppClickEvent: processing inapp click event");
            String msgId = inAppMessage.getMessageId();
            String targetEvent = inAppMessage.getTargetEvent();
            String appKey = inAppMessage.getAppkey();
            // In-app messages are cached with msgtype "2" and platform "0". These strings come
            // back unchanged in match results.
            processMessageContent(context, msgId, "2", "0", targetEvent, appKey);
        } catch (Exception e) {
            Logger2.error("MessageEventHelper", "handleInAppClickEvent: error: " + e.getMessage());
        }
    }

    /**
     * Handle event match for notification events by extracting NotificationMessage from bundle
     * and processing it as notification message content.
     *
     * @param context Application context
     * @param bundle  Bundle containing NotificationMessage data
     */
    public static void handleEventMatchNotification(Context context, Bundle bundle) {
        try {
            if (bundle == null) {
                Logger2.warn("MessageEventHelper", "handleEventMatchNotification: bundle is null");
                return;
            }
            // Set before getParcelable so NotificationMessage can be unparcelled.
            bundle.setClassLoader(NotificationMessage.class.getClassLoader());
            NotificationMessage notificationMessage = bundle.getParcelable("message");
            if (notificationMessage == null) {
                return;
            }
            String msgId = notificationMessage.getMessageId();
            String targetEvent = notificationMessage.getTargetEvent();
            byte platform = notificationMessage.getPlatform();
            String appKey = notificationMessage.getAppkey();
            // Notifications use msgtype "1". The byte platform is passed as its decimal string, so
            // 3 becomes "3".
            processMessageContent(context, msgId, "1", String.valueOf(platform), targetEvent, appKey);
        } catch (Exception e) {
            Logger2.error("MessageEventHelper", "handleEventMatchNotification: error: " + e.getMessage());
        }
    }

    /**
     * Check if an event matches any cached message events and notify the main process if matches are found.
     * Performs appkey validation, cache cleanup, and event matching before notifying.
     *
     * @param context   Application context
     * @param eventName Name of the event to check for matches
     */
    public static void checkEventMatchAndNotify(Context context, String eventName) {
        // Any exception is logged here and not rethrown to the caller.
        try {
            // The appkey check and expiry cleanup run before matching, so expired or stale entries
            // cannot match. checkEventMatch repeats both.
            MessageEventCache.getInstance(context).checkAppKeyChange();
            MessageEventCache.getInstance(context).cleanExpiredEvents();
            List<EventMatchResult> matchResults = checkEventMatch(context, eventName);
            // checkEventMatch never returns null. With no matches, nothing is sent to the main
            // process.
            if (matchResults.isEmpty()) {
                Logger2.debug("MessageEventHelper", "checkEventMatchAndNotify: no match found for event: " + eventName);
                return;
            }
            Logger2.debug("MessageEventHelper", "checkEventMatchAndNotify: found " + matchResults.size() + " matches for event: " + eventName);
            notifyEventMatch(context, matchResults);
        } catch (Exception e) {
            Logger2.error("MessageEventHelper", "checkEventMatchAndNotify: error: " + e.getMessage());
        }
    }

    /**
     * Process and cache message content for both in-app and notification messages.
     * Validates input parameters and caches the message event with current timestamp.
     *
     * @param context     Application context
     * @param msgid       Message ID
     * @param msgtype     Message type (1 for notification, 2 for inapp)
     * @param platform    Platform identifier
     * @param targetEvent Target event name to monitor
     * @param appkey      Application key
     */
    public static void processMessageContent(Context context, String msgid, String msgtype, String platform, String targetEvent, String appkey) {
        // Messages without an id or a targetEvent are never cached, so they can never match.
        if (TextUtils.isEmpty(msgid)) {
            Logger2.warn("MessageEventHelper", "processMessageContent: msgid is empty");
            return;
        }
        if (TextUtils.isEmpty(targetEvent)) {
            Logger2.warn("MessageEventHelper", "processMessageContent: targetEvent is empty for msgid: " + msgid);
            return;
        }
        // Order matters: appkey check, then expiry, then the 1000-entry size cleanup. All three
        // run before the insert, so this call cannot evict the entry being added.
        MessageEventCache.getInstance(context).checkAppKeyChange();
        MessageEventCache.getInstance(context).cleanExpiredEvents();
        MessageEventCache.getInstance(context).cleanupIfExceedsLimit(1000);
        // Cache time in milliseconds. This is the time the expiry cleanup uses, not the match
        // time.
        long timestamp = System.currentTimeMillis();
        MessageEventCache.getInstance(context).cacheEvent(msgid, msgtype, platform, targetEvent, timestamp, appkey);
        Logger2.debug("MessageEventHelper", "processMessageContent: cached message event for msgid: " + msgid + ", msgtype: " + msgtype + ", platform: " + platform + ", targetEvent: " + targetEvent + ", timestamp: " + timestamp + ", appkey: " + appkey);
    }

    /**
     * Check if an event matches any cached message events and return the matching results.
     * For each match found, removes the cached event to prevent duplicate matches.
     *
     * @param context   Application context
     * @param eventName Name of the event to check for matches
     * @return List of EventMatchResult containing match information
     */
    public static List<EventMatchResult> checkEventMatch(Context context, String eventName) {
        // A null or empty name returns a new empty list, not null.
        if (TextUtils.isEmpty(eventName)) {
            Logger2.warn("MessageEventHelper", "checkEventMatch: eventName is empty");
            return new ArrayList<>();
        }
        MessageEventCache.getInstance(context).checkAppKeyChange();
        MessageEventCache.getInstance(context).cleanExpiredEvents();
        List<EventMatchResult> matchResults = new ArrayList<>();
        try {
            for (MessageEventCache.CachedMessageEvent event : MessageEventCache.getInstance(context).getAllEvents()) {
                if (!TextUtils.isEmpty(event.targetEvent)) {
                    try {
                        // targetEvent must be a JSON array string such as ["purchase","login"].
                        // Anything else throws JSONException, which is logged; that entry is
                        // skipped but stays cached.
                        JSONArray jsonArray = new JSONArray(event.targetEvent);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String targetEventName = jsonArray.optString(i);
                            // Exact, case-sensitive comparison with each array entry.
                            if (eventName.equals(targetEventName)) {
                                EventMatchResult result = new EventMatchResult();
                                result.setMsgid(event.msgId);
                                result.setEventName(eventName);
                                // Records the match time, not the time the message was cached.
                                result.setTimestamp(System.currentTimeMillis());
                                result.setPlatform(event.platform);
                                result.setMsgtype(event.msgType);
                                result.setAppkey(event.appKey);
                                matchResults.add(result);
                                // The entry is removed so each cached message matches at most
                                // once. The break skips its remaining targets.
                                MessageEventCache.getInstance(context).removeEvent(event.msgId);
                                Logger2.debug("MessageEventHelper", "checkEventMatch: found match for event: " + eventName + ", msgid: " + result.getMsgid() + ", platform: " + result.getPlatform() + ", msgtype: " + result.getMsgtype() + ", appkey: " + result.getAppkey() + ", removed from cache");
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        Logger2.warn("MessageEventHelper", "checkEventMatch: failed to parse targetEvent JSON for msgid: " + event.msgId + ", error: " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("MessageEventHelper", "checkEventMatch: error: " + e.getMessage());
        }
        return matchResults;
    }

    /**
     * Build the match payload and send it to the main process.
     *
     * @param context      Application context
     * @param matchResults List of EventMatchResult objects to include in the event
     */
    public static void notifyEventMatch(Context context, List<EventMatchResult> matchResults) {
        try {
            JSONArray matchResultsArray = new JSONArray();
            for (EventMatchResult result : matchResults) {
                JSONObject resultJson = new JSONObject();
                resultJson.put("msgid", result.getMsgid());
                resultJson.put("event_name", result.getEventName());
                // Converts milliseconds to whole seconds, so 1234567 becomes 1234.
                resultJson.put("timestamp", result.getTimestamp() / 1000L);
                resultJson.put("platform", result.getPlatform());
                resultJson.put("msgtype", result.getMsgtype());
                resultJson.put("appkey", result.getAppkey());
                matchResultsArray.put(resultJson);
            }
            JSONObject data = new JSONObject();
            data.put("match_results", matchResultsArray);
            Bundle bundle = new Bundle();
            // The main process receives one string of the form {"match_results":[{...}]}.
            bundle.putString("event_match_data", data.toString());
            MTCommonPrivatesApi.sendMessageToMainProcess(context, 3304, bundle);
            Logger2.debug("MessageEventHelper", "notifyEventMatch: sent notifications for " + matchResults.size() + " matches");
        } catch (Exception e) {
            Logger2.error("MessageEventHelper", "notifyEventMatch: error: " + e.getMessage());
        }
    }

    /**
     * A data class representing the result of an event matching operation.
     * Contains information about the matched message event and the triggering event.
     */
    public static class EventMatchResult {

        /**
         * Message ID of the matched message event
         */
        public String msgid;

        /**
         * Name of the event that triggered the match
         */
        public String eventName;

        /**
         * Timestamp when the match occurred (milliseconds)
         */
        public long timestamp;

        /**
         * Platform identifier associated with the message
         */
        public String platform;

        /**
         * Message type (1 for notification, 2 for inapp)
         */
        public String msgtype;

        /**
         * Application key associated with the message
         */
        public String appkey;

        // Getters and setters

        /**
         * Get the message ID.
         *
         * @return Message ID string
         */
        public String getMsgid() {
            return msgid;
        }

        /**
         * Set the message ID.
         *
         * @param msgid Message ID string to set
         */
        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        /**
         * Get the event name that triggered the match.
         *
         * @return Event name string
         */
        public String getEventName() {
            return eventName;
        }

        /**
         * Set the event name that triggered the match.
         *
         * @param eventName Event name string to set
         */
        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Get the timestamp when the event match occurred.
         *
         * @return Timestamp in milliseconds
         */
        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Set the timestamp of the event match.
         *
         * @param timestamp Timestamp in milliseconds to set
         */
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Get the platform identifier.
         *
         * @return Platform identifier string
         */
        public String getPlatform() {
            return platform;
        }

        /**
         * Set the platform identifier.
         *
         * @param platform Platform identifier string to set
         */
        public void setPlatform(String platform) {
            this.platform = platform;
        }

        /**
         * Get the message type.
         *
         * @return Message type string (1 for notification, 2 for inapp)
         */
        public String getMsgtype() {
            return msgtype;
        }

        /**
         * Set the message type.
         *
         * @param msgtype Message type string to set
         */
        public void setMsgtype(String msgtype) {
            this.msgtype = msgtype;
        }

        /**
         * Get the application key.
         *
         * @return Application key string
         */
        public String getAppkey() {
            return appkey;
        }

        /**
         * Set the application key.
         *
         * @param appkey Application key string to set
         */
        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        @Override
        public String toString() {
            return "EventMatchResult{" + "msgid='" + msgid + '\'' + ", eventName='" + eventName + '\'' + ", timestamp=" + timestamp + ", platform='" + platform + '\'' + ", msgtype='" + msgtype + '\'' + ", appkey='" + appkey + '\'' + '}';
        }
    }
}
