/*
 * Builds a receipt for a product request: the company name, an emphasized title with cashier and
 * request time, then a three-column table of name, quantity and subtotal with a summary line.
 * toPrintStrings binds the printer and a new PrintLayout into shared fields. It computes the
 * column widths from the header text lengths and only then builds the lines, because
 * buildItemLines uses both the widths and the layout helper. Missing prices show as "***" instead
 * of a number.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ProductRequestPrintModel;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;
import app.display.AppLogger;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductRequestPrinter extends BasePrintJob {

    private ProductRequestPrintModel request;

    private SdkCashier cashier;

    public ProductRequestPrinter(ProductRequestPrintModel request, SdkCashier cashier) {
        this.request = request;
        this.cashier = cashier;
    }

    /**
     * 品名 数量 金额 在自定义字段内宽逻辑中计算
     **/
    private int qtyColumnWidth;
    /**
     * Set by computeColumnWidths; together with qtyColumnWidth it adds up to maxLineLen.
     */
    private int amountColumnWidth;

    /**
     * The quantity column gets the printed length of the quantity and amount headers plus 70% of
     * the space left after all three headers, truncated; the amount column gets the rest. For a
     * 32-wide line, header length 12 and quantity-plus-amount length 8: (32 - 12) * 7 / 10 = 14,
     * so the quantity width is 22 and the amount width is 10.
     */
    private void computeColumnWidths() {
        int itemLenTotal2 = StringUtil.getPrintLength(
                getResourceString(R.string.product_name)
                        + getResourceString(R.string.qty)
                        + getResourceString(R.string.pin_print_total_amount), printer);
        int increasedLen = (maxLineLen - itemLenTotal2) * 7 / 10;

        int nLen = StringUtil.getPrintLength(
                getResourceString(R.string.qty)
                        + getResourceString(R.string.pin_print_total_amount), printer);

        qtyColumnWidth = nLen + increasedLen;
        amountColumnWidth = maxLineLen - qtyColumnWidth;
    }

    private ArrayList<String> buildItemLines() {
        ArrayList<String> lines = new ArrayList<>();

        lines.add(printUtil.solidLine());
        lines.add(printUtil.formatThreeColumns(getResourceString(R.string.product_name),
                getResourceString(R.string.qty),
                getResourceString(R.string.pin_print_total_amount), qtyColumnWidth, amountColumnWidth));

        BigDecimal totalAmount;
        BigDecimal costTotalAmount;
        BigDecimal qty;

        qty = request.getQuantity();

        totalAmount = BigDecimal.ZERO;

        costTotalAmount = BigDecimal.ZERO;

        for (ProductRequestPrintModel.ProductRequestProductItemPrintModel pri : request.getItems()) {
            // 流水销售数量
            BigDecimal saleQty = pri.getQuantity();
            BigDecimal giftAmount = BigDecimal.ZERO;

            AppLogger.debug("DDDDDD uStock = " + saleQty);

            // The unit name is appended directly to the quantity, for example 3 and "box" give
            // "3box".
            String saleQtyStr = MoneyUtil.formatDecimal(saleQty);
            String pName = pri.getProductUnitName();
            if (pName != null) {
                saleQtyStr += pName;
            }

            if (giftAmount != null && giftAmount.compareTo(BigDecimal.ZERO) > 0) {
                saleQtyStr += ManagerApp.getInstance().getString(
                        R.string.all_gift_print_count, MoneyUtil.formatDecimal(giftAmount));
            }

            // The subtotal stays "***" unless the item has a price.
            String itemSubtotalTextAfterDiscount = "***";
            if (pri.getSellPrice() != null && costTotalAmount != null) {
                BigDecimal amount2 = pri.getSellPrice().multiply(saleQty);
                costTotalAmount = costTotalAmount.add(amount2);
            } else {
                costTotalAmount = null;
            }

            // The line subtotal is price times quantity, for example 2.50 × 4 = 10.00. Once an
            // item lacks a price, the running total becomes null and stays null for all later
            // items.
            if (pri.getPrice() != null && totalAmount != null) {
                BigDecimal amount1 = pri.getPrice().multiply(saleQty);
                totalAmount = totalAmount.add(amount1);
                itemSubtotalTextAfterDiscount = MoneyUtil.formatDecimal(amount1);
            } else {
                totalAmount = null;
            }


            lines.add(
                    printUtil.formatThreeColumns(
                            ItemAmountUtil.formatProductName(pri.getProductName()),
                            saleQtyStr, itemSubtotalTextAfterDiscount, qtyColumnWidth, amountColumnWidth
                    )
            );


            // Specification, color and size are joined with "/" in that order, skipping empty
            // parts and a color of "n", for example "500g" and "L" give "500g/L".
            StringBuilder sb = new StringBuilder(maxLineLen);
            String spec = pri.getSpecification();
            if (StringUtil.hasText(spec)) {
                sb.append(spec);
            }
            String color = pri.getColor();
            if (StringUtil.hasText(color) && !color.equals("n")) {
                if (sb.length() > 0) {
                    sb.append("/");
                }
                sb.append(color);
            }
            String size = pri.getSize();
            if (StringUtil.hasText(size)) {
                if (sb.length() > 0) {
                    sb.append("/");
                }
                sb.append(size);
            }

            if (sb.length() > 0) {
                // The detail line is indented with two tabs and printed only when at least one
                // part is present.
                lines.add("\t\t" + sb + printer.newlineText);
            }
        }

        lines.add(printUtil.solidLine());
        String remarkPrint = request.getRemark();
        // The remark line is printed only for a non-null, non-empty remark.
        if (null != remarkPrint && !remarkPrint.equals("")) {
            lines.add(getResourceString(R.string.mark_str)
                    + remarkPrint + printer.newlineText);
        }

        // The summary uses the request's own total, not the loop sums, and prints "***" when it is
        // null; the quantity shown is the request-level quantity.
        BigDecimal requestTotalAmount = request.getTotalAmount();
        String amountPrintStr;
        if (requestTotalAmount != null) {
            amountPrintStr = ItemAmountUtil.formatTotalAmount(requestTotalAmount);
        } else {
            amountPrintStr = "***";
        }
        lines.add(getResourceString(R.string.flow_request_all)
                + request.getItems().size() + getResourceString(R.string.flow_request_1_str) + qty
                + getResourceString(R.string.flow_request_2_str) + amountPrintStr
                + printer.newlineText);

        return lines;
    }

    private ArrayList<String> buildCashierLines() {
        ArrayList<String> lines = new ArrayList<>();

        ArrayList<String> headLines = printUtil.emphasizeCentered(getResourceString(R.string.flow_request));
        lines.addAll(headLines);

        // The cashier is shown as name and job number joined by "-", so cashier must be non-null.
        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashierName + printer.newlineText);
        lines.add(getResourceString(R.string.time_str) + ": " + request.getDatetime()
                + printer.newlineText);

        return lines;
    }

    public ArrayList<String> buildLines() {
        ArrayList<String> lines = new ArrayList<>();

        SdkUser sdkUser = RamStatic.sdkUser;
        // RamStatic.sdkUser must be set before printing, because it is read here without a null
        // check.
        lines.addAll(printUtil.centerText(sdkUser.getCompany()));

        lines.addAll(buildCashierLines());

        lines.addAll(buildItemLines());

        // Three blank lines end the receipt.
        lines.add(printer.newlineText);
        lines.add(printer.newlineText);
        lines.add(printer.newlineText);

        return lines;
    }

    /**
     * {@code public synchronized} = Java 的同步方法修饰符，用于多线程安全。
     *
     * 作用	说明
     * 同步方法	多个线程访问时，同一时间只允许一个线程执行该方法
     * 防止数据不一致	保护共享数据或资源时很关键
     * 性能开销	因为每次只能一个线程执行，可能造成等待
     *
     * ✅ 使用场景：
     * 当你有多个线程（如多线程打印或操作共享资源）访问同一个对象实例，并且该实例内部有可能变更状态。
     *
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        // The printer is assigned before computeColumnWidths, which passes it to
        // StringUtil.getPrintLength. synchronized keeps concurrent calls from swapping printer and
        // printUtil between these steps.
        this.printer = printer;
        printUtil = new PrintLayout(printer);

        computeColumnWidths();

        return buildLines();
    }
}
