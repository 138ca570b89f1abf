/*
 * Produces a customer-category price table for a label, in one of two forms. buildPriceTable
 * returns plain text sized in display-width characters. injectPriceTable swaps the first JSON
 * label element matching a tag for positioned text elements from buildPriceElements. Both forms
 * walk the enabled customer categories and skip unnamed ones and ones without a price. Each row
 * gets a unit price and a quantity-times-price subtotal. Columns are widened to the widest header
 * or cell, and the gaps between columns shrink from two to zero when the category column would
 * become too narrow. getCategoryPrice and getBaseUnitLabel are shared by both forms.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.db.CustomerCategoryRepo;
import app.db.ProductCustomerPriceManager;
import selling.SellingManager;
import cn.garravan.valririo.sync.entity.SyncCustomercategory;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import model.PrintElement;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import app.display.AppLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds customer-category price tables for printing.
 */
final class PriceTableBuilder {

    /**
     * Returns "" when the feature is off, the product is null or no category is enabled. Otherwise
     * it always includes the header row, even when every category is skipped.
     */
    static String buildPriceTable(AbstractLabelPrinter printer, SdkProduct product, BigDecimal quantity, boolean compact, PrintElement labelElement) {
        if (!AppSettings.categoryPriceEnabled || product == null) {
            return "";
        }

        List<SyncCustomercategory> categories = CustomerCategoryRepo.getInstance().queryWhere("enable=1", null);
        if (!ListUtils.isNotEmpty(categories)) {
            return "";
        }

        List<PlainRow> rows = new ArrayList<>();
        // The whole table width, in display-width characters.
        int totalWidth = buildColumnWidth(printer, labelElement);
        String baseUnit = getBaseUnitLabel(printer, product);
        String priceHeader = StringUtil.hasText(baseUnit) ? "单价/" + baseUnit : "单价";
        int priceWidth = StringUtil.displayWidth(priceHeader);
        int rowPriceWidth = 0;
        int rowTotalWidth = StringUtil.displayWidth("小计");

        for (SyncCustomercategory category : categories) {
            if (category == null || StringUtil.isEmpty(category.getName())) {
                continue;
            }
            BigDecimal unitPrice = getCategoryPrice(product, category.getUid());
            if (unitPrice == null) {
                continue;
            }
            String priceText = CurrencyConfig.symbol + ReceiptTagHelper.formatPrice(unitPrice, compact);
            // A null quantity gives a subtotal of zero rather than failing.
            BigDecimal safeQuantity = quantity == null ? BigDecimal.ZERO : quantity;
            BigDecimal total = SellingManager.scaleAmount(AppSettings.amountScale, unitPrice.multiply(safeQuantity));
            String totalText = CurrencyConfig.symbol + ReceiptTagHelper.formatPrice(total, compact);
            rows.add(new PlainRow(category.getName(), priceText, totalText));
            rowPriceWidth = Math.max(rowPriceWidth, StringUtil.displayWidth(priceText));
            rowTotalWidth = Math.max(rowTotalWidth, StringUtil.displayWidth(totalText));
        }

        if (!rows.isEmpty()) {
            // Applies only when at least one row exists, so that a column never gets narrower than
            // the bare currency symbol.
            priceWidth = Math.max(priceWidth, StringUtil.displayWidth(CurrencyConfig.symbol));
            priceWidth = Math.max(priceWidth, rowPriceWidth);
            rowTotalWidth = Math.max(rowTotalWidth, StringUtil.displayWidth(CurrencyConfig.symbol));
        }

        // Drop column separators when the label column would get narrower than two characters.
        int freeWidth = totalWidth - priceWidth - rowTotalWidth;
        // Example: total 24, price 8 and subtotal 6 give free 10, two gaps and a label width of 8.
        // Free 3 gives one gap and width 2. Free 2 gives no gaps and width 2.
        int spaces = 2;
        int labelWidth = freeWidth - spaces;
        if (labelWidth < 2) {
            spaces = 1;
            labelWidth = freeWidth - spaces;
        }
        if (labelWidth < 2) {
            spaces = 0;
            labelWidth = Math.max(1, freeWidth);
        }

        StringBuilder result = new StringBuilder();
        result.append(formatRow("等级", priceHeader, "小计", labelWidth, priceWidth, rowTotalWidth, spaces));
        result.append("\n");
        for (PlainRow row : rows) {
            result.append(formatRow(row.label, row.price, row.total, labelWidth, priceWidth, rowTotalWidth, spaces));
            result.append("\n");
        }
        // Drops the trailing newline; the header row guarantees the builder is never empty here.
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * The label is left-aligned and the price and subtotal are right-aligned, each cut and padded
     * to its column. With spaces 1 only the label-to-price gap remains.
     */
    private static String formatRow(String label, String price, String total, int labelWidth, int priceWidth, int totalWidth, int spaces) {
        StringBuilder row = new StringBuilder();
        row.append(padText(truncateText(label, labelWidth), labelWidth, false));
        if (spaces > 0) {
            row.append(" ");
        }
        row.append(padText(truncateText(price, priceWidth), priceWidth, true));
        if (spaces > 1) {
            row.append(" ");
        }
        row.append(padText(truncateText(total, totalWidth), totalWidth, true));
        return row.toString();
    }

    /**
     * Returns null when the template lacks a size, so the caller leaves the JSON untouched.
     * Returns an empty list when the feature is off or there are no categories, and then the
     * caller removes the tagged element without replacing it.
     */
    private static List<PrintElement> buildPriceElements(AbstractLabelPrinter printer, SdkProduct product, BigDecimal quantity, PrintElement template, boolean requestedBold) {
        if (template == null || template.getWidth() == null || template.getHeight() == null) {
            return null;
        }
        if (!AppSettings.categoryPriceEnabled || product == null) {
            return Collections.emptyList();
        }

        List<SyncCustomercategory> categories = CustomerCategoryRepo.getInstance().queryWhere("enable=1", null);
        if (!ListUtils.isNotEmpty(categories)) {
            return Collections.emptyList();
        }

        // The template's decimal-format flag selects the compact price text.
        boolean compact = template.isDecimalFormat();
        List<LayoutRow> rows = new ArrayList<>();
        String baseUnit = getBaseUnitLabel(printer, product);
        String priceHeader = StringUtil.hasText(baseUnit) ? "单价/" + baseUnit : "单价";

        TextPaint paint = createPaint(template, requestedBold);
        // Widths here are measured in paint pixels, not in characters as in the plain-text table.
        float priceWidth = paint.measureText(priceHeader);
        float totalWidth = paint.measureText("小计");

        for (SyncCustomercategory category : categories) {
            if (category == null || StringUtil.isEmpty(category.getName())) {
                continue;
            }

            BigDecimal unitPrice = getCategoryPrice(product, category.getUid());
            if (unitPrice == null) {
                continue;
            }

            BigDecimal safeQuantity = quantity == null ? BigDecimal.ZERO : quantity;
            BigDecimal total = SellingManager.scaleAmount(AppSettings.amountScale, unitPrice.multiply(safeQuantity));
            String priceText = CurrencyConfig.symbol + ReceiptTagHelper.formatPrice(unitPrice, compact);
            String totalText = CurrencyConfig.symbol + ReceiptTagHelper.formatPrice(total, compact);
            rows.add(new LayoutRow(category.getName(), priceText, totalText));
            priceWidth = Math.max(priceWidth, paint.measureText(priceText));
            totalWidth = Math.max(totalWidth, paint.measureText(totalText));
        }

        if (!rows.isEmpty()) {
            priceWidth = Math.max(priceWidth, paint.measureText(CurrencyConfig.symbol));
            totalWidth = Math.max(totalWidth, paint.measureText(CurrencyConfig.symbol));
        }

        // Element sizes are converted to paint pixels at a factor of 8.
        priceWidth += 8f;
        // Adds eight pixels, one element unit, of padding to each numeric column.
        totalWidth += 8f;
        // At this point labelWidth holds the whole template width; below it is reused for the free
        // space left to the category column.
        float labelWidth = template.getWidth() * 8f;
        float space = paint.measureText(" ");
        int spaces = 2;
        float free = labelWidth - priceWidth - totalWidth - (spaces * space);
        // The minimum label column is the width of one full-width character.
        float minimum = paint.measureText("等");
        if (free < minimum) {
            spaces = 1;
            free = labelWidth - priceWidth - totalWidth - (spaces * space);
        }
        if (free < minimum) {
            spaces = 0;
            free = labelWidth - priceWidth - totalWidth;
        }
        // This can reach 0 on a narrow template, and fitText then blanks every label.
        labelWidth = Math.max(0, free);

        float labelX = labelWidth / 8f;
        float priceUnitWidth = priceWidth / 8f;
        float totalUnitWidth = totalWidth / 8f;
        float spaceUnitWidth = spaces > 0 ? space / 8f : 0f;
        float lineHeight = lineHeight(template, requestedBold);

        // Truncates, for example height 20 with line height 4.5 gives 4 lines.
        int totalRows = (int) (template.getHeight() / lineHeight);
        if (totalRows <= 0) {
            return Collections.emptyList();
        }

        // One line is taken by the header, so the example above renders at most 3 categories;
        // extra rows are dropped.
        int rowsToRender = Math.min(rows.size(), Math.max(0, totalRows - 1));
        float x = template.getX();
        float y = template.getY();
        // priceX and totalX are right edges; copyTextElement positions each cell so that it ends
        // there, which right-aligns the numbers.
        float priceX = x + labelX + spaceUnitWidth + priceUnitWidth;
        float totalX = priceX + (spaces > 1 ? spaceUnitWidth : 0f) + totalUnitWidth;
        // The capacity fits three cells for the header and for each rendered row.
        List<PrintElement> elements = new ArrayList<>((rowsToRender + 1) * 3);

        elements.add(copyElement(template, fitText(paint, "等级", labelWidth), x, y, labelX, lineHeight, "left", requestedBold));
        elements.add(copyTextElement(template, paint, priceHeader, priceX, y, lineHeight, requestedBold));
        elements.add(copyTextElement(template, paint, "小计", totalX, y, lineHeight, requestedBold));

        for (int index = 0; index < rowsToRender; index++) {
            LayoutRow row = rows.get(index);
            // Row n sits n line heights below the template's top.
            float rowY = y + ((index + 1) * lineHeight);
            elements.add(copyElement(template, fitText(paint, row.label, labelWidth), x, rowY, labelX, lineHeight, "left", requestedBold));
            elements.add(copyTextElement(template, paint, row.price, priceX, rowY, lineHeight, requestedBold));
            elements.add(copyTextElement(template, paint, row.total, totalX, rowY, lineHeight, requestedBold));
        }

        return elements;
    }

    /**
     * Looks up a per-category price for the product, passing 0L as the third key. Falls back to
     * the product's general customer price, which may itself be null; callers then skip the
     * category.
     */
    static BigDecimal getCategoryPrice(SdkProduct product, long categoryUid) {
        if (product == null) {
            return null;
        }

        SyncProductCustomerPrice customerPrice = ProductCustomerPriceManager.getInstance().findPrice(product.getUid(), categoryUid, 0L);
        if (customerPrice != null && customerPrice.getPrice() != null) {
            return customerPrice.getPrice();
        }
        return product.getCustomerPrice();
    }

    /**
     * Falls back in order: base unit name, then the base unit's synced name, then the
     * counting-item text for counted products, otherwise "". The empty result makes the header
     * plain "单价".
     */
    private static String getBaseUnitLabel(AbstractLabelPrinter printer, SdkProduct product) {
        if (product == null) {
            return "";
        }

        String baseUnitName = product.getBaseUnitName();
        if (StringUtil.hasText(baseUnitName)) {
            return baseUnitName;
        }

        SdkProductUnit baseUnit = product.getBaseUnit();
        if (baseUnit != null && baseUnit.getSyncProductUnit() != null) {
            return baseUnit.getSyncProductUnit().getName();
        }

        return product.isCounting() ? printer.getResourceString(R.string.cnt_item) : "";
    }

    /**
     * The default is scaled from the printer label width, at least 12. For example a label width
     * of 60 gives 60/40*24 = 36. An element 30 wide on that label gets round(36*30/60) = 18, never
     * less than 8.
     */
    private static int buildColumnWidth(AbstractLabelPrinter printer, PrintElement labelElement) {
        int defaultWidth = Math.max(12, (int) (printer.labelWidth / 40f * 24f + 0.5f));
        if (labelElement == null || labelElement.getWidth() == null || printer.labelWidth <= 0) {
            return defaultWidth;
        }

        return Math.max(8, Math.round(defaultWidth * labelElement.getWidth().floatValue() / printer.labelWidth));
    }

    /**
     * Exact match on code. For aliases, labels and categories a substring is enough, so tag
     * "price" also matches an alias "price_table".
     */
    private static boolean matchesKeyword(PrintElement element, String tagName) {
        if (element == null || StringUtil.isEmpty(tagName)) {
            return false;
        }
        if (tagName.equals(element.getCode())) {
            return true;
        }

        String aliases = element.getAliases();
        if (aliases != null && aliases.contains(tagName)) {
            return true;
        }

        String labels = element.getLabels();
        if (labels != null && labels.contains(tagName)) {
            return true;
        }

        String categories = element.getCategories();
        return categories != null && categories.contains(tagName);
    }

    /**
     * Text already at or over the target width is returned unchanged; callers truncate first.
     */
    private static String padText(String text, int targetWidth, boolean alignRight) {
        if (text == null) {
            text = "";
        }

        int padding = Math.max(0, targetWidth - StringUtil.displayWidth(text));
        if (padding == 0) {
            return text;
        }

        StringBuilder result = new StringBuilder(targetWidth);
        if (alignRight) {
            appendSpaces(result, padding);
            result.append(text);
        } else {
            result.append(text);
            appendSpaces(result, padding);
        }
        return result.toString();
    }

    /**
     * Skips parsing when the tag text does not occur at all. Returns the original string on every
     * failure and also when no element matched, so the JSON is re-serialized only after a
     * replacement.
     */
    static String injectPriceTable(AbstractLabelPrinter printer, String jsonItems, String tagName, SdkProduct product, BigDecimal quantity) {
        if (StringUtil.isEmpty(jsonItems) || StringUtil.isEmpty(tagName) || !jsonItems.contains(tagName)) {
            return jsonItems;
        }

        PrintElement originalItem = ReceiptTagHelper.findItemInText(printer, jsonItems, tagName);
        boolean requestedBold = ReceiptTagHelper.isBoldText(jsonItems, tagName);
        List<PrintElement> priceElements = buildPriceElements(printer, product, quantity, originalItem, requestedBold);
        if (priceElements == null) {
            return jsonItems;
        }

        try {
            PrintElement[] elements = ReceiptTagHelper.parseItems(printer, jsonItems);
            if (elements == null || elements.length == 0) {
                return jsonItems;
            }

            List<PrintElement> result = new ArrayList<>(elements.length + priceElements.size());
            boolean replaced = false;
            for (PrintElement element : elements) {
                // Only the first matching element is replaced; later matches are kept as they are.
                if (!replaced && matchesKeyword(element, tagName)) {
                    result.addAll(priceElements);
                    replaced = true;
                } else {
                    result.add(element);
                }
            }
            return replaced ? AppConfig.gson.toJson(result) : jsonItems;
        } catch (Exception exception) {
            AppLogger.logError(exception);
            return jsonItems;
        }
    }

    private static void appendSpaces(StringBuilder builder, int count) {
        for (int index = 0; index < count; index++) {
            builder.append(" ");
        }
    }

    /**
     * Adds characters one at a time by display width and stops at the first one that would
     * overflow. For example a limit of 3 keeps one full-width character plus one narrow one.
     */
    private static String truncateText(String value, int maxWidth) {
        if (value == null) {
            value = "";
        }
        if (StringUtil.displayWidth(value) <= maxWidth) {
            return value;
        }

        StringBuilder result = new StringBuilder();
        int width = 0;
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            width += StringUtil.displayWidth(String.valueOf(character));
            if (width > maxWidth) {
                break;
            }
            result.append(character);
        }
        return result.toString();
    }

    /**
     * Copies via a Gson round trip so the template stays unchanged. If the copy fails it returns
     * the template itself, without the new position or text.
     */
    private static PrintElement copyElement(PrintElement source, String text, float x, float y, float width, float height, String align, boolean bold) {
        PrintElement element = AppConfig.gson.fromJson(AppConfig.gson.toJson(source), PrintElement.class);
        if (element == null) {
            return source;
        }

        element.setX(x);
        element.setY(y);
        element.setWidth(width);
        element.setHeight(height);
        element.setItemName(text);
        // The cell text also becomes its item name and code, so a later matchesKeyword call tests
        // the text, not the original tag code.
        element.setCode(text);
        element.setText(text);
        element.setTexAlign(align);
        // When bold is false the template's own font weight is kept.
        if (bold) {
            element.setFontWeight("bold");
        }
        element.setHidden(Boolean.FALSE);
        element.setRelatedId(null);
        return element;
    }

    private static PrintElement copyTextElement(PrintElement source, TextPaint paint, String text, float rightX,
                                                float y, float height, boolean bold) {
        String safeText = text == null ? "" : text;
        // The width is the measured text plus eight pixels, in element units. Subtracting it from
        // the right edge makes the cell end at rightX.
        float width = (paint.measureText(safeText) + 8f) / 8f;
        return copyElement(source, safeText, rightX - width, y, width, height, "left", bold);
    }

    /**
     * Without a positive font size it returns a default paint, so measurements use the platform
     * default size.
     */
    private static TextPaint createPaint(PrintElement element, boolean bold) {
        TextPaint paint = new TextPaint();
        Float fontSize = element.getFontSize();
        if (fontSize == null || fontSize <= 0) {
            return paint;
        }

        paint.setTextSize(fontSize * 8f);
        int weight = fontWeight(element, bold);
        // Weights of 700 and above select bold monospace. Weights of 800 and above also stroke the
        // glyphs, with the width from strokeWidth.
        paint.setTypeface(weight >= 700 ? Typeface.create(Typeface.MONOSPACE, Typeface.BOLD) : Typeface.MONOSPACE);
        paint.setFakeBoldText(false);
        paint.setStyle(weight >= 800 ? Paint.Style.FILL_AND_STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth(weight, paint.getTextSize()));
        if ("italic".equalsIgnoreCase(element.getFontStyle())) {
            paint.setTextSkewX(-0.25f);
        }
        return paint;
    }

    /**
     * The bold flag wins, then a numeric weight clamped to 100–900, then keywords, then a parsed
     * number. For example "950" becomes 900, and unknown text becomes 400.
     */
    private static int fontWeight(PrintElement element, boolean bold) {
        if (bold) {
            return 700;
        }

        Integer weight = element.getNumericWeight();
        if (weight != null && weight > 0) {
            return Math.max(100, Math.min(900, weight));
        }

        String text = element.getFontWeight();
        if (text == null || text.trim().isEmpty() || "normal".equalsIgnoreCase(text) || "lighter".equalsIgnoreCase(text)) {
            return 400;
        }
        if ("bold".equalsIgnoreCase(text) || "bolder".equalsIgnoreCase(text)) {
            return 700;
        }
        try {
            return Math.max(100, Math.min(900, Integer.parseInt(text.trim())));
        } catch (NumberFormatException exception) {
            return 400;
        }
    }

    /**
     * For example a text size of 24 gives a stroke of 1.2 at weight 900, 0.6 at weight 800, and
     * none below 800.
     */
    private static float strokeWidth(int weight, float textSize) {
        if (weight >= 900) {
            return Math.max(1f, textSize * 0.05f);
        }
        if (weight >= 800) {
            return Math.max(0.5f, textSize * 0.025f);
        }
        return 0f;
    }

    /**
     * Converts the paint's height from top to descent back to element units after trimming four
     * pixels. For example 28.3 rounds up to 29, then 25/8 = 3.125, with 1 as the floor.
     */
    private static float lineHeight(PrintElement element, boolean bold) {
        Float fontSize = element.getFontSize();
        if (fontSize == null || fontSize <= 0) {
            return 1f;
        }

        Paint.FontMetrics metrics = createPaint(element, bold).getFontMetrics();
        return Math.max(1f, (float) (Math.ceil(metrics.descent - metrics.top) - 4.0d) / 8f);
    }

    /**
     * Returns "" for a width of zero or less, the whole text when it fits, else the longest prefix
     * that fits, which may be empty.
     */
    private static String fitText(TextPaint paint, String text, float width) {
        if (text == null) {
            text = "";
        }
        if (width <= 0 || text.length() == 0 || paint.measureText(text) <= width) {
            return width <= 0 ? "" : text;
        }

        int length = 0;
        for (int index = 1; index <= text.length(); index++) {
            if (paint.measureText(text, 0, index) > width) {
                break;
            }
            length = index;
        }
        return text.substring(0, length);
    }

    /**
     * Holds the cell texts of one category row for the plain-text table.
     */
    private static class PlainRow {
        private final String label;
        private final String price;
        private final String total;

        private PlainRow(String label, String price, String total) {
            this.label = label;
            this.price = price;
            this.total = total;
        }
    }

    /**
     * Holds the same triple of texts for the positioned-element table.
     */
    private static class LayoutRow {
        private final String label;
        private final String price;
        private final String total;

        private LayoutRow(String label, String price, String total) {
            this.label = label;
            this.price = price;
            this.total = total;
        }
    }
}
