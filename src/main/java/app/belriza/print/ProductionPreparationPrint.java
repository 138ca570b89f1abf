/*
 * Builds a prep-list receipt for one plan date. It prints the store name from the global signed-in
 * user. Then, for each time interval, it prints a section per workstation listing products sorted
 * by planned quantity. toPrintStrings sets the printer's line length to the paper width and
 * creates the layout helper first, because addProductLine reads both fields and is only called
 * after they are set. Every produced line is also written to the log with its line breaks escaped.
 */
package app.belriza.print;

import app.printer.BasePrinter;
import app.printer.PaperWidthTable;
import app.printer.PrintLayout;

import app.display.AppLogger;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.belriZa.ProductionPreparationInterval;
import cn.valririo.www.mo.belriZa.ProductionPreparationItem;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.common.RamStatic;

public class ProductionPreparationPrint extends BasePrintJob {

    private String date;
    /**
     * Iterated directly, so it must be non-null; an empty list prints only the header block.
     */
    private List<ProductionPreparationInterval> intervals;

    public ProductionPreparationPrint(String date, List<ProductionPreparationInterval> intervals) {
        this.date = date;
        this.intervals = intervals;
    }

    // 商品名称按行宽换行，数量右对齐接在最后一行后面，放不下时另起一行
    private void addProductLine(List<String> strings, String productName, String quantityText) {
        // The name wraps at the full line width. With width 32 and a quantity 4 wide, a last
        // segment of width 20 passes 20 + 4 + 1 <= 32 and shares the quantity's line. One of width
        // 28 fails, so it is printed alone and the quantity gets its own line. The + 1 keeps at
        // least one space between name and quantity.
        int lineLength = printer.getMaxLineLength();
        List<String> nameLines = printUtil.splitText(nullToEmpty(productName), lineLength);
        for (int i = 0; i < nameLines.size() - 1; i++) {
            strings.addAll(printUtil.leftWithMarkers(nameLines.get(i)));
        }
        String lastLine = nameLines.isEmpty() ? "" : nameLines.get(nameLines.size() - 1);
        int quantityWidth = StringUtil.getPrintWidth(quantityText, printer);
        String mergedLine;
        if (StringUtil.getPrintWidth(lastLine, printer) + quantityWidth + 1 <= lineLength) {
            mergedLine = lastLine;
        } else {
            if (!lastLine.isEmpty()) {
                strings.addAll(printUtil.leftWithMarkers(lastLine));
            }
            mergedLine = "";
        }
        StringBuilder builder = new StringBuilder(mergedLine);
        // Pads with spaces until the width reaches lineLength - quantityWidth, so the quantity
        // ends at the right edge; in the example 20 becomes 28, then 28 + 4 = 32.
        while (StringUtil.getPrintWidth(builder.toString(), printer) < lineLength - quantityWidth) {
            builder.append(' ');
        }
        builder.append(quantityText);
        strings.addAll(printUtil.leftWithMarkers(builder.toString()));
    }

    /**
     * Keeps the first five characters, so 11:30:00 becomes 11:30; shorter values pass through, and
     * null or blank text becomes empty.
     */
    private String truncateTime(String time) {
        if (!StringUtil.hasText(time)) {
            return "";
        }
        return time.length() >= 5 ? time.substring(0, 5) : time;
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        // Changes the line length on the passed printer object itself, before PrintLayout is built
        // and before any width is measured.
        this.printer.setMaxLineLength(PaperWidthTable.getPaperWidth());
        this.printUtil = new PrintLayout(printer);

        List<String> strings = new ArrayList<>();
        AppLogger.getInstance().log("备菜小票开始生成：行宽=" + printer.getMaxLineLength());
        strings.addAll(printUtil.emphasizeLines("量化备菜小票"));
        strings.add(printer.lineBreak);
        // A null global user prints an empty centered store line instead of failing.
        SdkUser sdkUser = RamStatic.sdkUser;
        String company = sdkUser == null ? "" : nullToEmpty(sdkUser.getCompany());
        AppLogger.getInstance().log("备菜小票门店名称=" + company);
        strings.addAll(printUtil.centerWithMarkers(company));
        strings.addAll(printUtil.leftWithMarkers("计划日期：" + date));

        for (ProductionPreparationInterval interval : intervals) {
            strings.add(printUtil.solidLine());
            String intervalName = truncateTime(interval.getStartTime()) + "-" + truncateTime(interval.getEndTime());
            strings.addAll(printUtil.leftWithMarkers("餐段：" + intervalName));

            for (Map.Entry<String, List<ProductionPreparationItem>> stationEntry : interval.getWorkstationItems().entrySet()) {
                strings.add(printer.lineBreak);
                strings.add(printUtil.solidLine());
                strings.add(printer.lineBreak);
                strings.addAll(printUtil.emphasizeLines("工作站：" + nullToEmpty(stationEntry.getKey())));
                strings.addAll(printUtil.leftWithMarkers("时段：" + intervalName));
                strings.add(printer.lineBreak);

                // 按计划数量降序，未设置数量的排在最后
                List<ProductionPreparationItem> items = new ArrayList<>(stationEntry.getValue());
                // Sorts a copy, so the interval's own lists keep their order; plan quantities 2,
                // null, 5 become 5, 2, null. Collections.sort is stable, so equal quantities keep
                // their input order, and compareTo treats 2.0 and 2.00 as equal.
                Collections.sort(items, new Comparator<ProductionPreparationItem>() {
                    @Override
                    public int compare(ProductionPreparationItem left, ProductionPreparationItem right) {
                        if (left.getPlanQuantity() == null) {
                            return right.getPlanQuantity() == null ? 0 : 1;
                        }
                        if (right.getPlanQuantity() == null) {
                            return -1;
                        }
                        return right.getPlanQuantity().compareTo(left.getPlanQuantity());
                    }
                });

                for (ProductionPreparationItem item : items) {
                    // A missing plan quantity leaves only the unit name as the right-aligned text.
                    String quantity = item.getPlanQuantity() == null ? "" : item.getPlanQuantity().toPlainString();
                    addProductLine(strings, item.getProductName(), quantity + nullToEmpty(item.getUnitName()));
                    strings.add(printer.lineBreak);
                }
            }
        }

        strings.add(printer.lineBreak);
        AppLogger.getInstance().log("备菜小票生成完成：总行数=" + strings.size());
        // Each line is logged with carriage returns and newlines written as \r and \n, so every
        // log entry stays on one line.
        for (int i = 0; i < strings.size(); i++) {
            String line = strings.get(i)
                    .replace("\r", "\\r")
                    .replace("\n", "\\n");
            AppLogger.getInstance().log("备菜小票内容[" + i + "]=" + line);
        }
        return strings;
    }
}
