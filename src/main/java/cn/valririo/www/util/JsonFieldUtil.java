package cn.valririo.www.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads one field of a JSON object given as text, without a model class.
 */
public final class JsonFieldUtil {

    private JsonFieldUtil() {
    }

    private static JsonElement field(String json, String key) {
        if (json == null || key == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject obj = root.getAsJsonObject();
            JsonElement v = obj.get(key);
            return v == null || v.isJsonNull() ? null : v;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The field as text: a string as its value, a number or boolean as written, an object or array
     * as its JSON text. Null when the text is not a JSON object or the field is missing or null.
     */
    public static String getString(String json, String key) {
        JsonElement v = field(json, key);
        if (v == null) {
            return null;
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** Like {@link #getString}, but "" instead of null, for text shown as it is. */
    public static String getField(String json, String key) {
        String s = getString(json, key);
        return s == null ? "" : s;
    }

    /** The field as a whole number ("3", 3 and 3.0 give 3); def when missing or not a number. */
    public static int getInt(String json, String key, int def) {
        JsonElement v = field(json, key);
        if (v == null || !v.isJsonPrimitive()) {
            return def;
        }
        try {
            return new java.math.BigDecimal(v.getAsString().trim()).intValue();
        } catch (RuntimeException e) {
            return def;
        }
    }
}
