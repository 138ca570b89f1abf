/*
 * Builds a cart settlement receipt from a stock-in order and a handover record. The order supplies
 * the order number and the take, back and sell quantities for each item. The handover supplies
 * four money amounts, printed after a solid line. Start and end times are printed as supplied. The
 * name column is sized from the header label, and only the first wrapped segment of a name carries
 * quantities.
 */
package app.belriza.print;

import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.belriZa.BelriZaHandover;
import cn.valririo.www.mo.belriZa.BelriZaInOrder;
import cn.valririo.www.mo.belriZa.BelriZaInOrderItem;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BelriZaSettlementPrint extends BasePrintJob {

    /**
     * Source of the order number and item rows only; no money figure is read from it.
     */
    private BelriZaInOrder inOrder;
    /**
     * Source of all four money amounts; each getter must return non-null since setScale is called
     * on the result.
     */
    private BelriZaHandover handover;
    private String startTime;
    private String endTime;

    public BelriZaSettlementPrint(BelriZaInOrder inOrder, BelriZaHandover handover, String startTime, String endTime) {
        this.inOrder = inOrder;
        this.handover = handover;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);

        List<String> strings;
        strings = new ArrayList<>();
        // 大标题
        strings.addAll(printUtil.emphasizeLines("餐车结算"));
        // 开始时间
        strings.add("开始时间：" + startTime + printer.lineBreak);
        // 结束时间
        strings.add("结束时间：" + endTime + printer.lineBreak);
        // 餐车单号
        strings.add("餐车单号：" + inOrder.getOrderNo() + printer.lineBreak);

        // Name column width is the printed width of the padded header label minus 2, so quantities
        // align under the header.
        int nameMaxWidth = 2;
        String nameStr = String.format("%s        ", "商品名称");
        nameMaxWidth = StringUtil.getTextWidth(nameStr, printer) - nameMaxWidth;
        AppLogger.log("dev---->nameStr = " + nameStr + "   nameSpace = " + nameMaxWidth);

        // 标题行：商品名称 出库数量 入库数量 销售数量
        strings.add("商品名称" + "        出库数量 入库数量 销售数量" + printer.lineBreak);

        // Rows come from getUpdateItems() in list order; an empty list prints only the header
        // before the totals.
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
                        // The first segment is padded up to nameMaxWidth + 2 columns; with a
                        // 14-wide column, a 10-wide segment gets 6 spaces.
                        int numberSpaceNum = nameMaxWidth + 2 - StringUtil.getTextWidth(s, printer);
                        if (numberSpaceNum > 0) {
                            for (int j = 0; j < numberSpaceNum; j++) {
                                numberSpaces.append(' ');
                            }
                        }
                        // Three quantities in header order (take, back, sell), each with three
                        // decimals rounded half-down and the unit name appended, separated by one
                        // space.
                        line = s + numberSpaces +
                                item.getTakeQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getProductUnitName() + " " +
                                item.getBackQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getProductUnitName() + " " +
                                item.getSellQuantity().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + item.getProductUnitName() + printer.lineBreak;
                    } else {
                        line = s + printer.lineBreak;
                    }
                    strings.add(line);
                }
            }
        }

        // 分割线
        strings.add(printUtil.solidLine());
        // 应收总额
        strings.add("应收总额：" + handover.getTotalReceivable().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + "元" + printer.lineBreak);
        // 实收线上
        strings.add("实收线上：" + handover.getOnlinePaymentTotalAmount().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + "元" + printer.lineBreak);
        // 实收现金
        strings.add("实收现金：" + handover.getCashTotalAmount().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + "元" + printer.lineBreak);
        // 结算差价
        strings.add("结算差价：" + handover.getGap().setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + "元" + printer.lineBreak);

        // The money lines above end with the 元 suffix and use three decimals rounded half-down,
        // e.g. 12.3455 prints 12.345 and a gap of -0.5 prints -0.500; this blank line ends the
        // receipt.
        strings.add(printer.lineBreak);

        return strings;
    }
}
