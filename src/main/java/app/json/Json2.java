package app.json;

import cn.valririo.www.util.JsonUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Reads one array member of a JSON object as a typed list. */
public final class Json2 {

    private Json2() {
    }

    /**
     * The array under {@code key} of the JSON object {@code json} as a list of {@code itemType}.
     * Returns null when the text is blank or malformed, is not an object, or has no array under
     * the key; a null element of the array stays null in the list.
     */
    public static <T> List<T> parseList(String json, String key, Class<T> itemType) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement member = object.get(key);
            if (member == null || !member.isJsonArray()) {
                return null;
            }
            List<T> list = new ArrayList<>();
            for (JsonElement item : member.getAsJsonArray()) {
                list.add(item == null || item.isJsonNull() ? null : JsonUtil.getGson().fromJson(item, itemType));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
