/*
 * Stores JSON-like values in a HashMap and reads them with defaults or along a path of nested
 * maps. It also turns the whole tree into a JSON string by recursing through maps and collections.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A map of JSON-like values: nested maps, lists, strings and numbers.
 */
public class MRGSMap extends HashMap<Object, Object> {

    @Nullable
    public Object get(Object key, @Nullable Object defaultValue) {
        Object value = get(key);
        // A key mapped to null counts as missing, so it also yields defaultValue.
        return value != null ? value : defaultValue;
    }

    /** Walks nested maps by key; null when a step is missing or not a map. */
    @Nullable
    public Object getFromPath(@NonNull Object... path) {
        // An empty path returns this map itself; e.g. path ("a", "b") on {a: {b: 1}} gives 1, and
        // on {a: 5} gives null.
        Object value = this;
        for (Object key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    @NonNull
    public String asJsonString() {
        return toJson(this).toString();
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys become strings, so keys 1 and "1" land on one JSON key and the last one
                    // iterated wins.
                    json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (Exception ignored) {
                    // a non-finite number has no JSON form
                }
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        // Null becomes JSON null, so the key is kept; strings, numbers and other values pass
        // through unchanged.
        return value == null ? JSONObject.NULL : value;
    }
}
