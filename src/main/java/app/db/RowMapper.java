package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps table rows to model objects and back through their field names: a column fills the model
 * field of the same name (the server's sync rows use the same names), and a model's fields fill
 * the columns of the same name. Columns holding JSON text fill object or list fields.
 */
final class RowMapper {
    private RowMapper() {
    }

    /** Reads SQLite's 0/1 (and "true"/"false") into boolean fields. */
    private static final TypeAdapter<Boolean> LENIENT_BOOLEAN = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BOOLEAN) {
                return in.nextBoolean();
            }
            String s = in.nextString();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
    };

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, LENIENT_BOOLEAN)
            .registerTypeAdapter(boolean.class, LENIENT_BOOLEAN)
            .create();

    /** The current row as a JSON object, column name to value; JSON text is parsed when parseJson. */
    static JsonObject rowToJson(Cursor c, boolean parseJson) {
        JsonObject o = new JsonObject();
        String[] names = c.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            switch (c.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    o.add(name, new JsonPrimitive(c.getLong(i)));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    o.add(name, new JsonPrimitive(new java.math.BigDecimal(c.getString(i))));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    break;
                default:
                    String s = c.getString(i);
                    JsonElement e = null;
                    if (parseJson && s != null && (s.startsWith("{") || s.startsWith("["))) {
                        try {
                            e = JsonParser.parseString(s);
                        } catch (RuntimeException ignored) {
                            e = null;
                        }
                    }
                    o.add(name, e != null ? e : new JsonPrimitive(s));
            }
        }
        return o;
    }

    /** The current row as a T (fields named as the columns). */
    static <T> T read(Cursor c, Class<T> type) {
        try {
            return GSON.fromJson(rowToJson(c, true), type);
        } catch (RuntimeException e) {
            // a text column that looked like JSON but fills a text field
            return GSON.fromJson(rowToJson(c, false), type);
        }
    }

    /** Every row from the cursor's current position on, as T; closes the cursor. */
    static <T> List<T> readAll(Cursor c, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                list.add(read(c, type));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The model's fields that are columns of table, as values to write (objects and lists as JSON text). */
    static ContentValues toValues(Object model, String[] columns) {
        ContentValues values = new ContentValues();
        JsonObject o = GSON.toJsonTree(model).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            String column = find(columns, e.getKey());
            if (column == null || "id".equals(column)) {
                continue;
            }
            JsonElement v = e.getValue();
            if (v == null || v.isJsonNull()) {
                values.putNull(column);
            } else if (v.isJsonPrimitive()) {
                JsonPrimitive p = v.getAsJsonPrimitive();
                if (p.isBoolean()) {
                    values.put(column, p.getAsBoolean() ? 1 : 0);
                } else if (p.isNumber()) {
                    BigDecimal n = p.getAsBigDecimal();
                    if (n.signum() == 0 || n.stripTrailingZeros().scale() <= 0) {
                        values.put(column, n.longValue());
                    } else {
                        values.put(column, n.toPlainString());
                    }
                } else {
                    values.put(column, p.getAsString());
                }
            } else {
                values.put(column, v.toString());
            }
        }
        return values;
    }

    private static String find(String[] columns, String name) {
        for (String c : columns) {
            if (c.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Writes model into table: replaces the row with the model's uid, or adds one. A field of the
     * model that the table has no column for gets one first (the plain tables grow with the model).
     * Returns the row id.
     */
    static long save(SQLiteDatabase db, String table, Object model) {
        return save(db, table, model, new String[]{"uid"});
    }

    /** As save, with the row to replace found by keyColumns (a null key value matches NULL). */
    static long save(SQLiteDatabase db, String table, Object model, String[] keyColumns) {
        String[] columns = DbHelper.getColumns(table);
        JsonObject o = GSON.toJsonTree(model).getAsJsonObject();
        for (String key : o.keySet()) {
            JsonElement v = o.get(key);
            if (find(columns, key) == null && !v.isJsonNull()) {
                boolean numeric = v.isJsonPrimitive() && (v.getAsJsonPrimitive().isNumber() || v.getAsJsonPrimitive().isBoolean());
                db.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + key + "` " + (numeric ? "NUMERIC" : "TEXT"));
            }
        }
        ContentValues values = toValues(model, DbHelper.getColumns(table));
        if (values.size() == 0) {
            return -1;
        }
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String key : keyColumns) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            Object v = values.get(key);
            if (v == null) {
                where.append(key).append(" IS NULL");
            } else {
                where.append(key).append("=?");
                args.add(String.valueOf(v));
            }
        }
        // with no value for any key column, the row is only added
        if (!args.isEmpty()) {
            db.delete(table, where.toString(), args.toArray(new String[0]));
        }
        return db.insert(table, null, values);
    }
}
