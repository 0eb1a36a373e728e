/*
 * Turns JSON object text into a nested MRGSMap. Objects become MRGSMap, arrays become lists, JSON
 * null becomes Java null, and other values pass through as org.json parsed them. A parse failure
 * yields null instead of an exception.
 */
package games.my.mrgs.utils;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON to {@link MRGSMap}.
 */
public final class MRGSJson {

    private MRGSJson() {
    }

    /** The map of a JSON object text, or null when the text is no JSON object. */
    @Nullable
    public static MRGSMap mapWithString(@Nullable String json) {
        try {
            return json == null ? null : (MRGSMap) fromJson(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            MRGSMap map = new MRGSMap();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(json.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL is the marker org.json keeps for an explicit null; mapping it to null
        // lets map users test values with a plain null check.
        return value == JSONObject.NULL ? null : value;
    }
}
