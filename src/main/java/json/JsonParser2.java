package json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.JsonUtil;

/**
 * Reads one field out of a JSON text (typically an answer's raw body) into a model class, with the
 * app's Gson (its date format). A field is looked up at the top level first, then inside the
 * answer's "result" or "data" object. Missing fields, JSON null and text that does not parse give
 * null (an empty list for {@link #parseList}).
 */
public final class JsonParser2 {

    private JsonParser2() {
    }

    private static Gson gson() {
        return JsonUtil.getGson();
    }

    /** The whole text as one object of the given class; null when it does not parse. */
    public static <T> T parse(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson().fromJson(json, type);
        } catch (JsonSyntaxException | IllegalStateException e) {
            return null;
        }
    }

    /** The named field as one object of the given class. */
    public static <T> T parse(String json, String field, Class<T> type) {
        JsonElement element = find(json, field);
        if (element == null) {
            return null;
        }
        try {
            return gson().fromJson(element, type);
        } catch (JsonSyntaxException | IllegalStateException e) {
            return null;
        }
    }

    public static <T> T parseField(String json, String field, Class<T> type) {
        return parse(json, field, type);
    }

    public static <T> T parseObject(String json, String field, Class<T> type) {
        return parse(json, field, type);
    }

    /** The named field, a JSON array, as a list of the given class; a single object gives a list of one. */
    public static <T> List<T> parseList(String json, String field, Class<T> type) {
        List<T> list = new ArrayList<>();
        JsonElement element = find(json, field);
        if (element == null) {
            return list;
        }
        try {
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    list.add(item.isJsonNull() ? null : gson().fromJson(item, type));
                }
            } else {
                list.add(gson().fromJson(element, type));
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            list.clear();
        }
        return list;
    }

    private static JsonElement find(String json, String field) {
        if (json == null || json.isEmpty() || field == null) {
            return null;
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (JsonSyntaxException e) {
            return null;
        }
        if (!root.isJsonObject()) {
            return null;
        }
        JsonObject object = root.getAsJsonObject();
        JsonElement found = field(object, field);
        if (found != null) {
            return found;
        }
        for (String wrapper : new String[]{"result", "data"}) {
            JsonElement inner = object.get(wrapper);
            if (inner != null && inner.isJsonObject()) {
                found = field(inner.getAsJsonObject(), field);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonElement field(JsonObject object, String field) {
        JsonElement element = object.get(field);
        return element == null || element.isJsonNull() ? null : element;
    }
}
