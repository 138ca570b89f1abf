/*
 * Turns an open table's items into bill text: an emphasised centred table name when a table is
 * given, the guest count, a three-column row per item, and a total computed here from the item
 * subtotals, followed by a blank line and the printer's cut command.
 */
package cn.valririo.www.hardware.printer.oject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * The plain bill of a pending (open table) order: the table and its guests, each item's quantity
 * and subtotal, and the total.
 */
public class PendingOrderBillPrinter extends BasePrintJob {
    private final List<PendingOrderItem> items;
    private final SdkRestaurantTable table;
    private final int peopleCount;

    public PendingOrderBillPrinter(List<PendingOrderItem> items, SdkRestaurantTable table, int peopleCount) {
        this.items = items;
        this.table = table;
        this.peopleCount = peopleCount;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);
        List<String> lines = new ArrayList<>();
        if (table != null) {
            lines.addAll(printUtil.emphasizeCentered(table.getName()));
        }
        lines.add(getResourceString(R.string.pending_bill_people) + peopleCount + printer.newlineText);
        lines.add(printUtil.solidLine());
        // The total is summed from the same rows that are printed, and a null subtotal adds zero;
        // for example, subtotals 12.50, null and 7.50 give 20.00.
        BigDecimal total = BigDecimal.ZERO;
        // With null items the bill has only the two rules and a zero total.
        if (items != null) {
            for (PendingOrderItem item : items) {
                lines.add(printUtil.formatThreeColumnsAuto(item.getProductName(),
                        MoneyUtil.formatQuantity(item.getQuantity()), MoneyUtil.formatMoney(item.getSubTotal())));
                total = total.add(item.getSubTotal() == null ? BigDecimal.ZERO : item.getSubTotal());
            }
        }
        lines.add(printUtil.solidLine());
        lines.addAll(printUtil.formatTwoColumns(getResourceString(R.string.total), MoneyUtil.formatMoney(total)));
        lines.add(printer.newlineText);
        // The blank line comes before the cut text, so the total is not the last line printed
        // before the cut.
        lines.add(printer.cutText);
        return lines;
    }
}
