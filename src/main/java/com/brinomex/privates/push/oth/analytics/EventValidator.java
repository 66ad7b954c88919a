/*
 * Checks analytics event names and their property keys against one set of rules: no reserved
 * prefix, a lowercase first letter followed only by lowercase letters, digits or underscores, and
 * at most 50 characters. validateEventName rejects a bad name outright. For a good name, it
 * rewrites the caller's property list in place through filterProperties, which drops bad keys
 * instead of rejecting. validateProperties applies the same key rules but fails on the first bad
 * key without changing anything.
 */
package com.brinomex.privates.push.oth.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventValidator {

    /**
     * Prefixes are matched with a case-sensitive startsWith. "brinomex" has no trailing
     * separator, so a key like "brinomexx" is rejected too.
     */
    public static final List<String> RESERVED_PREFIXES = new ArrayList<>();

    static {
        RESERVED_PREFIXES.add("el_");
        RESERVED_PREFIXES.add("brinomex");
        RESERVED_PREFIXES.add("metaverse");
    }

    /**
     * Returns true at the first prefix the key starts with and logs it. For example, "el_click" is
     * reserved but "elk" is not, because "el_" needs the underscore.
     */
    public static boolean hasReservedPrefix(String key) {
        for (int i = 0; i < RESERVED_PREFIXES.size(); i++) {
            String prefix = RESERVED_PREFIXES.get(i);
            if (key.startsWith(prefix)) {
                Logger2.warn("MAEventHelper", String.format("This event will not record, because event name: %s is invalid, you can't use " + prefix + " as a prefix", key));
                return true;
            }
        }
        return false;
    }

    public static boolean validateEventName(String eventName, List<JSONObject> properties) throws JSONException {
        if (eventName == null || eventName.length() == 0) {
            Logger2.warn("MAEventHelper", "This event will not record, because event name must not be null");
            return false;
        }
        if (hasReservedPrefix(eventName)) {
            return false;
        }
        // "page_view2" passes this pattern, while "2page" and "Page" fail.
        if (!eventName.matches("^[a-z][0-9a-z_]*$")) {
            Logger2.warn("MAEventHelper", String.format("This eventKey [%s] is not valid", eventName));
            return false;
        }
        // The length is checked after the pattern, so a 50-character name passes and a
        // 51-character name fails.
        if (eventName.length() > 50) {
            Logger2.warn("MAEventHelper", "This event will not record, because the value of event name must be less than 50 char");
            return false;
        }
        // Only the first JSONObject in the list is filtered. The list is then cleared and holds
        // just the filtered copy, so any further elements are lost and the caller sees the result
        // through its own list.
        if (properties != null && !properties.isEmpty()) {
            JSONObject allProps = properties.get(0);
            JSONObject extra = filterProperties(allProps);
            properties.clear();
            properties.add(extra);
        }
        return true;
    }

    public static JSONObject filterProperties(JSONObject data) throws JSONException {
        // The input is never modified. Keys are iterated over one parsed copy (temp) while
        // removals go to another, so removing a key never disturbs the iterator.
        JSONObject dataCopy = new JSONObject(data.toString());
        JSONObject temp = new JSONObject(data.toString());
        Iterator<String> iterator = temp.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = temp.get(key);
            // The checks run in order, and the first one that fails removes the key. Values that
            // are not arrays are kept whatever their type.
            if (hasReservedPrefix(key)) {
                dataCopy.remove(key);
            } else if (!key.matches("^[a-z][0-9a-z_]*$")) {
                Logger2.warn("MAEventHelper", String.format("This property [%s] is removed, the key in extra can only contain letters/numbers/underscores and start with letters!", key));
                dataCopy.remove(key);
            } else if (key.length() > 50) {
                Logger2.warn("MAEventHelper", String.format("This property [%s] is removed, the key in extra must be less than 50 char", key));
                dataCopy.remove(key);
            } else if (value instanceof JSONArray) {
                JSONArray valueJsonArray = (JSONArray) value;
                if (valueJsonArray.length() > 0) {
                    for (int i = 0; i < valueJsonArray.length(); i++) {
                        if (!(valueJsonArray.get(i) instanceof String)) {
                            Logger2.warn("MAEventHelper", String.format("This property [%s] is removed, the value in extra and in NSSet/NSArray must be String", key));
                            dataCopy.remove(key);
                            break;
                        }
                    }
                }
            }
        }
        return dataCopy;
    }

    public static boolean validateProperties(JSONObject data) {
        // A null object counts as valid.
        if (data == null) {
            return true;
        }
        Iterator<String> iterator = data.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // opt is used instead of get, so no JSONException arises here; unlike
            // filterProperties, this method declares none.
            Object value = data.opt(key);
            // Returns false on the first offending key and leaves the object untouched.
            if (hasReservedPrefix(key)) {
                return false;
            }
            if (!key.matches("^[a-z][0-9a-z_]*$")) {
                Logger2.warn("MAEventHelper", String.format("This property [%s] is removed, the key in extra can only contain letters/numbers/underscores and start with letters!", key));
                return false;
            }
            if (key.length() > 50) {
                Logger2.warn("MAEventHelper", String.format("This property [%s] is removed, the key in extra must be less than 50 char", key));
                return false;
            }
            if ((value instanceof JSONArray) && ((JSONArray) value).length() > 0) {
                JSONArray valueJsonArray = (JSONArray) value;
                for (int i = 0; i < valueJsonArray.length(); i++) {
                    if (!(valueJsonArray.opt(i) instanceof String)) {
                        Logger2.warn("MAEventHelper", String.format("This property [%s] is removed, the value in extra and in NSSet/NSArray must be String", key));
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
