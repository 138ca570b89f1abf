package cn.valririo.www.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one Gson setup: dates as "yyyy-MM-dd HH:mm:ss" (the server's format), special
 * floating point values allowed, HTML characters not escaped (receipt text keeps its '&lt;', '=').
 * The shared instance is thread-safe.
 */
public final class JsonUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Gson GSON = getGsonBuilder().create();

    private JsonUtil() {
    }

    /** A new builder with the app's settings, for callers that add their own type adapters. */
    public static GsonBuilder getGsonBuilder() {
        return new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .serializeSpecialFloatingPointValues()
                .disableHtmlEscaping();
    }

    /** A new Gson with the app's settings. */
    public static Gson createGson() {
        return getGsonBuilder().create();
    }

    /** The shared Gson. */
    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }

    public static Gson gson() {
        return GSON;
    }

    /** JSON text of o; null gives "null". */
    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static String toJsonString(Object o) {
        return GSON.toJson(o);
    }

    /** Parses json as type; throws JsonParseException on malformed text; null text gives null. */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJsonAs(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * A JSON array as a list of itemType. Null, blank or malformed text, or text that is not an
     * array, gives an empty list.
     */
    public static <T> List<T> parseList(String json, Class<T> itemType) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        try {
            Type listType = TypeToken.getParameterized(List.class, itemType).getType();
            List<T> list = GSON.fromJson(json, listType);
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Reads and writes one class with the app's plain Gson settings. On reading it also accepts the
     * object written as a JSON string (a double-encoded object, as some server fields are), and
     * an empty string as null.
     */
    public static class GsonTypeAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {
        private final Class<T> type;
        private final Gson plain = createGson();

        public GsonTypeAdapter(Class<T> type) {
            this.type = type;
        }

        @Override
        public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
            return plain.toJsonTree(src, type);
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
                String text = json.getAsString();
                if (text.trim().isEmpty()) {
                    return null;
                }
                return plain.fromJson(JsonParser.parseString(text), type);
            }
            return plain.fromJson(json, type);
        }
    }
}
