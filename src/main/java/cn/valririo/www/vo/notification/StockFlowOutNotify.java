/*
 * Turns a sync definition item into a stock flow-out notice by reading its field expressions. When
 * they give no positive uid, it falls back to parsing a whole notice from JSON, and then to a
 * derived id. parse gathers assign expressions, then condition expressions, and routes each one by
 * field name to getLong, getString with normalize, or parseItems. It then tries parseObject on
 * each serialized parameter, then buildLocalUid, and ends with finish, which fills an empty
 * datetime and a null item list. The helpers keep no state, and parse reads nothing from the
 * receiver but returns a new instance. The nested item class is the element type Gson fills in
 * parseItems.
 */
package cn.valririo.www.vo.notification;

import android.text.TextUtils;

import cn.garravan.valririo.sync.SyncDefinitionItem;
import cn.garravan.valririo.sync.query.ConditionExpression;
import cn.garravan.valririo.sync.query.Expression;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.Encryption;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;


public class StockFlowOutNotify implements Serializable {
    /**
     * Stays 0 until a positive value is found; parse treats any value at or below 0 as missing and
     * replaces it with a JSON notice's uid or a derived one.
     */
    private long uid;
    /**
     * Only the low 32 bits of the parsed long survive intValue; left 0 when no type field parses.
     */
    private int type;
    private String company;
    /**
     * Kept as text; parse passes it through DateUtils2.normalizeDatetime, and finish puts in the
     * current time when it is empty.
     */
    private String datetime;
    private List<StockFlowOutNotifyItem> items;

    public long getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public String getCompany() {
        return company;
    }

    public String getDatetime() {
        return datetime;
    }

    public List<StockFlowOutNotifyItem> getItems() {
        return items;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setItems(List<StockFlowOutNotifyItem> items) {
        this.items = items;
    }

    /**
     * Condition expressions are appended after assign ones, and each match overwrites the value
     * set before it, so for a field named in both lists the condition wins: assign uid=5 with
     * condition id=7 gives uid 7.
     */
    public StockFlowOutNotify parse(SyncDefinitionItem item) {
        StockFlowOutNotify notify = new StockFlowOutNotify();
        // A null item gives uid 0, type 0 and null company, datetime and items, because this
        // return skips finish.
        if (item == null) {
            return notify;
        }

        List<Expression> expressions = new ArrayList<>();
        if (ListUtils.isNotEmpty(item.getAssignExpressions())) {
            expressions.addAll(item.getAssignExpressions());
        }
        if (item.getCondition() != null && ListUtils.isNotEmpty(item.getCondition().getConditionExpressions())) {
            expressions.addAll(item.getCondition().getConditionExpressions());
        }

        for (Expression expression : expressions) {
            if (expression == null || expression.getField() == null) {
                continue;
            }

            String fieldName = expression.getField().getName();
            if (TextUtils.isEmpty(fieldName)) {
                continue;
            }

            // Both "id" and "uid" feed uid, matched case-insensitively; an unparsable value leaves
            // the uid set earlier in place.
            if ("id".equalsIgnoreCase(fieldName) || "uid".equalsIgnoreCase(fieldName)) {
                Long uid = getLong(expression);
                if (uid != null) {
                    notify.setUid(uid);
                }
                continue;
            }

            if ("type".equalsIgnoreCase(fieldName)) {
                Long type = getLong(expression);
                if (type != null) {
                    notify.setType(type.intValue());
                }
                continue;
            }

            // Company is set even when the value is null or empty, so a later empty company
            // expression clears an earlier one.
            if ("company".equalsIgnoreCase(fieldName)) {
                notify.setCompany(normalize(getString(expression)));
                continue;
            }

            // Unlike uid and type, an empty value here also replaces a datetime read earlier.
            if ("dateTime".equalsIgnoreCase(fieldName) || "datetime".equalsIgnoreCase(fieldName)) {
                notify.setDatetime(DateUtils2.normalizeDatetime(normalize(getString(expression))));
                continue;
            }

            // parseItems returns an empty list rather than null when nothing parses, so a later
            // unreadable items expression drops items read earlier.
            if ("items".equalsIgnoreCase(fieldName)) {
                notify.setItems(parseItems(expression));
            }
        }

        // No field gave a positive uid, so each assign expression's serialized parameter is tried
        // as a complete JSON notice. The first one with a positive uid is returned as is, and the
        // fields gathered above are dropped, except a datetime that the notice lacks.
        if (notify.getUid() <= 0 && ListUtils.isNotEmpty(item.getAssignExpressions())) {
            for (Expression expression : item.getAssignExpressions()) {
                String text = expression == null ? null : expression.getSerializedParameter();
                StockFlowOutNotify parsed = parseObject(text);
                if (parsed != null && parsed.getUid() > 0) {
                    if (TextUtils.isEmpty(parsed.getDatetime())) {
                        // Falls back to the datetime gathered above; finish fills any still empty.
                        parsed.setDatetime(notify.getDatetime());
                    }
                    return finish(parsed, item);
                }
            }
        }

        // The derived uid is built before finish, so a missing datetime enters the key as null
        // instead of the current time, and the clock does not change the result.
        if (notify.getUid() <= 0) {
            notify.setUid(buildLocalUid(item, notify));
        }

        return finish(notify, item);
    }

    /**
     * Returns null for empty, non-integer or out-of-range text; "1001.0" gives 1001. Callers then
     * keep the previous value.
     */
    private Long getLong(Expression expression) {
        try {
            String value = normalize(getString(expression));
            // BigDecimal also accepts exponent text, so "1e3" gives 1000.
            return TextUtils.isEmpty(value) ? null : new BigDecimal(value).longValueExact();
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Takes the first non-null of parameter, final parameter and serialized parameter; the first
     * two go through String.valueOf, so a Double 1001.0 arrives as "1001.0".
     */
    private String getString(Expression expression) {
        if (expression == null) {
            return null;
        }
        if (expression.getParameter() != null) {
            return String.valueOf(expression.getParameter());
        }
        if (expression.getFinalParameter() != null) {
            return String.valueOf(expression.getFinalParameter());
        }
        return expression.getSerializedParameter();
    }

    /**
     * Trims, then, while the text is wrapped in double quotes, replaces it with
     * JsonUtil.fromJsonAs(text, String.class), stopping when that gives empty or unchanged text or
     * throws. Remaining backslash-quote pairs become plain quotes. Null and empty input come back
     * untouched.
     */
    private String normalize(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String result = value.trim();
        int limit = 0;
        // The cap of four passes bounds the loop for text that yields new quoted text on every
        // pass.
        while (limit < 4 && result.startsWith("\"") && result.endsWith("\"")) {
            try {
                String next = JsonUtil.fromJsonAs(result, String.class);
                if (TextUtils.isEmpty(next) || TextUtils.equals(next, result)) {
                    break;
                }
                result = next;
                limit++;
            } catch (Exception ignore) {
                break;
            }
        }
        return result.replace("\\\"", "\"");
    }

    /**
     * Tries parameter, final parameter and serialized parameter in that order; a non-String
     * candidate is first serialized with JsonUtil.toJsonString, so objects and text take the same
     * path.
     */
    private List<StockFlowOutNotifyItem> parseItems(Expression expression) {
        if (expression == null) {
            return new ArrayList<>();
        }

        Object[] candidates = new Object[]{
                expression.getParameter(),
                expression.getFinalParameter(),
                expression.getSerializedParameter()
        };
        Type listType = new TypeToken<List<StockFlowOutNotifyItem>>() {
        }.getType();

        for (Object candidate : candidates) {
            if (candidate == null) {
                continue;
            }

            String json = candidate instanceof String ? (String) candidate : JsonUtil.toJsonString(candidate);
            int times = 0;
            // Each pass tries the text as an item list. If that throws or gives null, the text is
            // read once more as a String, up to four times, so a list wrapped in string encoding
            // still parses. When neither step succeeds, break moves on to the next candidate.
            while (times < 4 && !TextUtils.isEmpty(json)) {
                try {
                    List<StockFlowOutNotifyItem> list = JsonUtil.getGson().fromJson(json, listType);
                    if (list != null) {
                        return list;
                    }
                } catch (Exception ignore) {
                }

                try {
                    String next = JsonUtil.fromJsonAs(json, String.class);
                    if (!TextUtils.isEmpty(next) && !TextUtils.equals(next, json)) {
                        json = next;
                        times++;
                        continue;
                    }
                } catch (Exception ignore) {
                }
                break;
            }
        }

        // An empty list, not null, when no candidate parses.
        return new ArrayList<>();
    }

    /**
     * A direct parse counts only with a positive uid. Otherwise the text is read as a String once
     * and parsed again, and that second result is returned whatever its uid; parse does the uid
     * check.
     */
    private StockFlowOutNotify parseObject(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            StockFlowOutNotify object = JsonUtil.getGson().fromJson(value, StockFlowOutNotify.class);
            if (object != null && object.getUid() > 0) {
                return object;
            }
        } catch (Exception ignore) {
        }

        try {
            String text = JsonUtil.fromJsonAs(value, String.class);
            return TextUtils.isEmpty(text) ? null : JsonUtil.getGson().fromJson(text, StockFlowOutNotify.class);
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Changes and returns the same object; item is not read.
     */
    private StockFlowOutNotify finish(StockFlowOutNotify notify, SyncDefinitionItem item) {
        if (TextUtils.isEmpty(notify.getDatetime())) {
            notify.setDatetime(DateUtils2.getNowDateTime());
        }
        if (notify.getItems() == null) {
            notify.setItems(new ArrayList<>());
        }
        return notify;
    }

    /**
     * The key joins a fixed prefix, type, company, datetime and the item list's JSON with '|'. It
     * then appends name=serializedParameter for each assign expression and
     * cond:name=serializedParameter for each condition expression that has a field, so a change in
     * any of those values changes the key.
     */
    private long buildLocalUid(SyncDefinitionItem item, StockFlowOutNotify notify) {
        StringBuilder builder = new StringBuilder();
        builder.append("SyncStockFlowOutNotify")
                .append('|').append(notify.getType())
                .append('|').append(notify.getCompany())
                .append('|').append(notify.getDatetime())
                .append('|').append(JsonUtil.toJsonString(notify.getItems()));

        if (item != null) {
            if (ListUtils.isNotEmpty(item.getAssignExpressions())) {
                for (Expression expression : item.getAssignExpressions()) {
                    if (expression == null || expression.getField() == null) {
                        continue;
                    }
                    builder.append('|').append(expression.getField().getName())
                            .append('=').append(expression.getSerializedParameter());
                }
            }
            if (item.getCondition() != null && ListUtils.isNotEmpty(item.getCondition().getConditionExpressions())) {
                for (ConditionExpression expression : item.getCondition().getConditionExpressions()) {
                    if (expression == null || expression.getField() == null) {
                        continue;
                    }
                    builder.append("|cond:").append(expression.getField().getName())
                            .append('=').append(expression.getSerializedParameter());
                }
            }
        }

        try {
            String hash = Encryption.encrypt(builder.toString());
            // Fifteen base-16 digits reach at most 16^15 - 1, which is below 2^60, so parseLong
            // gives a non-negative long. A shorter result, a non-hex character or an exception
            // falls through to the key's hashCode below.
            if (!TextUtils.isEmpty(hash) && hash.length() >= 15) {
                return Long.parseLong(hash.substring(0, 15), 16);
            }
        } catch (Exception ignore) {
        }
        return Math.abs(builder.toString().hashCode()) + 1L;
    }

    /**
     * One line of a notice as Gson reads it in parseItems and parseObject; all fields are
     * reference types, so keys absent from the JSON stay null.
     */
    public static class StockFlowOutNotifyItem implements Serializable {
        private BigDecimal originalQuantity;
        private BigDecimal updateStock;
        private Long productUid;
        private String barcode;
        private String productName;
        private String attribute1;
        private String attribute2;
        private String attribute6;

        public String getAttribute1() {
            return attribute1;
        }

        public String getAttribute2() {
            return attribute2;
        }

        public String getAttribute6() {
            return attribute6;
        }

        public String getBarcode() {
            return barcode;
        }

        public BigDecimal getOriginalQuantity() {
            return originalQuantity;
        }

        public String getProductName() {
            return productName;
        }

        public Long getProductUid() {
            return productUid;
        }

        public BigDecimal getUpdateStock() {
            return updateStock;
        }

        public void setAttribute1(String attribute1) {
            this.attribute1 = attribute1;
        }

        public void setAttribute2(String attribute2) {
            this.attribute2 = attribute2;
        }

        public void setAttribute6(String attribute6) {
            this.attribute6 = attribute6;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setOriginalQuantity(BigDecimal originalQuantity) {
            this.originalQuantity = originalQuantity;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductUid(Long productUid) {
            this.productUid = productUid;
        }

        public void setUpdateStock(BigDecimal updateStock) {
            this.updateStock = updateStock;
        }
    }
}
