/*
 * Validates each JSON payload of the product sync flow: notification id lists, notification rows
 * whose content embeds a rule, rule objects, per-table query responses, refreshed tokens and error
 * replies. Responses first pass unwrapEnvelope, which needs a success status and exactly one
 * payload field. Ids and uids go through parseLongValue, which accepts only plain positive digit
 * strings. Every check funnels through require, so any violation becomes an
 * IllegalArgumentException with no partial result; only isIgnorableError turns failures into a
 * plain false.
 */
package app.productsync;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ProductSyncParser {
    /**
     * refreshToken is null when the response omits it, sends JSON null or sends a blank string.
     */
    static final class TokenResult {
        final String accessToken;
        final String refreshToken;

        TokenResult(String accessToken, String refreshToken) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }
    }

    /**
     * Holds copies made by copyUnmodifiable; when built by parseSyncRule the uids and lowercased
     * tables are deduplicated in first-seen order.
     */
    public static final class SyncRule {
        public final long accountId;
        public final List<Long> uids;
        public final List<String> tables;

        public SyncRule(long accountId, List<Long> uids, List<String> tables) {
            this.accountId = accountId;
            this.uids = copyUnmodifiable(uids);
            this.tables = copyUnmodifiable(tables);
        }
    }

    /**
     * Copies the field set and each row; rows are keyed by lowercased field names in response
     * column order and may hold null values.
     */
    public static final class EntityResult {
        public final String entityName;
        public final String entityClass;
        public final Set<String> fields;
        public final List<Map<String, String>> rows;

        public EntityResult(String entityName, String entityClass,
                            Set<String> fields, List<Map<String, String>> rows) {
            this.entityName = entityName;
            this.entityClass = entityClass;
            this.fields = Collections.unmodifiableSet(new LinkedHashSet<>(fields));
            List<Map<String, String>> rowCopies = new ArrayList<>(rows.size());
            for (Map<String, String> row : rows) {
                rowCopies.add(Collections.unmodifiableMap(new LinkedHashMap<>(row)));
            }
            this.rows = Collections.unmodifiableList(rowCopies);
        }
    }

    public static final class SyncResult {
        public final SyncRule rule;
        public final List<EntityResult> entities;

        public SyncResult(SyncRule rule, List<EntityResult> entities) {
            this.rule = rule;
            this.entities = copyUnmodifiable(entities);
        }
    }

    /**
     * Splitting with limit -1 keeps empty pieces, so "1,2," or "1,,2" fails instead of skipping a
     * gap. Each id is normalised through Long.toString and duplicates collapse, so "007, 7" yields
     * just ["7"]; zero is rejected.
     */
    public static List<String> parseNotificationIds(String notificationIds) {
        require(notificationIds != null && !notificationIds.trim().isEmpty(),
                "Missing notification IDs");
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (String id : notificationIds.split(",", -1)) {
            ids.add(Long.toString(parseLongValue(id.trim(), false, "notification id")));
        }
        return copyUnmodifiable(new ArrayList<>(ids));
    }

    /**
     * Checks one batch response: every row id must be requested and seen once, messageType must be
     * 10000, and a present toUserId must be 0 or the account (JSON null there fails). Each
     * messageContent string is parsed as a rule. The list follows requestedIds order, not response
     * order: requested [5, 3] with rows 3 then 5 gives [rule 5, rule 3].
     */
    public static List<SyncRule> fetchNotifications(String responseJson,
                                                    List<String> requestedIds,
                                                    long accountId) {
        require(requestedIds != null && !requestedIds.isEmpty(),
                "Missing requested notification IDs");
        LinkedHashSet<String> requested = new LinkedHashSet<>();
        for (String id : requestedIds) {
            require(requested.add(Long.toString(parseLongValue(id, false, "notification id"))),
                    "Duplicate requested notification ID");
        }
        JsonArray rows = requireArray(unwrapEnvelope(parseJsonObject(responseJson)),
                "notification results");
        // An empty result array fails at once, since at least one id was requested.
        if (rows.size() == 0) {
            throw new IllegalArgumentException("Missing requested notification data");
        }
        Map<String, SyncRule> rulesById = new LinkedHashMap<>();
        for (JsonElement element : rows) {
            JsonObject row = requireObject(element, "notification row");
            String id = Long.toString(parseLongField(row.get("id"), false, "notification id"));
            require(requested.contains(id) && !rulesById.containsKey(id),
                    "Unexpected or duplicate notification ID");
            require(parseLongField(row.get("messageType"), false, "messageType") == 10000,
                    "Unexpected notification message type");
            if (row.has("toUserId")) {
                long userId = parseLongField(row.get("toUserId"), true, "toUserId");
                require(userId == 0 || userId == accountId, "Notification account mismatch");
            }
            rulesById.put(id, parseSyncRule(requireString(row.get("messageContent"),
                    "messageContent"), accountId));
        }
        // Catches partial replies: requested {3, 5} with only a row for 3 fails here.
        require(rulesById.keySet().equals(requested), "Missing requested notification data");
        List<SyncRule> ordered = new ArrayList<>(requested.size());
        for (String id : requested) {
            ordered.add(rulesById.get(id));
        }
        return copyUnmodifiable(ordered);
    }

    /**
     * The catch also traps the IllegalArgumentException from requireObject, so a non-object root
     * and a syntax error both report the same generic message.
     */
    private static JsonObject parseJsonObject(String text) {
        require(text != null, "Missing JSON");
        try {
            return requireObject(new JsonParser().parse(text), "JSON root");
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid product-sync JSON");
        }
    }

    /**
     * True only for status "error" with errorCode 1028 or 1032; malformed or unparsable text
     * returns false instead of throwing.
     */
    static boolean isIgnorableError(String text) {
        try {
            JsonObject root = parseJsonObject(text);
            if (!"error".equals(requireString(root.get("status"), "status"))) {
                return false;
            }
            long code = parseLongField(root.get("errorCode"), false, "errorCode");
            return code == 1028L || code == 1032L;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * userId and deviceNumber are checked only when present and not JSON null, and the device
     * check is skipped when deviceId is null or empty; a userId of 0 is accepted like a matching
     * account.
     */
    static TokenResult parseRefreshedToken(String responseJson, long accountId, String deviceId) {
        JsonObject token = requireObject(unwrapEnvelope(parseJsonObject(responseJson)),
                "refreshed token");
        String accessToken = requireString(token.get("accessToken"), "accessToken");
        require(!accessToken.trim().isEmpty(), "Missing refreshed access token");
        if (token.has("userId") && !token.get("userId").isJsonNull()) {
            long userId = parseLongField(token.get("userId"), true, "userId");
            require(userId == 0 || userId == accountId, "Refreshed token account mismatch");
        }
        if (deviceId != null && !deviceId.isEmpty()
                && token.has("deviceNumber") && !token.get("deviceNumber").isJsonNull()) {
            require(deviceId.equals(requireString(token.get("deviceNumber"), "deviceNumber")),
                    "Refreshed token device mismatch");
        }
        String refreshToken = token.has("refreshToken") && !token.get("refreshToken").isJsonNull()
                ? requireString(token.get("refreshToken"), "refreshToken") : null;
        if (refreshToken != null && refreshToken.trim().isEmpty()) {
            refreshToken = null;
        }
        return new TokenResult(accessToken, refreshToken);
    }

    /**
     * Each entity's class name is mapped back to a table name that must be requested and unseen.
     * Its field names are lowercased and must be unique, and each row's values are paired with
     * them by position, so fields ["UID","Name"] and values [12,"x"] give {uid="12", name="x"}.
     * Every requested table must appear, even with zero rows.
     */
    public static SyncResult parseSyncResponse(String responseJson, SyncRule rule) {
        require(rule != null, "Missing rule");
        JsonObject payload = requireObject(unwrapEnvelope(parseJsonObject(responseJson)),
                "response payload");
        JsonArray entities = requireArray(payload.get("syncDefinitionItemExecuteResults"),
                "entities");
        Set<String> requestedTables = new LinkedHashSet<>(rule.tables);
        Set<String> seenTables = new LinkedHashSet<>();
        // Uids come from the rule slice, so rows for products outside this slice fail even if the
        // full rule asked for them.
        Set<Long> requestedUids = new LinkedHashSet<>(rule.uids);
        List<EntityResult> results = new ArrayList<>();

        for (JsonElement entityElement : entities) {
            JsonObject entity = requireObject(entityElement, "entity");
            String entityName = toEntityName(requireString(entity.get("entityName"), "entityName"));
            require(entityName != null && requestedTables.contains(entityName),
                    "Unexpected response entity");
            require(seenTables.add(entityName), "Duplicate response entity");
            JsonObject select = requireObject(entity.get("result"), "select result");
            JsonArray fieldDefs = requireArray(select.get("fields"), "fields");
            JsonArray rowValues = requireArray(select.get("rowResults"), "rowResults");
            Set<String> fields = new LinkedHashSet<>();
            for (JsonElement fieldElement : fieldDefs) {
                JsonObject field = requireObject(fieldElement, "field");
                String name = requireString(field.get("name"), "field name")
                        .toLowerCase(Locale.ROOT);
                require(!name.isEmpty() && fields.add(name), "Empty or duplicate field");
            }
            validateFields(entityName, fields);
            List<String> fieldList = new ArrayList<>(fields);
            List<Map<String, String>> rows = new ArrayList<>();
            // Row identities are unique only within one entity; the set is rebuilt for each
            // entity.
            Set<Long> rowIds = new LinkedHashSet<>();
            for (JsonElement rowElement : rowValues) {
                JsonObject row = requireObject(rowElement, "row");
                JsonArray values = requireArray(row.get("values"), "values");
                require(values.size() == fieldList.size(), "Response row width mismatch");
                Map<String, String> map = new LinkedHashMap<>();
                for (int index = 0; index < values.size(); index++) {
                    JsonElement value = values.get(index);
                    require(value.isJsonNull() || value.isJsonPrimitive(),
                            "Non-scalar response value");
                    // getAsString gives a JSON number's text form; JSON null stays a Java null,
                    // which LinkedHashMap allows.
                    map.put(fieldList.get(index), value.isJsonNull() ? null : value.getAsString());
                }
                validateRow(entityName, map, rule.accountId, requestedUids, rowIds);
                normalizeDecimals(entityName, map);
                rows.add(map);
            }
            results.add(new EntityResult(entityName, entityClassName(entityName), fields, rows));
        }
        require(seenTables.equals(requestedTables), "Missing requested response entity");
        return new SyncResult(rule, results);
    }

    /**
     * userId must equal accountId exactly (zero is rejected) and businessType must be 1001. Uids
     * are deduplicated; table names are lowercased, checked non-empty, then filtered to the three
     * known ones, so ["Product","foo","PRODUCT"] becomes ["product"], and a list of only unknown
     * tables leaves tables empty.
     */
    public static SyncRule parseSyncRule(String content, long accountId) {
        JsonObject object = parseJsonObject(content);
        long userId = parseLongField(object.get("userId"), false, "userId");
        require(userId == accountId, "Rule account mismatch");
        require(parseLongField(object.get("businessType"), false, "businessType") == 1001L,
                "Unsupported product business type");
        JsonArray uids = requireArray(object.get("uids"), "uids");
        require(uids.size() > 0, "Missing product UIDs");
        Set<Long> seenUids = new LinkedHashSet<>();
        for (JsonElement element : uids) {
            seenUids.add(parseLongField(element, false, "uid"));
        }
        JsonArray tables = requireArray(object.get("tables"), "tables");
        require(tables.size() > 0, "Missing requested tables");
        Set<String> seenTables = new LinkedHashSet<>();
        for (JsonElement element : tables) {
            String table = requireString(element, "table").toLowerCase(Locale.ROOT);
            require(!table.isEmpty(), "Empty table name");
            // Unknown tables are silently skipped.
            if (entityClassName(table) != null) {
                seenTables.add(table);
            }
        }
        return new SyncRule(userId, new ArrayList<>(seenUids), new ArrayList<>(seenTables));
    }

    /**
     * product needs only uid; the other two tables need userid and productuid, and
     * productcustomerprice also needs its own uid, categoryuid, customeruid and price, the columns
     * validateRow and normalizeDecimals read.
     */
    private static void validateFields(String entityName, Set<String> fields) {
        if ("product".equals(entityName)) {
            require(fields.contains("uid"), "Missing product identity field");
            return;
        }
        require(fields.contains("userid") && fields.contains("productuid"),
                "Missing associated identity fields");
        if ("productcustomerprice".equals(entityName)) {
            require(fields.contains("uid") && fields.contains("categoryuid")
                            && fields.contains("customeruid") && fields.contains("price"),
                    "Missing customer-price identity or price field");
        }
    }

    private static JsonObject requireObject(JsonElement element, String field) {
        require(element != null && element.isJsonObject(), "Invalid " + field);
        return element.getAsJsonObject();
    }

    private static JsonArray requireArray(JsonElement element, String field) {
        require(element != null && element.isJsonArray(), "Invalid " + field);
        return element.getAsJsonArray();
    }

    private static String requireString(JsonElement element, String field) {
        require(element != null && element.isJsonPrimitive()
                        && element.getAsJsonPrimitive().isString(),
                "Invalid " + field);
        return element.getAsString();
    }

    /**
     * Accepts JSON numbers or strings; a number written as 12.0 or 1e3 fails because its text
     * holds a non-digit.
     */
    private static long parseLongField(JsonElement element, boolean allowZero, String field) {
        require(element != null && element.isJsonPrimitive()
                        && !element.getAsJsonPrimitive().isBoolean(),
                "Invalid " + field);
        return parseLongValue(element.getAsString(), allowZero, field);
    }

    /**
     * The digit scan runs before parseLong, so "+5", "-5" and " 5" fail even though parseLong
     * could take some of them. A 20-digit value passes the scan but overflows, and that
     * NumberFormatException becomes the same message. "0" passes only when allowZero is set;
     * leading zeros are fine.
     */
    private static long parseLongValue(String raw, boolean allowZero, String field) {
        require(raw != null && !raw.isEmpty(), "Invalid " + field);
        // Digits only: rejects signs, whitespace and decimal points.
        for (int index = 0; index < raw.length(); index++) {
            char character = raw.charAt(index);
            require(character >= '0' && character <= '9', "Invalid " + field);
        }
        try {
            long value = Long.parseLong(raw);
            require(value > 0 || (allowZero && value == 0), "Invalid " + field);
            return value;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid " + field);
        }
    }

    // Exactly one of "data" or "result" must carry the payload.
    private static JsonElement unwrapEnvelope(JsonObject object) {
        // A JSON null data or result counts as absent, so {"data": null, "result": {...}} unwraps
        // to result.
        require("success".equals(requireString(object.get("status"), "status")),
                "Product query was not successful");
        JsonElement data = object.get("data");
        JsonElement result = object.get("result");
        boolean hasData = data != null && !data.isJsonNull();
        boolean hasResult = result != null && !result.isJsonNull();
        require(hasData != hasResult, "Missing or ambiguous response envelope");
        return hasData ? data : result;
    }

    /**
     * Returns null for any other name, which parseSyncRule uses to drop unsupported tables.
     */
    private static String entityClassName(String entityName) {
        if ("product".equals(entityName)) {
            return "SyncProduct";
        }
        if ("productcommonattribute".equals(entityName)) {
            return "SyncProductCommonAttribute";
        }
        if ("productcustomerprice".equals(entityName)) {
            return "SyncProductCustomerPrice";
        }
        return null;
    }

    /**
     * Matches case-insensitively, so "syncproduct" maps to "product"; null marks an unknown class
     * and makes parseSyncResponse fail.
     */
    private static String toEntityName(String className) {
        if ("SyncProduct".equalsIgnoreCase(className)) {
            return "product";
        }
        if ("SyncProductCommonAttribute".equalsIgnoreCase(className)) {
            return "productcommonattribute";
        }
        if ("SyncProductCustomerPrice".equalsIgnoreCase(className)) {
            return "productcustomerprice";
        }
        return null;
    }

    /**
     * Only checks that each non-null value parses as a BigDecimal; absent columns and nulls pass,
     * and the row value is kept as received.
     */
    private static void validateDecimals(Map<String, String> row, String... fields) {
        for (String field : fields) {
            String value = row.get(field);
            if (value != null) {
                try {
                    new BigDecimal(value);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid decimal field " + field);
                }
            }
        }
    }

    private static void normalizeDecimals(String entityName, Map<String, String> row) {
        if ("product".equals(entityName)) {
            validateDecimals(row, "buyprice", "sellprice", "sellprice2", "customerprice");
        } else if ("productcustomerprice".equals(entityName)) {
            validateDecimals(row, "price");
        } else if ("productcommonattribute".equals(entityName)) {
            validateDecimals(row, "commissionvalue", "atleastamount", "limitminsellprice");
        }
    }

    /**
     * userid is checked only when the column exists, which validateFields ensures for all but
     * product. The row's product uid (uid for product, productuid otherwise) must be in the slice.
     * Identity is that product uid, except for customer prices, which use their own uid, so two
     * common-attribute rows for product 7 fail as duplicates. categoryuid may be 0; customeruid
     * may be null or 0.
     */
    private static void validateRow(String entityName, Map<String, String> row, long accountId,
                                    Set<Long> requestedUids, Set<Long> seenRows) {
        if (row.containsKey("userid")) {
            require(parseLongValue(row.get("userid"), false, "userId") == accountId,
                    "Response account mismatch");
        }
        String productField = "product".equals(entityName) ? "uid" : "productuid";
        long productUid = parseLongValue(row.get(productField), false, "productUid");
        require(requestedUids.contains(productUid), "Response product outside requested scope");
        long identity = productUid;
        if ("productcustomerprice".equals(entityName)) {
            identity = parseLongValue(row.get("uid"), false, "customer price uid");
            parseLongValue(row.get("categoryuid"), true, "categoryUid");
            if (row.get("customeruid") != null) {
                parseLongValue(row.get("customeruid"), true, "customerUid");
            }
        }
        require(seenRows.add(identity), "Duplicate response row identity");
    }

    /**
     * Copies first, so later changes to the source list do not show through.
     */
    private static <T> List<T> copyUnmodifiable(List<T> values) {
        return Collections.unmodifiableList(new ArrayList<>(values));
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
