/*
 * Parses JSON text into a Java map. parse reports the JSON library's errors as PlistException, and
 * toMap walks each object and recurses into nested ones.
 */
package com.nhn.plist;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a settings file's JSON text into a dictionary: nested objects become maps, and every
 * other value keeps its JSON value.
 */
public final class JsonParser {

    public static Map<String, Object> parse(String text) throws PlistException {
        try {
            return toMap(new JSONObject(text));
        } catch (JSONException e) {
            throw new PlistException("invalid settings", e);
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Only nested objects are converted: arrays stay JSONArray and a JSON null stays
            // JSONObject.NULL. JSONObject keys are unique, so put never overwrites an earlier
            // entry.
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
