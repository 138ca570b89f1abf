/*
 * Works on tag print rows: JSON arrays of print widgets, each an object whose WidgetType is one of
 * four yb-tag kinds. Lookups and replacements first validate the raw string with isValidTagJson
 * and check that the target occurs in it literally. They then map the array onto PrintElement
 * through Gson, or walk the raw JsonObject tree when stored fields such as specialFontWeightLevel
 * are needed. Matching is shared through replaceItemText, which tries the item name, then
 * ShowText, then ValueText. Bold checks combine the element's font weight, per-part styles in its
 * format JSON and the raw object's fields.
 */
package cn.valririo.www.hardware.printer.oject;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import app.common.AppConfig;
import model.PrintElement;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import app.display.AppLogger;

/**
 * 打印组件 JSON 解析器工具类
 *
 * 统一处理 yb-tag-param 等打印组件 JSON 的解析、查找、文本替换等底层操作。
 */
final class ReceiptTagHelper {

    // ======================== 常用字段名常量 ========================

    private static final String WIDGET_TYPE = "WidgetType";
    private static final String FONT_WEIGHT = "FontWeight";
    /**
     * CSS-style key used inside the per-part style objects of the format JSON, while FontWeight is
     * the element's own field.
     */
    private static final String FONT_WEIGHT_CSS = "font-weight";
    /**
     * Numeric bold level: any value above 0 counts as bold, whether it is stored as a number or as
     * a numeric string.
     */
    private static final String SPECIAL_FONT_WEIGHT = "specialFontWeightLevel";
    private static final String KEY_KEY = "Key";
    private static final String KEY_SHOW_TEXT = "ShowText";
    private static final String KEY_TEXT = "Text";
    private static final String KEY_PARAM_VALUE = "ParamValue";
    /**
     * Names of the three parts of a formatted amount in the format JSON, each of which holds its
     * own style object.
     */
    private static final String KEY_BEFORE_DECIMAL = "beforeDecimalPoint";
    private static final String KEY_DECIMAL_POINT = "decimalPoint";
    private static final String KEY_AFTER_DECIMAL = "afterDecimalPoint";

    // ======================== JSON 解析与查找 ========================

    /**
     * 解析组件列表 JSON 数组（公共方法）
     */
    static PrintElement[] parseItems(BasePrintJob printJob, String tagPrintRowJson) {
        // Validation comes first, so an array holding any non-tag widget is rejected before Gson
        // mapping; null covers invalid input, an empty array and parse errors alike.
        if (!isValidTagJson(tagPrintRowJson)) {
            return null;
        }

        try {
            PrintElement[] items = AppConfig.gson.fromJson(tagPrintRowJson, PrintElement[].class);
            if (items == null || items.length == 0) {
                return null;
            }
            // The job is flagged only after a non-empty parse succeeds. printJob may be null when the
            // caller only wants the items.
            if (printJob != null) {
                printJob.setHasReceiptLabelPrintItems(true);
            }
            return items;
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        }
    }

    /**
     * 检查是否是有效的标签打印 JSON
     */
    static boolean isValidTagJson(String json) {
        if (StringUtil.isEmpty(json)) {
            return false;
        }

        try {
            // Whitespace around the JSON is trimmed before parsing; malformed JSON throws and ends
            // in the catch, which returns false without logging.
            JsonElement root = AppConfig.gson.fromJson(json.trim(), JsonElement.class);
            if (root == null || !root.isJsonArray()) {
                return false;
            }

            JsonArray array = root.getAsJsonArray();
            if (array.size() == 0) {
                return false;
            }

            // One foreign element rejects the whole array:
            // [{"WidgetType":"yb-tag-text"},{"WidgetType":"div"}] is invalid.
            for (JsonElement element : array) {
                if (!isTagWidget(element)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查 JSON 是否是可显示文本的 UI 组件
     */
    static boolean isShowTextWidget(String json) {
        if (StringUtil.isEmpty(json)) {
            return false;
        }

        // A plain substring test with no parsing: both names may occur anywhere in the string,
        // including inside values, and the JSON need not be valid.
        return json.contains(WIDGET_TYPE) && json.contains(KEY_SHOW_TEXT);
    }

    /**
     * 判断元素是否是标签类型的组件
     */
    private static boolean isTagWidget(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return false;
        }

        JsonObject object = element.getAsJsonObject();
        JsonElement widgetTypeElement = object.get(WIDGET_TYPE);
        // WidgetType must be a JSON primitive; an object or array value makes the element a
        // non-tag.
        if (widgetTypeElement == null || !widgetTypeElement.isJsonPrimitive()) {
            return false;
        }

        String widgetType = widgetTypeElement.getAsString();
        return "yb-tag-param".equals(widgetType)
                || "yb-tag-text".equals(widgetType)
                || "yb-tag-img".equals(widgetType)
                || "yb-tag-graphical".equals(widgetType);
    }

    /**
     * 在标签打印 JSON 中查找包含指定文本的对象
     */
    static PrintElement findItemInText(BasePrintJob printJob, String tagPrintRowJson, String targetText) {
        if (StringUtil.isEmpty(tagPrintRowJson) || StringUtil.isEmpty(targetText)) {
            return null;
        }

        // The raw string check is a cheap early exit: the target must appear literally in the JSON
        // text, so text that occurs only in escaped form is not found.
        if (!isValidTagJson(tagPrintRowJson) || !tagPrintRowJson.contains(targetText)) {
            return null;
        }

        try {
            // printJob is passed through, so a successful lookup also flags the job as having
            // label items; findItemByText passes null to avoid that.
            PrintElement[] items = parseItems(printJob, tagPrintRowJson);
            if (items == null || items.length == 0) {
                return null;
            }

            for (PrintElement item : items) {
                // replaceItemText is used here only as a match test with an empty replacement; the
                // first matching element in array order is returned.
                String matched = replaceItemText(item, targetText, "");
                if (matched != null) {
                    return item;
                }
            }
            return null;
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        }
    }

    /**
     * 在 JSON 中直接查找包含指定文本的原始 JsonObject（处理字段状态）
     */
    private static JsonObject findJsonObjectByText(String json, String targetText) {
        if (StringUtil.isEmpty(json) || StringUtil.isEmpty(targetText)) {
            return null;
        }

        if (!isValidTagJson(json) || !json.contains(targetText)) {
            return null;
        }

        // Walks the raw tree rather than PrintElement, so fields such as specialFontWeightLevel
        // can be read as stored.
        try {
            JsonElement root = AppConfig.gson.fromJson(json, JsonElement.class);
            if (root == null || !root.isJsonArray()) {
                return null;
            }

            for (JsonElement element : root.getAsJsonArray()) {
                if (element == null || !element.isJsonObject()) {
                    continue;
                }

                JsonObject object = element.getAsJsonObject();
                // Fields are tried as Key, ShowText, Text, then ParamValue; a substring match in
                // any of them selects the object, and the first such object in the array wins.
                if (fieldContains(object, targetText, KEY_KEY)
                        || fieldContains(object, targetText, KEY_SHOW_TEXT)
                        || fieldContains(object, targetText, KEY_TEXT)
                        || fieldContains(object, targetText, KEY_PARAM_VALUE)) {
                    return object;
                }
            }
            return null;
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        }
    }

    /**
     * 替换 JSON 中指定文本内容为新值（公共方法）
     */
    static String replaceItemTextInJson(BasePrintJob printJob, String tagPrintRowJson, String targetText,
            String newText, boolean setBoldFontWeight, boolean clearNestedDecimalFormat) {
        if (StringUtil.isEmpty(tagPrintRowJson) || StringUtil.isEmpty(targetText)) {
            return tagPrintRowJson;
        }

        if (!isValidTagJson(tagPrintRowJson) || !tagPrintRowJson.contains(targetText)) {
            return tagPrintRowJson;
        }

        try {
            PrintElement[] items = parseItems(printJob, tagPrintRowJson);
            if (items == null || items.length == 0) {
                return tagPrintRowJson;
            }

            // Unlike findItemInText, every matching element is rewritten, not just the first, and
            // the replaced text goes into ShowText even when the match came from the item name or
            // ValueText.
            boolean replaced = false;
            for (PrintElement item : items) {
                String matched = replaceItemText(item, targetText, newText);
                if (matched != null) {
                    item.setShowText(matched);
                    if (setBoldFontWeight) {
                        item.setFontWeight("bold");
                    }
                    // Clearing the decimal flag and the format JSON makes hasDecimalFormat and
                    // formatDecimalForItem treat this element as having no decimal style.
                    if (clearNestedDecimalFormat) {
                        item.setDecimalFormat(Boolean.FALSE);
                        item.setFormatJson(null);
                    }
                    replaced = true;
                }
            }

            // The array is serialized again only after a replacement; otherwise the caller gets
            // back the original string unchanged.
            if (replaced) {
                return AppConfig.gson.toJson(items);
            }

            return tagPrintRowJson;
        } catch (Exception e) {
            AppLogger.logError(e);
            return tagPrintRowJson;
        }
    }

    /**
     * 检查 JSON 中指定 Key 的对象是否是加粗状态
     */
    static boolean isBoldText(String json, String targetText) {
        // Three checks in order: the element's FontWeight is bold in any case, any amount part in
        // its format JSON is bold, or the raw matching object has a bold FontWeight or a positive
        // specialFontWeightLevel. The element and the raw object may differ, since the raw search
        // also matches Key, Text and ParamValue.
        PrintElement item = findItemByText(json, targetText);
        if (isBoldValue(item == null ? null : item.getFontWeight()) || hasDecimalFormat(item)) {
            return true;
        }
        JsonObject modelMap = findJsonObjectByText(json, targetText);
        return isBoldObject(modelMap);
    }

    /**
     * 判断 PrintElement 的格式化金额是否加粗
     */
    static boolean hasDecimalFormat(PrintElement item) {
        if (item == null || StringUtil.isEmpty(item.getFormatJson())) {
            return false;
        }

        // A true result needs a bold style on at least one of the three parts; a format without
        // bold, or malformed format JSON, gives false.
        try {
            JsonObject formatObject = AppConfig.gson.fromJson(item.getFormatJson(), JsonObject.class);
            return hasBoldFormat(formatObject, KEY_BEFORE_DECIMAL)
                    || hasBoldFormat(formatObject, KEY_DECIMAL_POINT)
                    || hasBoldFormat(formatObject, KEY_AFTER_DECIMAL);
        } catch (Exception e) {
            AppLogger.logError(e);
            return false;
        }
    }

    /**
     * 根据指定文本查找对应的 PrintElement
     */
    static PrintElement findItemByText(String tagPrintRowJson, String targetText) {
        return findItemInText(null, tagPrintRowJson, targetText);
    }

    /**
     * 按金额文本所属标签项的小数格式配置返回最终展示值
     */
    static String formatDecimalByText(String tagPrintRowJson, String targetText, BigDecimal decimal) {
        return formatDecimalForItem(null, tagPrintRowJson, targetText, decimal);
    }

    /**
     * 按金额文本所属标签项的小数格式配置返回最终展示值
     */
    static String formatDecimalForItem(BasePrintJob printJob, String tagPrintRowJson, String targetText,
            BigDecimal decimal) {
        PrintElement item = findItemInText(printJob, tagPrintRowJson, targetText);
        // With no matching element, or one whose decimal format flag is off, the amount gets plain
        // formatting.
        return formatPrice(decimal, item != null && item.isDecimalFormat());
    }

    /**
     * 按系统默认逻辑格式化金额
     */
    static String formatPrice(BigDecimal decimal, boolean isBoldFormat) {
        // The decimal style is applied to the string already formatted, not to the number.
        String output = MoneyUtil.formatNumber(decimal);
        if (isBoldFormat) {
            output = MoneyUtil.applyDecimalFormat(output);
        }
        return output;
    }

    // ======================== 字段值获取 ========================

    private static int getIntField(JsonObject obj, String fieldName) {
        if (obj == null || !obj.has(fieldName)) {
            return 0;
        }
        try {
            JsonElement element = obj.get(fieldName);
            if (element == null || element.isJsonNull()) {
                return 0;
            }
            // Numbers are read directly and numeric strings are parsed, so 3 and "3" both give 3
            // and "abc" gives 0; a non-primitive value throws from getAsJsonPrimitive, and that
            // also yields 0.
            if (element.getAsJsonPrimitive().isNumber()) {
                return element.getAsInt();
            }
            String value = element.getAsString();
            return StringUtil.isNumeric(value) ? Integer.parseInt(value) : 0;
        } catch (Exception e) {
            AppLogger.logError(e);
            return 0;
        }
    }

    private static String getStringField(JsonObject obj, String fieldName) {
        if (obj == null || !obj.has(fieldName)) {
            return null;
        }
        try {
            JsonElement element = obj.get(fieldName);
            if (element == null || element.isJsonNull()) {
                return null;
            }
            // getAsString on an object or array throws, which is logged and returns null.
            return element.getAsString();
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        }
    }

    // ======================== 文本替换与匹配 ========================

    private static String replaceItemText(PrintElement item, String targetText, String newText) {
        if (item == null) {
            return null;
        }
        // A null newText removes the match. The exact item name replaces the whole text; after it
        // ShowText, then ValueText, replace every occurrence. ShowText "Total: #{amt}" with target
        // "#{amt}" and new text "12.50" gives "Total: 12.50"; null means no field matched.
        String replacement = newText == null ? "" : newText;
        if (targetText.equals(item.getItemName())) {
            return replacement;
        }
        String showText = item.getShowText();
        if (showText != null && showText.contains(targetText)) {
            return showText.replace(targetText, replacement);
        }
        String valueText = item.getValueText();
        if (valueText != null && valueText.contains(targetText)) {
            return valueText.replace(targetText, replacement);
        }
        return null;
    }

    private static boolean fieldContains(JsonObject obj, String targetText, String fieldName) {
        if (obj == null || !obj.has(fieldName)) {
            return false;
        }
        try {
            JsonElement element = obj.get(fieldName);
            if (element == null || element.isJsonNull()) {
                return false;
            }
            // Non-string primitives are compared in string form, so a numeric ParamValue of 12
            // matches the target "12".
            String value = element.getAsString();
            return targetText.equals(value) || (value != null && value.contains(targetText));
        } catch (Exception e) {
            AppLogger.logError(e);
            return false;
        }
    }

    // ======================== 加粗判断 ========================

    private static boolean hasBoldFormat(JsonObject formatObject, String fieldName) {
        if (formatObject == null || !formatObject.has(fieldName)) {
            return false;
        }
        JsonElement element = formatObject.get(fieldName);
        // Each part must be a style object; a string or number in its place counts as not bold.
        if (element == null || !element.isJsonObject()) {
            return false;
        }
        JsonObject styleObject = element.getAsJsonObject();
        // A CSS font-weight of bold in any case decides at once; otherwise the numeric level
        // decides, so {"font-weight":"normal","specialFontWeightLevel":"2"} is bold.
        if (styleObject.has(FONT_WEIGHT_CSS)
                && "bold".equalsIgnoreCase(styleObject.get(FONT_WEIGHT_CSS).getAsString())) {
            return true;
        }
        if (!styleObject.has(SPECIAL_FONT_WEIGHT)) {
            return false;
        }
        try {
            JsonElement levelElement = styleObject.get(SPECIAL_FONT_WEIGHT);
            if (levelElement == null || levelElement.isJsonNull()) {
                return false;
            }
            if (levelElement.getAsJsonPrimitive().isNumber()) {
                return levelElement.getAsInt() > 0;
            }
            String levelText = levelElement.getAsString();
            return StringUtil.isNumeric(levelText) && Integer.parseInt(levelText) > 0;
        } catch (Exception e) {
            AppLogger.logError(e);
            return false;
        }
    }

    private static boolean isBoldObject(JsonObject modelMap) {
        if (modelMap == null) {
            return false;
        }
        String fontWeight = getStringField(modelMap, FONT_WEIGHT);
        return isBoldValue(fontWeight) || getIntField(modelMap, SPECIAL_FONT_WEIGHT) > 0;
    }

    private static boolean isBoldValue(String fontWeight) {
        return "bold".equalsIgnoreCase(fontWeight);
    }
}
