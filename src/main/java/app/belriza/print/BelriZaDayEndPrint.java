/*
 * Builds the text lines of a day-end summary receipt from a page of orders. toPrintStrings walks
 * every order once. It sums five money totals and merges item quantities by product barcode into a
 * map. It then emits a header, the totals and a group of rows for each merged product. The
 * inherited printer and printUtil fields are set at the start of the call, and the layout helpers
 * below depend on them.
 */
package app.belriza.print;

import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.belriZa.BelriZaOrder;
import cn.valririo.www.mo.belriZa.BelriZaOrderItem;
import cn.valririo.www.mo.belriZa.BelriZaOrderPages;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BelriZaDayEndPrint extends BasePrintJob {

    /**
     * Source of the orders; getBelriZaOrders() must return a non-null list, since it is iterated
     * and its size is printed.
     */
    private BelriZaOrderPages orderPages;
    /**
     * Printed exactly as supplied on the day-end date line.
     */
    private String date;

    public BelriZaDayEndPrint(BelriZaOrderPages orderPages, String date) {
        this.orderPages = orderPages;
        this.date = date;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);

        List<String> strings;
        // Totals start at zero, so an empty order list prints 0.000 for every amount; each order's
        // five amounts must be non-null because BigDecimal.add rejects null.
        BigDecimal totalReceivable = BigDecimal.ZERO;
        BigDecimal totalReceipts = BigDecimal.ZERO;
        BigDecimal onlinePaymentTotalAmount = BigDecimal.ZERO;
        BigDecimal cashTotalAmount = BigDecimal.ZERO;
        BigDecimal gap = BigDecimal.ZERO;

        // 汇总金额，并按条码合并商品明细
        List<BelriZaOrder> belriZaOrders = orderPages.getBelriZaOrders();
        // Keyed by barcode; HashMap also accepts a null key, so items without a barcode merge into
        // one entry, and rows later print in the map's iteration order, not in order of first
        // appearance.
        Map<String, BelriZaOrderItem> orderItemMap = new HashMap<>();
        for (BelriZaOrder belriZaOrder : belriZaOrders) {
            totalReceivable = totalReceivable.add(belriZaOrder.getTotalReceivable());
            cashTotalAmount = cashTotalAmount.add(belriZaOrder.getCashTotalAmount());
            onlinePaymentTotalAmount = onlinePaymentTotalAmount.add(belriZaOrder.getOnlinePaymentTotalAmount());
            totalReceipts = totalReceipts.add(belriZaOrder.getTotalReceipts());
            gap = gap.add(belriZaOrder.getGap());

            List<BelriZaOrderItem> items = belriZaOrder.getItems();
            if (ListUtils.isNotEmpty(items)) {
                for (BelriZaOrderItem item : items) {
                    // A repeated barcode keeps the name and unit of its first occurrence and only
                    // accumulates the three quantities, e.g. take 2 then take 3.5 gives 5.5.
                    if (orderItemMap.containsKey(item.getProductBarcode())) {
                        BelriZaOrderItem deskItem = orderItemMap.get(item.getProductBarcode());
                        // 数量求和
                        deskItem.setTakeQuantity(deskItem.getTakeQuantity().add(item.getTakeQuantity()));
                        deskItem.setSellQuantity(deskItem.getSellQuantity().add(item.getSellQuantity()));
                        deskItem.setBackQuantity(deskItem.getBackQuantity().add(item.getBackQuantity()));
                    } else {
                        // The first item for a barcode is stored as a copy, so later quantities
                        // are added into the copy and the order it came from keeps its own values.
                        BelriZaOrderItem deskItem = new BelriZaOrderItem();
                        deskItem.setProductBarcode(item.getProductBarcode());
                        deskItem.setProductName(item.getProductName());
                        deskItem.setProductUnitName(item.getProductUnitName());
                        deskItem.setTakeQuantity(item.getTakeQuantity());
                        deskItem.setSellQuantity(item.getSellQuantity());
                        deskItem.setBackQuantity(item.getBackQuantity());
                        orderItemMap.put(item.getProductBarcode(), deskItem);
                    }
                }
            }
        }

        // Amounts below use setScale(3, ROUND_HALF_DOWN) with toPlainString: 1.2345 prints 1.234,
        // 1.23451 prints 1.235, and no exponent notation appears.
        strings = new ArrayList<>();
        // 大标题
        strings.addAll(printUtil.emphasizeLines("餐车日结"));
        // 日结日期
        strings.add("日结日期：" + date + printer.lineBreak);
        // 打印时间
        String nowDateTime = DateUtils2.getNowDateTime();
        // The print time is read when this method runs, so building the lines again gives a new
        // time.
        strings.add("打印时间：" + nowDateTime + printer.lineBreak);
        // 单据数量
        strings.add("共" + belriZaOrders.size() + "个餐车单" + printer.lineBreak);
        // 分割线
        strings.add(printUtil.solidLine());

        // 应收总额
        strings.add("应收总额： " + totalReceivable.setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + printer.lineBreak);
        // 实收总额
        strings.add("实收总额： " + totalReceipts.setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + printer.lineBreak);
        // 实收线上
        strings.add("实收线上： " + onlinePaymentTotalAmount.setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + printer.lineBreak);
        // 实收现金
        strings.add("实收现金： " + cashTotalAmount.setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + printer.lineBreak);
        // 结算差价
        strings.add("结算差价： " + gap.setScale(3, BigDecimal.ROUND_HALF_DOWN).toPlainString() + printer.lineBreak);

        // 分割线
        strings.add(printUtil.solidLine());

        // 合并商品明细
        strings.add("合并商品明细" + printer.lineBreak);

        // The name column width is the printed width of the header label plus its eight spaces,
        // minus 2; if that label measures 16, names wrap at 14 and the padding below brings
        // quantities to column 16, under the header.
        int nameMaxWidth = 2;
        String nameStr = String.format("%s        ", "商品名称");
        nameMaxWidth = StringUtil.getTextWidth(nameStr, printer) - nameMaxWidth;
        AppLogger.log("dev---->nameStr = " + nameStr + "   nameSpace = " + nameMaxWidth);

        // 标题行：商品名称 出库数量 入库数量 销售数量
        strings.add("商品名称" + "        出库数量 入库数量 销售数量" + printer.lineBreak);

        // 具体菜品计数
        if (orderItemMap.size() > 0) {
            // Each merged product yields one line per wrapped segment of its name; only the first
            // segment carries the quantities.
            for (Map.Entry<String, BelriZaOrderItem> entry : orderItemMap.entrySet()) {
                BelriZaOrderItem item = entry.getValue();
                String productName = entry.getValue().getProductName();
                List<String> itemName = printUtil.splitText(productName, nameMaxWidth);
                for (int i = 0; i < itemName.size(); i++) {
                    String s = itemName.get(i);
                    String line;
                    if (i == 0) {
                        StringBuffer numberSpaces = new StringBuffer();
                        // Padding is nameMaxWidth + 2 minus the segment width: with nameMaxWidth
                        // 14, a segment of width 6 gets 10 spaces, and a segment of width 16 or
                        // more gets none.
                        int numberSpaceNum = nameMaxWidth + 2 - StringUtil.getTextWidth(s, printer);
                        if (numberSpaceNum > 0) {
                            for (int j = 0; j < numberSpaceNum; j++) {
                                numberSpaces.append(' ');
                            }
                        }
                        // Take, back and sell quantities fill the header's three columns in that
                        // order, each followed by the unit name and separated by one space, so
                        // long values push later columns right instead of being cut.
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
        strings.add(printer.lineBreak);

        return strings;
    }
}
