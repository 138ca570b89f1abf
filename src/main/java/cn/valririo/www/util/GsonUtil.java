package cn.valririo.www.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * The app's Gson (see {@link JsonUtil}) and a check of what kind of JSON a text holds.
 */
public final class GsonUtil {

    private GsonUtil() {
    }

    public static Gson getGson() {
        return JsonUtil.getGson();
    }

    public static Gson getInstance() {
        return JsonUtil.getGson();
    }

    /** 0 for a JSON object, 1 for a JSON array, -1 for anything else (plain text, a value, bad JSON). */
    public static int getJsonType(String text) {
        if (text == null) {
            return -1;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return 0;
            }
            if (e.isJsonArray()) {
                return 1;
            }
            return -1;
        } catch (RuntimeException ex) {
            return -1;
        }
    }
}
