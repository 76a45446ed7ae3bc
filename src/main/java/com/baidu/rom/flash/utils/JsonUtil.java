/*
 * Lenient JSON helpers that turn lookup and parse failures into default values instead of
 * exceptions.
 */
package com.baidu.rom.flash.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Returns "" when the key is missing, the object is null, or getString throws for any other
     * reason.
     */
    public static String optString(JSONObject json, String name) {
        String value = "";

        try {
            value = json.getString(name);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * True only if the text parses as a JSON object; null, malformed text or a top-level array
     * gives false.
     */
    public static boolean isValidJson(String json) {
        boolean result = false;

        try {
            // Strip a leading byte order mark
            if (json!= null && json.startsWith("\uFEFF")) {
                json = json.substring(1);
            }
            new JSONObject(json);
            result = true;
        } catch (JSONException e) {
            if (e != null) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        
        return result;
    }

    /**
     * Returns null rather than throwing when the object is null, the key is absent or its value is
     * not an array.
     */
    public static JSONArray optJSONArray(JSONObject json, String name) {
        JSONArray value = null;

        try {
            value = json.getJSONArray(name);
        } catch (Exception e) {
        }

        return value;
    }
}
