/*
 * Renders a ticket as a pre-order slip. toPrintStrings builds a print context for the ticket's
 * tables and loads either the client's custom template (advanced mode) or the built-in narrow or
 * wide one. It then fills the template's placeholders in stages through the base class and
 * ReceiptTemplateKt helpers. buildReceiptLines finishes the fill with items, totals, customer,
 * remark and discounts, splits the text into printer lines and appends any order contact block.
 * Payment, subtotal and change are reset to zero on each call before filling, while the prepay
 * amount is kept apart and exposed by its getter.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.common.AppSettings;
import app.hang.PosSettings;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import app.printer.TicketPrintRouter;
import app.print.PrintAction;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.ReceiptPrintContext;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import app.display.AppLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PreOrderPrintObject extends TicketReceiptRenderer {

    /**
     * Prepayment for the pre-order, never null or negative after construction; in this class it is
     * only read through getPrepayAmount.
     */
    private final BigDecimal prepayAmount;

    public PreOrderPrintObject(Ticket ticket, List<Product> products, BigDecimal prepayAmount) {
        super(ticket, products, 0, null);
        this.ticket = ticket;
        // Null and negative inputs both become zero: -5.00 becomes 0 through max, while 12.50
        // stays 12.50.
        this.prepayAmount = prepayAmount != null ? prepayAmount.max(BigDecimal.ZERO) : BigDecimal.ZERO;
    }

    @Override
    public ArrayList<String> toPrintStrings(BasePrinter printer) {
        // When the router returns no context nothing below runs, and the method returns null
        // rather than an empty list, so callers must handle null.
        ReceiptPrintContext context = TicketPrintRouter.buildPrintContext(
                printer,
                ticket.getSdkRestaurantTables(),
                4,
                1,
                this);
        if (context == null) {
            return null;
        }
        restoreItemsFromSnapshot();
        this.printer = printer;

        // loadTemplate sets isAdvancedMode, so the layout helper is created and configured after
        // it to follow the mode of the template just loaded.
        loadTemplate();
        printUtil = new PrintLayout(printer);
        printUtil.setLayoutEnabled(isAdvancedMode);

        // Amounts are zeroed on every call before the fill, so the amount placeholders filled
        // later from subtotal and payAmount get zero rather than values left from an earlier
        // render.
        this.payAmount = BigDecimal.ZERO;
        this.subtotal = BigDecimal.ZERO;
        this.changeAmount = BigDecimal.ZERO;

        String strInit = this.prepareTemplate(this.template);
        AppLogger.logInfo("FFFFFF printStr = " + strInit);

        // Carriage returns are stripped so the later split on \n gives clean lines; the joined
        // table names, the areas and the names are worked out once and filled together with the
        // store info.
        String replace = strInit.replace("\r", "");
        String joinTableNames = ReceiptTemplateKt.joinTableNames(ticket.getSdkRestaurantTables(), "");
        String strAreas = ReceiptTemplateKt.getTableAreas(ticket.getSdkRestaurantTables(), "");
        String strNames = ReceiptTemplateKt.getTableNames(ticket.getSdkRestaurantTables(), "");

        String stringRubber = fillTableFields(
                ReceiptTemplateKt.fillStoreInfo(replace),
                joinTableNames,
                strAreas,
                strNames
        );

        // Address wrapping runs before the print style and post-processing; the result becomes the
        // receipt body, and only then are items sorted by category for this context.
        stringRubber = applyPrintStyle(
                ReceiptTemplateKt.fillWrappedAddress(this, stringRubber)
        );
        stringRubber = applyPostProcessing(stringRubber);
        setReceiptBody(stringRubber);
        sortItemsByCategory(context);

        setBlankLines(0);
        // Filtering happens after sorting, and this filtered list is what buildReceiptLines
        // iterates for item lines and totals.
        products = filterProducts(products);
        final ArrayList<String> stringList = new ArrayList<>();
        // In basic mode the slip gets a centred pre-order title and a rule; an advanced template
        // gets no added title.
        if (!isAdvancedMode) {
            stringList.addAll(printUtil.centerText(getResourceString(R.string.pre_ticket_printer_template)));
            stringList.add(printUtil.solidLine());
        }
        // The order number is filled before the payment QR placeholder, and both before
        // buildReceiptLines fills the remaining placeholders.
        String strTicket = ReceiptTemplateKt.replaceOrderNo(ticket, stringRubber);
        strTicket = replacePaymentQrCode(ticket, strTicket);
        stringList.addAll(buildReceiptLines(strTicket));

        return stringList;
    }

    /**
     * Replaces every payment QR placeholder with a #QR{...} control holding an https link to the
     * store domain's /m/table page for the ticket's first table: with table uid 12 the link ends
     * in tableno=12. Without a configured domain or without tables the placeholder is removed, and
     * a template without it is returned unchanged.
     */
    public String replacePaymentQrCode(Ticket ticket, String template) {
        if (template.contains("#{付款二维码}")) {
            String domain = PosSettings.getStoreWebSizeFullDomain();
            List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
            if (!TextUtils.isEmpty(domain) && ListUtils.isNotEmpty(sdkRestaurantTables)) {
                // Only the first table counts when a ticket spans several; the uid is turned into
                // text for the query string.
                String uid = sdkRestaurantTables.get(0).getUid() + "";
                String url = "https://" + domain + "/m/table?tableno=" + uid;
                template = template.replace("#{付款二维码}", "#QR{" + url + "}");
            } else {
                template = template.replace("#{付款二维码}", "");
            }
        }

        return template;
    }

    /**
     * Adds at most one header from the reversed and refund flags: reversed with refund 0 gives the
     * deleted-sale title, reversed with any other refund value the deleted-return title, and not
     * reversed with refund 1 the return title. Any other case adds nothing, and each title is
     * followed by a solid line.
     */
    protected void addReversedHeader(SdkTicket sdkTicket, ArrayList<String> stringList) {
        if (sdkTicket.getReversed() == 1) {
            if (sdkTicket.getRefund() == 0) {
                stringList.addAll(printUtil.centerText(getResourceString(R.string.del_sale_receipt)));
            } else {
                stringList.addAll(printUtil.centerText(getResourceString(R.string.del_return_receipt)));
            }
            stringList.add(printUtil.solidLine());
        } else if (sdkTicket.getRefund() == 1) {
            stringList.addAll(printUtil.centerText(getResourceString(R.string.return_receipt)));
            stringList.add(printUtil.solidLine());
        }
    }

    /**
     * Fills the remaining placeholders in a fixed order (ticket number, pickup number, tables,
     * ticket fields, formatting, items and amounts, customer, ticket, customer block, guide and
     * remark, discounts). It then makes one list entry per line, each ended with the printer's
     * newline, using the products, subtotal and payAmount set up by toPrintStrings.
     */
    public ArrayList<String> buildReceiptLines(String printStr) {
        final ArrayList<String> stringList = new ArrayList<>();

        SdkTicket sdkTicket = ticket.getSdkTicket();

        // The ticket number placeholder is cleared rather than filled on this slip.
        printStr = printStr.replace("#{单据号}", "");
        String strTicketSn = sdkTicket.getSn();
        String strMarkNO = ticket.getMarkNO();
        String strDaySeq = ticket.getDaySeq();
        // The number shown is resolved from template metadata, tables, mark number, ticket serial
        // and day sequence, and it fills the pickup placeholder.
        String strTableNo = ReceiptTemplateKt.resolveTableNo(this, getTemplateMetaData(), ticket.getSdkRestaurantTables(), strMarkNO, strTicketSn, strDaySeq);
        printStr = fillPickupNo(printStr, strTableNo);
        printStr = fillTableInfo(printStr, ticket.getSdkRestaurantTables());
        printStr = ReceiptTemplateKt.fillTicketPlaceholders(this, ticket, strTicketSn, printStr);
        printStr = formatPrintText(printStr);

        StringBuilder itemsBuilder = new StringBuilder(320);
        BigDecimal totalQuantity = BigDecimal.ZERO;
        // Every product gets an item line, but products with either of the two listed uids are
        // left out of the quantity total. A weighed product counts as one piece, so 2 loaves plus
        // 0.75 kg of cheese give 3.
        for (Product p : products) {
            if (p.getSdkProduct().getUid() != 999912388869479999L && p.getSdkProduct().getUid() != 88881238886947888L) {
                BigDecimal qty = p.getSdkProduct().isWeighting() ? BigDecimal.ONE : p.getQty();
                totalQuantity = totalQuantity.add(qty);
            }
            appendItemLine(itemsBuilder, p);
        }
        String itemsText = itemsBuilder.toString();
        // The joined item lines are adapted to the current template before the amount fill inserts
        // them together with the totals.
        itemsText = buildItemsText(itemsText, printStr);

        printStr = ReceiptTemplateKt.fillAmountInfo(this, ticket, totalQuantity, subtotal, payAmount, itemsText);

        SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
        printStr = ReceiptTemplateKt.fillCustomerInfo(this, sdkCustomer, printStr, !isAdvancedMode);

        printStr = ReceiptTemplateKt.fillTicket(this, ticket, printStr, false);
        boolean existCustomer = sdkCustomer != null;
        // The customer block is handled after fillTicket and depends only on whether the ticket
        // has a customer object.
        printStr = applyCustomerBlock(printStr, existCustomer);

        printStr = ReceiptTemplateKt.fillGuiderAndRemark(this, ticket, printStr);

        // Discount details are filled only when the order discount placeholder is present.
        if (printStr.contains("#{订单优惠}")) {
            printStr = ReceiptTemplateKt.fillDiscountDetails(this, printStr, ticket);
        }

        AppLogger.logInfo("FFFFFF printStr = " + printStr);

        // The reversed or refund header goes first in the list, above the template body.
        addReversedHeader(sdkTicket, stringList);

        // String.split drops trailing empty strings, so a sentinel line is appended to keep blank
        // lines at the end of the text. It never holds the tip placeholder, so it is the last
        // entry added and the removal below takes it out.
        String[] lineStrs = (printStr + "\nGSKDL").split("\\n");
        for (String lineStr : lineStrs) {
            if (lineStr == null) {
                continue;
            }

            // A line with the tip placeholder is expanded from the ticket's gratuity by addTipLine
            // instead of being copied.
            if (lineStr.contains("#{Tip}")) {
                addTipLine(lineStr, sdkTicket.getGratuity(), stringList);
            } else {
                stringList.add(lineStr + printer.newlineText);
            }
        }

        stringList.remove(stringList.size() - 1);

        // The contact block appears only when the order has a name, phone or address; a comment
        // alone does not bring it up, but is printed inside the block when present. Each field
        // prints only when it is non-null and non-empty.
        if ((ticket.getOrderName() != null && !ticket.getOrderName().equals(""))
                || (ticket.getOrderTel() != null && !ticket.getOrderTel().equals(""))
                || (ticket.getOrderAddress() != null && !ticket.getOrderAddress().equals(""))) {
            stringList.add(printUtil.solidLine());
            if (ticket.getOrderName() != null && !ticket.getOrderName().equals("")) {
                stringList.add(getResourceString(R.string.name_str) + ticket.getOrderName() + printer.newlineText);
            }

            if (ticket.getOrderTel() != null && !ticket.getOrderTel().equals("")) {
                stringList.add(getResourceString(R.string.tel_str) + ticket.getOrderTel() + printer.newlineText);
            }

            if (ticket.getOrderAddress() != null && !ticket.getOrderAddress().equals("")) {
                stringList.add(getResourceString(R.string.addr_str) + ticket.getOrderAddress() + printer.newlineText);
            }

            if (ticket.getOrderComment() != null && !ticket.getOrderComment().equals("")) {
                stringList.add(getResourceString(R.string.customer_remarks_str) + ticket.getOrderComment() + printer.newlineText);
            }
        }

        return stringList;
    }

    /**
     * Asks for the client's custom template of type 4 through a callback that applies the template
     * metadata. A non-empty result switches to advanced mode; otherwise the built-in narrow
     * template is used for 32-character lines and the wide one for any other width. Both paths
     * then go through formatRawText.
     */
    @Override
    protected void loadTemplate() {
        String strTemplate = ReceiptTemplateKt.getClientPrintTemplateJson(
                this,
                4,
                new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String metaData) {
                        applyTemplateMetaData(metaData);
                        return null;
                    }
                }
        );
        if (strTemplate != null && !strTemplate.isEmpty()) {
            template = strTemplate;
            isAdvancedMode = true;
        } else {
            template = maxLineLen == 32 ? AppSettings.narrowTemplate : AppSettings.wideTemplate;
        }

        template = ItemAmountUtil.formatRawText(template);
    }

    public BigDecimal getPrepayAmount() {
        return prepayAmount;
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.PreOrderTicket;
    }

}
