/*
 * Builds the lines of a stock-in receipt for one cart order: an emphasized title, the supplied
 * time, the order number, a header row, then each updated item's name and back quantity. Names
 * wrap to the name column, and only the first wrapped segment carries the quantity, padded to line
 * up under the header.
 */
package app.belriza.print;

import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.belriZa.BelriZaInOrder;
import cn.valririo.www.mo.belriZa.BelriZaInOrderItem;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BelriZaInOrderPrint extends BasePrintJob {

    private BelriZaInOrder inOrder;
    /**
     * Printed as supplied; the order's own times are not used.
     */
    private String inTime;

    public BelriZaInOrderPrint(BelriZaInOrder inOrder, String inTime) {
        this.inOrder = inOrder;
        this.inTime = inTime;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);

        List<String> strings;

        strings = new ArrayList<>();
        // 大标题
        strings.addAll(printUtil.emphasizeLines("餐车入库单"));
        // 入库时间
        strings.add("入库时间：" + inTime + printer.lineBreak);
        // 餐车单号
        strings.add("餐车单号：" + inOrder.getOrderNo() + printer.lineBreak);

        // Same column rule as the header: the name width is the label-plus-eight-spaces width
        // minus 2, so a label measuring 16 gives 14.
        int nameMaxWidth = 2;
        String nameStr = String.format("%s        ", "商品名称");
        nameMaxWidth = StringUtil.getTextWidth(nameStr, printer) - nameMaxWidth;
        AppLogger.log("dev---->nameStr = " + nameStr + "   nameSpace = " + nameMaxWidth);

        // 标题行：商品名称 入库数量
        strings.add("商品名称" + "        入库数量" + printer.lineBreak);

        // Rows come from getUpdateItems() in list order; an empty list leaves just the header row
        // and the closing blank line.
        List<BelriZaInOrderItem> items = inOrder.getUpdateItems();

        // 具体菜品计数
        if (ListUtils.isNotEmpty(items)) {
            for (BelriZaInOrderItem item : items) {
                String productName = item.getProductName();
                List<String> itemName = printUtil.splitText(productName, nameMaxWidth);
                for (int i = 0; i < itemName.size(); i++) {
                    String s = itemName.get(i);
                    String line;
                    if (i == 0) {
                        StringBuffer numberSpaces = new StringBuffer();
                        // Pads the first segment to nameMaxWidth + 2 columns; a width-6 segment
                        // with nameMaxWidth 14 gets 10 spaces.
                        int numberSpaceNum = nameMaxWidth + 2 - StringUtil.getTextWidth(s, printer);
                        if (numberSpaceNum > 0) {
                            for (int j = 0; j < numberSpaceNum; j++) {
                                numberSpaces.append(' ');
                            }
                        }
                        // The quantity prints with three decimals rounded half-down, e.g. 0.5
                        // prints 0.500, followed directly by the unit name.
                        line = s + numberSpaces + item.getBackQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getProductUnitName() + printer.lineBreak;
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
