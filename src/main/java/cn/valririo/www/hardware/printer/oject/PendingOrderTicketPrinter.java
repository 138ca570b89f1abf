/*
 * Prints a pending (hung) order ticket and supplies the order details through the PrintOrderInfo
 * getters: the table uid, the pending order uid, product uids and product names. toPrintStrings
 * first asks TicketPrintRouter for a print context and stops with null if none is built. It then
 * picks a template, either a client template JSON (which switches on advanced mode) or the
 * configured chit template for the line width. If the template resolves to nothing, the job goes
 * to PendingOrderBillPrinter; otherwise it goes to PendingOrderTemplatePrinter. Both are given the
 * same line width.
 */
package cn.valririo.www.hardware.printer.oject;

import app.common.AppSettings;
import app.lanritro.PrintOrderInfo;
import app.print.PrintAction;
import app.printer.BasePrinter;
import app.printer.TicketPrintRouter;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 挂单小票打印对象，按是否存在模板选择具体的打印实现。
 */
public class PendingOrderTicketPrinter extends BasePrintJob implements PrintOrderInfo {

    private List<PendingOrderItem> pendingItems;
    private SdkRestaurantTable table;
    private PendingOrder pendingOrder;
    private PendingOrderRefundItem refundItem;
    private SdkCustomer customer;

    public PendingOrderTicketPrinter(List<PendingOrderItem> items, SdkRestaurantTable table,
                                     PendingOrder pendingOrder, PendingOrderRefundItem refundItem,
                                     SdkCustomer customer) {
        this.pendingItems = items;
        this.table = table;
        this.pendingOrder = pendingOrder;
        this.refundItem = refundItem;
        this.customer = customer;
    }

    /**
     * Wraps the single table in a one-element list for the router, or passes null when there is no
     * table.
     */
    private List<SdkRestaurantTable> buildTableList() {
        if (table == null) {
            return null;
        }

        List<SdkRestaurantTable> tables = new ArrayList<>(1);
        tables.add(table);
        return tables;
    }

    /**
     * The table's own uid comes first, then the pending order's table uid. A uid of zero or less
     * counts as absent, so null is returned when neither is positive.
     */
    @Override
    public Long getTableUid() {
        if (table != null && table.getUid() > 0) {
            return table.getUid();
        }

        if (pendingOrder != null && pendingOrder.getTableUid() > 0) {
            return pendingOrder.getTableUid();
        }

        return null;
    }

    @Override
    public String getWebOrderNo() {
        return null;
    }

    @Override
    public String getSn() {
        return null;
    }

    @Override
    public Long getPrinterUid() {
        return null;
    }

    /**
     * Gives a one-element list holding the pending order uid, or null when there is no order or
     * its uid is not positive.
     */
    @Override
    public List<Long> getHangOrderUids() {
        if (pendingOrder != null && pendingOrder.getUid() > 0) {
            List<Long> hangOrderUids = new ArrayList<>(1);
            hangOrderUids.add(pendingOrder.getUid());
            return hangOrderUids;
        }

        return null;
    }

    /**
     * Gives distinct positive product uids in first-seen order. Null and non-positive entries are
     * skipped, and if nothing remains the result is null, not an empty list.
     */
    @Override
    public List<Long> getProductUids() {
        if (ListUtils.isEmpty(pendingItems)) {
            return null;
        }

        Set<Long> productUids = new LinkedHashSet<>();
        for (PendingOrderItem item : pendingItems) {
            if (item == null || item.getProductUid() <= 0) {
                continue;
            }

            productUids.add(item.getProductUid());
        }

        return productUids.isEmpty() ? null : new ArrayList<>(productUids);
    }

    /**
     * Gives the distinct non-empty product names in first-seen order, one per line with CRLF
     * separators, or null when no name remains.
     */
    @Override
    public String getProductDesc() {
        if (ListUtils.isEmpty(pendingItems)) {
            return null;
        }

        Set<String> productNames = new LinkedHashSet<>();
        for (PendingOrderItem item : pendingItems) {
            if (item == null || StringUtil.isEmpty(item.getProductName())) {
                continue;
            }

            productNames.add(item.getProductName());
        }

        if (productNames.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (String productName : productNames) {
            if (builder.length() > 0) {
                builder.append("\r\n");
            }

            builder.append(productName);
        }

        return builder.toString();
    }

    @Override
    public boolean allowUploadHistory() {
        return true;
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.BillTicket;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // The magic values 5 and 1 are passed unchanged to the router. A null context ends the job
        // before any template work.
        if (TicketPrintRouter.buildPrintContext(printer, buildTableList(), 5, 1, this) == null) {
            return null;
        }

        // The width is read only after the context call has succeeded and is later handed to
        // whichever delegate printer is used.
        int width = maxLineLen;
        // The callback ignores the string it receives; only the returned template text is used.
        String flexText = ReceiptTemplateKt.getClientPrintTemplateJson(this, 5, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                return null;
            }
        });
        String rawTemplate;
        if (StringUtil.hasValue(flexText)) {
            isAdvancedMode = true;
            rawTemplate = flexText;
        } else {
            // Exactly 32 selects the narrow chit template; any other width uses the 80 variant.
            rawTemplate = (maxLineLen == 32)
                    ? AppSettings.chitPrinterTemplate
                    : AppSettings.chitPrinterTemplate80;
        }

        String resolvedTemplate = ItemAmountUtil.extractValue(rawTemplate);
        if (StringUtil.isEmpty(resolvedTemplate)) {
            PendingOrderBillPrinter printer3 = new PendingOrderBillPrinter(pendingItems, table, pendingOrder.getPeopleCount());
            printer3.setMaxLineLen(width);
            return printer3.toPrintStrings(printer);
        }

        PendingOrderTemplatePrinter refundPrinter = new PendingOrderTemplatePrinter(pendingItems, table, pendingOrder, refundItem, customer);
        refundPrinter.setMaxLineLen(width);
        return refundPrinter.toPrintStrings(printer);
    }
}
