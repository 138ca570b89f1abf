/*
 * Builds a front-of-house production slip from one order: an emphasized title, then the creation
 * time and id taken from the order, a header row, and each item's name and quantity. Names wrap at
 * the name column, and the first segment is padded so the quantity lines up under the header
 * label.
 */
package app.belriza.print;

import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.belriZa.ProduceOrder;
import cn.valririo.www.mo.belriZa.ProduceOrderItem;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProduceOrderPrint extends BasePrintJob {

    /**
     * Supplies every printed value; the items and each item's quantity must be non-null when the
     * lines are built.
     */
    private ProduceOrder produceOrder;

    public ProduceOrderPrint(ProduceOrder produceOrder) {
        this.produceOrder = produceOrder;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);

        List<String> strings;

        strings = new ArrayList<>();
        // 大标题
        strings.addAll(printUtil.emphasizeLines("前厅出品"));
        // 出品时间
        strings.add("出品时间：" + produceOrder.getCreateDatetime() + printer.lineBreak);
        // 出品单号
        strings.add("出品单号：" + produceOrder.getUid() + printer.lineBreak);

        // Name column is the header label with eight spaces, measured for this printer, minus 2; a
        // measured 16 gives a 14-wide column.
        int nameMaxWidth = 2;
        String nameStr = String.format("%s        ", "商品名称");
        nameMaxWidth = StringUtil.getTextWidth(nameStr, printer) - nameMaxWidth;
        AppLogger.log("dev---->nameStr = " + nameStr + "   nameSpace = " + nameMaxWidth);

        // 标题行：商品名称 出品数量
        strings.add("商品名称" + "        出品数量" + printer.lineBreak);

        List<ProduceOrderItem> items = produceOrder.getItems();
        // 具体菜品计数
        if (ListUtils.isNotEmpty(items)) {
            for (ProduceOrderItem item : items) {
                String productName = item.getProductName();
                List<String> itemName = printUtil.splitText(productName, nameMaxWidth);
                for (int i = 0; i < itemName.size(); i++) {
                    String s = itemName.get(i);
                    String line;
                    if (i == 0) {
                        StringBuffer numberSpaces = new StringBuffer();
                        // Pads the first segment to nameMaxWidth + 2; a 6-wide segment in a 14
                        // column gets 10 spaces, a 16-wide one gets none.
                        int numberSpaceNum = nameMaxWidth + 2 - StringUtil.getTextWidth(s, printer);
                        if (numberSpaceNum > 0) {
                            for (int j = 0; j < numberSpaceNum; j++) {
                                numberSpaces.append(' ');
                            }
                        }
                        // The quantity uses three decimals rounded half-down, so 1 prints 1.000,
                        // followed directly by the unit name.
                        line = s + numberSpaces + item.getQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getProductUnitName() + printer.lineBreak;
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
