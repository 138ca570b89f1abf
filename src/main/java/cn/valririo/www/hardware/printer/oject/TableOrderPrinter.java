/*
 * Produces kitchen-ticket lines for a table order by delegating to one of two table layouts.
 * toPrintStrings calls resolveTitle to learn whether a client template is configured. When one is
 * and a ticket exists, it writes the operation name and pending number onto the ticket and
 * delegates to TableTicketPrinter; otherwise TableExchangePrinter lays out the tables and products
 * directly. The other overrides report order metadata for PrintOrderInfo and return null instead
 * of empty values.
 */
package cn.valririo.www.hardware.printer.oject;

import app.lanritro.PrintOrderInfo;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Unit;

import app.print.PrintAction;

public class TableOrderPrinter extends BasePrintJob implements PrintOrderInfo {

    private final String operationName;
    private final int pendingNo;
    private final boolean printAll;

    private final SdkRestaurantTable defaultTable;
    /**
     * Checked before defaultTable when a table uid is resolved.
     */
    private final SdkRestaurantTable overrideTable;
    private final List<Product> products;
    private final long sourceUid;
    private final Ticket ticket;

    public TableOrderPrinter(SdkRestaurantTable defaultTable, SdkRestaurantTable overrideTable, List<Product> products
            , long sourceUid, String operationName, int pendingNo, boolean printAll, Ticket ticket) {
        this.defaultTable = defaultTable;
        this.overrideTable = overrideTable;
        this.products = products;
        this.sourceUid = sourceUid;
        this.operationName = operationName;
        this.pendingNo = pendingNo;
        this.printAll = printAll;
        this.ticket = ticket;
    }

    @Override
    public boolean allowUploadHistory() {
        // 上传打印历史
        return true;
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.KitchenTicket;
    }

    /**
     * Returns null when no kind-2 client template exists. A non-empty template also sets advanced
     * mode as a side effect, and toPrintStrings only uses the result as a non-empty check.
     */
    private String resolveTitle() {
        String fixedHeader = ReceiptTemplateKt.getClientPrintTemplateJson(this, 2, s -> discardString(s));
        if (StringUtil.isNullOrEmpty(fixedHeader)) {
            return null;
        }

        isAdvancedMode = true;
        return ItemAmountUtil.formatTemplate(fixedHeader);
    }

    @Override
    public List<Long> getHangOrderUids() {
        // A sameId of 0 means no hang order; otherwise it is reported as a one-element list.
        if (ticket == null || ticket.getSameId() == 0) {
            return null;
        }

        List<Long> hangOrderUids = new ArrayList<>();
        hangOrderUids.add(ticket.getSameId());
        return hangOrderUids;
    }

    @Override
    public Long getPrinterUid() {
        // A positive getIndex() wins over sourceUid; a non-positive result is reported as null.
        long printerUid = getIndex() > 0 ? getIndex() : sourceUid;
        return printerUid > 0 ? printerUid : null;
    }

    @Override
    public String getProductDesc() {
        if (ListUtils.isEmpty(products)) {
            return null;
        }

        // Names are de-duplicated in first-seen order and joined with CRLF; products without an
        // sdk product or a name are skipped.
        LinkedHashSet<String> productNameSet = new LinkedHashSet<>();
        for (Product product : products) {
            if (product == null || product.getSdkProduct() == null) {
                continue;
            }
            String productName = product.getSdkProduct().getName(false);
            if (!StringUtil.isNullOrEmpty(productName)) {
                productNameSet.add(productName);
            }
        }
        if (productNameSet.isEmpty()) {
            return null;
        }

        StringBuilder productDesc = new StringBuilder();
        for (String productName : productNameSet) {
            if (productDesc.length() > 0) {
                productDesc.append("\r\n");
            }
            productDesc.append(productName);
        }
        return productDesc.toString();
    }

    @Override
    public List<Long> getProductUids() {
        if (ListUtils.isEmpty(products)) {
            return null;
        }

        // Only positive uids are kept, de-duplicated in order; if none remain, null is returned.
        LinkedHashSet<Long> productUidSet = new LinkedHashSet<>();
        for (Product product : products) {
            if (product == null || product.getSdkProduct() == null) {
                continue;
            }
            long productUid = product.getSdkProduct().getUid();
            if (productUid > 0) {
                productUidSet.add(productUid);
            }
        }
        return productUidSet.isEmpty() ? null : new ArrayList<>(productUidSet);
    }

    @Override
    public String getSn() {
        return ticket == null || ticket.getSdkTicket() == null || StringUtil.isNullOrEmpty(ticket.getSdkTicket().getSn()) ? null
                : ticket.getSdkTicket().getSn();
    }

    @Override
    public Long getTableUid() {
        // Precedence is overrideTable, then defaultTable, then the ticket's first table, each used
        // only while the uid is still non-positive. For example, an override uid of 0 and a
        // default uid of 12 give 12.
        long tableUid = overrideTable != null ? overrideTable.getUid() : 0;
        if (tableUid <= 0 && defaultTable != null) {
            tableUid = defaultTable.getUid();
        }
        if (tableUid <= 0 && ticket != null && ListUtils.isNotEmpty(ticket.getSdkRestaurantTables())) {
            tableUid = ticket.getSdkRestaurantTables().get(0).getUid();
        }
        return tableUid > 0 ? tableUid : null;
    }

    @Override
    public String getWebOrderNo() {
        return ticket == null || ticket.getSdkTicket() == null || StringUtil.isNullOrEmpty(ticket.getSdkTicket().getWebOrderNo()) ? null
                : ticket.getSdkTicket().getWebOrderNo();
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // The printer and a layout helper are set on this job before delegating, although the
        // delegates build their own output.
        this.printer = printer;
        printUtil = new PrintLayout(printer);

        setMaxLineLen(printer.getMaxLineLength());

        String headerFormat = resolveTitle();
        if (!StringUtil.isNullOrEmpty(headerFormat) && ticket != null) {
            // Mutates the caller's ticket so that the templated layout can print the operation
            // name and pending number.
            ticket.setOrderOperationName(operationName);
            ticket.setPendingOrderNo(pendingNo);
            TableTicketPrinter printerTicket = new TableTicketPrinter(ticket, products, sourceUid, defaultTable, overrideTable, printAll);
            printerTicket.setMaxLineLen(printer.getMaxLineLength());
            return printerTicket.toPrintStrings(printer);
        }

        // Used when there is no template or no ticket; printAll controls whether product detail is
        // shown.
        TableExchangePrinter printerExchange = new TableExchangePrinter(defaultTable, overrideTable, products, sourceUid);
        printerExchange.setShowProductDetail(printAll);
        printerExchange.setOrderNo(pendingNo);
        printerExchange.setMaxLineLen(printer.getMaxLineLength());
        return printerExchange.toPrintStrings(printer);
    }

    /**
     * Template-lookup callback that ignores its string and returns null as Unit.
     */
    private static Unit discardString(String ignored) {
        return null;
    }
}
