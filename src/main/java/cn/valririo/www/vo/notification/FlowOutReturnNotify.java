/*
 * Builds a return notification (uid, company, datetime, items) from a SyncDefinitionItem and also
 * serves as the Serializable holder for that result. parseFlowOutReturnNotify walks the assign and
 * then the condition expressions, reading each known field through helpers that try the parameter,
 * then the final parameter, then the serialized text, and that unwrap values arriving as JSON
 * strings nested up to four times. Without a positive uid it looks for a whole notification JSON
 * in an assign expression, and failing that hashes the collected fields and expressions into a
 * repeatable local uid. A missing datetime becomes the current time and missing items an empty
 * list.
 */
package cn.valririo.www.vo.notification;

import android.text.TextUtils;

import cn.garravan.valririo.sync.SyncDefinitionItem;
import cn.garravan.valririo.sync.query.ConditionExpression;
import cn.garravan.valririo.sync.query.Expression;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;


/**
 * 流出退货通知 vo
 */
public class FlowOutReturnNotify implements Serializable {

    private String company;
    private String datetime;
    private List<FlowOutReturnNotifyItem> items;
    private long uid;

    /**
     * Reads only its arguments, not this instance. The key is a fixed prefix, company, datetime
     * and the items as JSON, then name=serializedParameter; for each assign expression and the
     * same with a cond: prefix for each condition expression, skipping null expressions or fields,
     * so identical input always gives the same uid.
     */
    private long buildLocalNotifyUid(SyncDefinitionItem syncDefinitionItem, FlowOutReturnNotify notify) {
        StringBuilder key = new StringBuilder(256);
        key.append("SyncStockFlowOutReturnNotify|");
        key.append(notify.getCompany());
        key.append('|');
        key.append(notify.getDatetime());
        key.append('|');
        key.append(JsonUtil.toJson(notify.getItems()));
        key.append('|');

        if (syncDefinitionItem != null) {
            if (ListUtils.isNotEmpty(syncDefinitionItem.getAssignExpressions())) {
                for (Expression expression : syncDefinitionItem.getAssignExpressions()) {
                    if (expression == null || expression.getField() == null) {
                        continue;
                    }
                    key.append(expression.getField().getName());
                    key.append('=');
                    key.append(expression.getSerializedParameter());
                    key.append(';');
                }
            }
            if (syncDefinitionItem.getCondition() != null && ListUtils.isNotEmpty(syncDefinitionItem.getCondition().getConditionExpressions())) {
                for (ConditionExpression conditionExpression : syncDefinitionItem.getCondition().getConditionExpressions()) {
                    if (conditionExpression == null || conditionExpression.getField() == null) {
                        continue;
                    }
                    key.append("cond:");
                    key.append(conditionExpression.getField().getName());
                    key.append('=');
                    key.append(conditionExpression.getSerializedParameter());
                    key.append(';');
                }
            }
        }

        String source = key.toString();
        try {
            // Any exception here, including from parsing text that is not hex, drops through to
            // the hashCode fallback.
            String md5Hex = CryptoUtil.digest(source);
            if (!TextUtils.isEmpty(md5Hex) && md5Hex.length() >= 15) {
                // 取前15个hex字符（60bit）后转正数，保证 > 0。
                long hashUid = Long.parseLong(md5Hex.substring(0, 15), 16);
                // Fifteen hex digits hold at most 60 bits and never reach the sign bit, so this
                // check only rejects zero.
                if (hashUid > 0) {
                    return hashUid;
                }
            }
        } catch (Exception ignored) {
            // fallback to hashCode
        }

        // 极端兜底：确保不返回 0。
        return Math.abs(source.hashCode()) + 1L;
    }

    /**
     * Returns null for null, empty or non-integer text; "1001.0" and a quoted "\"1001\"" both give
     * 1001.
     */
    private Long getExpressionLong(Expression expression) {
        String value = normalizePlainValue(getExpressionString(expression));
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // longValueExact throws for a non-zero fraction such as 1001.5 or a value beyond the
            // long range, and both end as null.
            return new BigDecimal(value).longValueExact();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefers the live parameter, then the final parameter, each turned into text with
     * String.valueOf, and only then the serialized text, which may itself be null; a null
     * expression gives null.
     */
    private String getExpressionString(Expression expression) {
        if (expression == null) {
            return null;
        }
        Object parameter = expression.getParameter();
        if (parameter != null) {
            return String.valueOf(parameter);
        }
        Object finalParameter = expression.getFinalParameter();
        if (finalParameter != null) {
            return String.valueOf(finalParameter);
        }
        return expression.getSerializedParameter();
    }

    /**
     * First parses the text directly as a notification and accepts it only with a positive uid.
     * Otherwise it treats the text as a JSON string literal wrapping the notification JSON and
     * returns the inner parse whatever its uid, so the caller must check the uid again. Empty
     * input or two failed attempts give null.
     */
    private FlowOutReturnNotify getNotifyByJson(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            FlowOutReturnNotify notify = JsonUtil.fromJson(value, FlowOutReturnNotify.class);
            if (notify != null && notify.getUid() > 0) {
                return notify;
            }
        } catch (Exception ignored) {
            // 继续兼容字符串JSON的结构（如 "\"{\"uid\":0}\""）。
        }

        try {
            String jsonString = JsonUtil.fromJson(value, String.class);
            if (!TextUtils.isEmpty(jsonString)) {
                return JsonUtil.fromJson(jsonString, FlowOutReturnNotify.class);
            }
        } catch (Exception ignored) {
            // ignore
        }
        return null;
    }

    /**
     * Expects a non-null expression, which parseFlowOutReturnNotify guarantees. Each source is
     * tried in turn and skipped when it is null, throws or parses to null; non-String objects are
     * serialized to JSON first so they can be parsed back as FlowOutReturnNotifyItem. Always
     * returns a list, empty when no source parses.
     */
    private List<FlowOutReturnNotifyItem> getNotifyItems(Expression expression) {
        Object parameter = expression.getParameter();
        if (parameter != null) {
            try {
                String rawParameter = parameter instanceof String ? (String) parameter : JsonUtil.toJson(parameter);
                List<FlowOutReturnNotifyItem> parsed = parseNotifyItemsFromString(rawParameter);
                if (parsed != null) {
                    return parsed;
                }
            } catch (Exception ignored) {
                // continue fallback
            }
        }

        Object finalParameter = expression.getFinalParameter();
        if (finalParameter != null) {
            try {
                String rawParameter = finalParameter instanceof String ? (String) finalParameter : JsonUtil.toJson(finalParameter);
                List<FlowOutReturnNotifyItem> parsed = parseNotifyItemsFromString(rawParameter);
                if (parsed != null) {
                    return parsed;
                }
            } catch (Exception ignored) {
                // continue fallback
            }
        }

        String serializedParameter = expression.getSerializedParameter();
        if (!TextUtils.isEmpty(serializedParameter)) {
            List<FlowOutReturnNotifyItem> parsed = parseNotifyItemsFromString(serializedParameter);
            if (parsed != null) {
                return parsed;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Null or empty text comes back unchanged. Otherwise it strips up to four layers of JSON
     * string quoting, stopping when a layer decodes to empty, to itself, or fails; e.g. the text
     * "\"1001\"" decodes to "1001" and then to 1001. Any \" still left inside is then turned into
     * a plain quote.
     */
    private String normalizePlainValue(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return raw;
        }
        String value = raw.trim();
        // 支持多层JSON字符串包裹的数字或字符串，例如 "\"\\\"1001\\\"\""
        for (int i = 0; i < 4 && value.startsWith("\"") && value.endsWith("\""); i++) {
            try {
                String unwrapped = JsonUtil.fromJson(value, String.class);
                if (TextUtils.isEmpty(unwrapped) || TextUtils.equals(unwrapped, value)) {
                    break;
                }
                value = unwrapped;
            } catch (Exception ignored) {
                break;
            }
        }
        // Cuts one pair of surrounding quotes that decoding left in place; the length check stops
        // a lone quote character from being cut into an invalid range.
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            value = value.substring(1, value.length() - 1);
        }
        if (value.contains("\\\"")) {
            value = value.replace("\\\"", "\"");
        }
        return value;
    }

    /**
     * Alternates, for at most four rounds, between parsing the text as an item list and decoding
     * one layer of JSON string quoting, then makes one last attempt on normalizePlainValue's
     * output. Returns null rather than an empty list when nothing parses, so getNotifyItems can
     * move on to its next source.
     */
    private List<FlowOutReturnNotifyItem> parseNotifyItemsFromString(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }

        // The anonymous TypeToken subclass keeps the generic List<FlowOutReturnNotifyItem> type,
        // so Gson builds item objects instead of maps.
        Type listType = new TypeToken<List<FlowOutReturnNotifyItem>>() {
        }.getType();
        String value = raw;
        for (int i = 0; i < 4 && !TextUtils.isEmpty(value); i++) {
            try {
                List<FlowOutReturnNotifyItem> parsed = JsonUtil.getGson().fromJson(value, listType);
                if (parsed != null) {
                    return parsed;
                }
            } catch (Exception ignored) {
                // continue
            }

            try {
                String unwrapped = JsonUtil.fromJson(value, String.class);
                if (TextUtils.isEmpty(unwrapped) || TextUtils.equals(unwrapped, value)) {
                    break;
                }
                value = unwrapped;
            } catch (Exception ignored) {
                break;
            }
        }

        String normalized = normalizePlainValue(raw);
        if (!TextUtils.isEmpty(normalized)) {
            try {
                List<FlowOutReturnNotifyItem> parsed = JsonUtil.getGson().fromJson(normalized, listType);
                if (parsed != null) {
                    return parsed;
                }
            } catch (Exception ignored) {
                // ignore
            }
        }
        return null;
    }

    /**
     * Returns a new object and leaves this one untouched; syncDefinitionItem must not be null.
     * Field names match case-insensitively and unknown names are ignored. Condition expressions
     * come after assign expressions, so when both set a field the condition value wins, as long as
     * it reads as non-null.
     */
    public FlowOutReturnNotify parseFlowOutReturnNotify(SyncDefinitionItem syncDefinitionItem) {
        FlowOutReturnNotify notify = new FlowOutReturnNotify();
        List<Expression> expressions = new ArrayList<>();
        if (ListUtils.isNotEmpty(syncDefinitionItem.getAssignExpressions())) {
            expressions.addAll(syncDefinitionItem.getAssignExpressions());
        }
        if (syncDefinitionItem.getCondition() != null && ListUtils.isNotEmpty(syncDefinitionItem.getCondition().getConditionExpressions())) {
            expressions.addAll(syncDefinitionItem.getCondition().getConditionExpressions());
        }
        for (Expression expression : expressions) {
            if (expression == null || expression.getField() == null) continue;
            String fieldName = expression.getField().getName();
            if (TextUtils.isEmpty(fieldName)) continue;

            if ("id".equalsIgnoreCase(fieldName) || "uid".equalsIgnoreCase(fieldName)) {
                Long uid = getExpressionLong(expression);
                if (uid != null) {
                    notify.setUid(uid);
                }
            } else if ("company".equalsIgnoreCase(fieldName)) {
                String company = normalizePlainValue(getExpressionString(expression));
                // normalizePlainValue gives null only for null input, so an empty company string
                // is still stored.
                if (company != null) {
                    notify.setCompany(company);
                }
            } else if ("dateTime".equalsIgnoreCase(fieldName) || "datetime".equalsIgnoreCase(fieldName)) {
                String datetime = normalizePlainValue(getExpressionString(expression));
                if (datetime != null) {
                    notify.setDatetime(DateUtils2.normalizeDatetime(datetime));
                }
            } else if ("items".equalsIgnoreCase(fieldName)) {
                // A later items expression replaces an earlier list rather than merging with it;
                // getNotifyItems never returns null.
                notify.setItems(getNotifyItems(expression));
            }
        }

        // When no positive uid was found, the first assign expression whose serialized text holds
        // a whole notification with a positive uid is returned as is, with only its datetime
        // filled or normalised; the fields collected above are discarded.
        if (notify.getUid() <= 0 && ListUtils.isNotEmpty(syncDefinitionItem.getAssignExpressions())) {
            for (Expression expression : syncDefinitionItem.getAssignExpressions()) {
                String serializedParameter = expression == null ? null : expression.getSerializedParameter();
                if (TextUtils.isEmpty(serializedParameter)) {
                    continue;
                }
                FlowOutReturnNotify parsed = getNotifyByJson(serializedParameter);
                if (parsed != null && parsed.getUid() > 0) {
                    if (TextUtils.isEmpty(parsed.getDatetime())) {
                        parsed.setDatetime(DateUtils2.getNowDateTime());
                    } else {
                        parsed.setDatetime(DateUtils2.normalizeDatetime(parsed.getDatetime()));
                    }
                    return parsed;
                }
            }
        }

        // Runs before the datetime default below, so a missing datetime enters the hash as "null"
        // rather than the clock time, keeping the uid repeatable for the same input.
        if (notify.getUid() <= 0) {
            notify.setUid(buildLocalNotifyUid(syncDefinitionItem, notify));
        }

        if (TextUtils.isEmpty(notify.getDatetime())) {
            notify.setDatetime(DateUtils2.getNowDateTime());
        }
        if (notify.getItems() == null) {
            notify.setItems(new ArrayList<>());
        }
        return notify;
    }

    public String getCompany() {
        return company;
    }

    public String getDatetime() {
        return datetime;
    }

    public List<FlowOutReturnNotifyItem> getItems() {
        return items;
    }

    public long getUid() {
        return uid;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setItems(List<FlowOutReturnNotifyItem> items) {
        this.items = items;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * One product line of the items JSON; productUid is a boxed Long so it can stay null when
     * absent, and the quantities are BigDecimal so decimal values stay exact.
     */
    public static class FlowOutReturnNotifyItem implements Serializable {

        private String barcode;
        private BigDecimal originalQuantity;
        private String productName;
        private Long productUid;
        private BigDecimal updateStock;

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
