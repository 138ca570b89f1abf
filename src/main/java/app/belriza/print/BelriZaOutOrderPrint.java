/*
 * Builds the lines of a stock-out receipt for one cart order: an emphasized title, the supplied
 * time, the order number, a header row, then each item's name with its take quantity. Long names
 * wrap at the name column. Continuation segments print alone. The first segment is padded so the
 * quantity starts where the header's quantity label does.
 */
package app.belriza.print;

import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.belriZa.BelriZaOutOrder;
import cn.valririo.www.mo.belriZa.BelriZaOutOrderItem;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BelriZaOutOrderPrint extends BasePrintJob {

    private BelriZaOutOrder outOrder;
    /**
     * Printed verbatim on the time line.
     */
    private String outTime;

    public BelriZaOutOrderPrint(BelriZaOutOrder outOrder, String outTime) {
        this.outOrder = outOrder;
        this.outTime = outTime;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);

        List<String> strings;

        strings = new ArrayList<>();
        // 大标题
        strings.addAll(printUtil.emphasizeLines("餐车出库单"));
        // 出库时间
        strings.add("出库时间：" + outTime + printer.lineBreak);
        // 餐车单号
        strings.add("餐车单号：" + outOrder.getOrderNo() + printer.lineBreak);

        // Name column width is the header label plus eight spaces, measured on this printer, minus
        // 2, e.g. 16 - 2 = 14.
        int nameMaxWidth = 2;
        String nameStr = String.format("%s        ", "商品名称");
        nameMaxWidth = StringUtil.getTextWidth(nameStr, printer) - nameMaxWidth;
        AppLogger.log("dev---->nameStr = " + nameStr + "   nameSpace = " + nameMaxWidth);

        // 标题行：商品名称 出库数量
        strings.add("商品名称" + "        出库数量" + printer.lineBreak);

        // Items print in list order; an empty list prints only the header and the trailing blank
        // line.
        List<BelriZaOutOrderItem> items = outOrder.getItems();
        // 具体菜品计数
        if (ListUtils.isNotEmpty(items)) {
            for (BelriZaOutOrderItem item : items) {
                String productName = item.getProductName();
                List<String> itemName = printUtil.splitText(productName, nameMaxWidth);
                for (int i = 0; i < itemName.size(); i++) {
                    String s = itemName.get(i);




                    String line;
                    if (i == 0) {
                        StringBuffer numberSpaces = new StringBuffer();
                        // Padding reaches nameMaxWidth + 2; when the segment is already that wide
                        // or wider, no spaces are added.
                        int numberSpaceNum = nameMaxWidth + 2 - StringUtil.getTextWidth(s, printer);
                        if (numberSpaceNum > 0) {
                            for (int j = 0; j < numberSpaceNum; j++) {
                                numberSpaces.append(' ');
                            }
                        }
                        // Uses the take quantity with its own take-quantity unit name instead of
                        // the general unit field; a quantity of 2 prints as 2.000.
                        line = s + numberSpaces + item.getTakeQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getTakeQuantityProductUnitName() + printer.lineBreak;
                    } else {
                        line = s + printer.lineBreak;
                    }
                    strings.add(line);
                }
            }
        }
        strings.add(printer.lineBreak);

        return strings;
    }
}
