package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.android_phone_pos.valririo.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.common.RamStatic;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.ClientPrintTemplateMetaData;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * A receipt of one sale (ticket), filled from the sale's client print template: the template's
 * item block ("#item" ... "#item") is repeated once per item, the other placeholders are filled
 * from the ticket (store, ticket info, pick-up number, tables, customer, payments, totals).
 */
public abstract class AbstractReceiptPrint extends BasePrintJob {

    private static final String ITEM_MARK = "#item";

    /** The sale the receipt is printed for. */
    protected Ticket ticket;
    /** The store logo is printed at the top. */
    protected boolean hasLogo;
    /** The template text: as loaded, then as prepared for the printer. */
    protected String template;
    /** The sale's items as cart products (sales) or as stored ticket items (history, web orders). */
    protected List<Product> products;
    protected List<SdkTicketItem> ticketItems;

    /** The whole item block of the template, markers included ("" when it has none). */
    protected String itemTemplate = "";
    /** One item's lines: the block without its marker lines. */
    protected String itemLineTemplate;
    /** The item lines the items are being filled from now. */
    protected String currentItemLineTemplate;
    protected boolean showCategory;
    protected boolean showCategoryTr;
    /** Items are sorted by their top category (the template shows the top category). */
    protected boolean categoryOrder;
    protected boolean printTaxControl;
    protected final HashMap<BigDecimal, BigDecimal> taxRateAmounts = new HashMap<>();
    protected final HashMap<BigDecimal, BigDecimal> taxRateTaxes = new HashMap<>();

    protected int nameColumnWidth = 12;
    protected int priceColumnWidth = 7;
    protected int qtyColumnWidth = 6;

    /** Totals of the filled item lines: original price, amount paid for them, their discount. */
    protected BigDecimal sumPrice = BigDecimal.ZERO;
    protected BigDecimal sumAmount = BigDecimal.ZERO;
    protected BigDecimal sumDiscount = BigDecimal.ZERO;
    protected BigDecimal totalAmount = BigDecimal.ZERO;
    protected BigDecimal totalQty = BigDecimal.ZERO;
    protected BigDecimal extraAmount = BigDecimal.ZERO;
    protected BigDecimal payAmount = BigDecimal.ZERO;
    protected BigDecimal subtotal = BigDecimal.ZERO;
    protected BigDecimal changeAmount = BigDecimal.ZERO;

    /** The chosen client template's meta data (global settings), or null. */
    protected ClientPrintTemplateMetaData templateMetaData;
    /** The filled template text before it is cut into lines (pre-order receipts). */
    protected String receiptBody;
    /** Empty lines added after the receipt. */
    protected int blankLines;

    /** The kind of ticket the receipt is printed for (0 sale, 1 stored ticket, 2 web order, ...). */
    public abstract int getType();

    // ---- template --------------------------------------------------------------------------

    /** The template with its style marks ([[ ]] small, [% %] double size) as printer codes. */
    protected String prepareTemplate(String template) {
        if (template == null) {
            return "";
        }
        return template.replace("[[", printer.smallFontText)
                .replace("]]", printer.defaultText)
                .replace("[%", printer.doubleSizeText)
                .replace("%]", printer.normalText);
    }

    /** Takes the meta data json the template loader passes back with the chosen template. */
    protected void applyTemplateMetaData(String metaData) {
        templateMetaData = TextUtils.isEmpty(metaData) ? null : JsonUtil.fromJson(metaData, ClientPrintTemplateMetaData.class);
    }

    public ClientPrintTemplateMetaData getTemplateMetaData() {
        return templateMetaData;
    }

    /** Removes the table-number line when the template's settings leave the table number off. */
    protected String applyTemplateOptions(String printStr) {
        if (templateMetaData != null && templateMetaData.getGlobalSettings() != null
                && templateMetaData.getGlobalSettings().isNotPrintTableNo()) {
            printStr = removeLineWith(printStr, "#{桌号}");
        }
        return printStr;
    }

    /** Reads the item block and the item lines of printStr, or the default lines without one. */
    protected void initItemTemplate(String printStr) {
        loadItemTemplate(printStr);
        loadItemLineTemplate(printStr);
        fillProductPlaceholder(printStr);
    }

    /** The item block's marker line up to the next "#item" marker, both included. */
    protected void loadItemTemplate(String printStr) {
        int start = itemBlockStart(printStr);
        int end = start < 0 ? -1 : printStr.indexOf(ITEM_MARK, printStr.indexOf('\n', start) + 1);
        if (start < 0 || end < 0 || printStr.indexOf('\n', start) < 0) {
            itemTemplate = "";
            return;
        }
        int close = printStr.indexOf('\n', end);
        itemTemplate = printStr.substring(start, close < 0 ? printStr.length() : close + 1);
    }

    /** The lines between the item block's marker lines. */
    protected void loadItemLineTemplate(String printStr) {
        int start = itemBlockStart(printStr);
        int lineEnd = start < 0 ? -1 : printStr.indexOf('\n', start);
        int end = lineEnd < 0 ? -1 : printStr.indexOf(ITEM_MARK, lineEnd + 1);
        if (end < 0) {
            return;
        }
        itemLineTemplate = printStr.substring(lineEnd + 1, end);
        currentItemLineTemplate = itemLineTemplate;
    }

    /** A template with "#{商品信息}" and no item block gets one line per item: name, price, qty, amount. */
    protected void fillProductPlaceholder(String template) {
        if (itemLineTemplate == null && template.contains("#{商品信息}")) {
            itemLineTemplate = "#{商品名称} #{单价} #{数量} #{小计}\n";
            currentItemLineTemplate = itemLineTemplate;
        }
    }

    /** Puts the filled item lines where the item block (or "#{商品信息}") is. */
    protected String fillItemBlock(String items, String printLine) {
        if (!TextUtils.isEmpty(itemTemplate) && printLine.contains(itemTemplate)) {
            return printLine.replace(itemTemplate, items);
        }
        return printLine.replace("#{商品信息}\n", items).replace("#{商品信息}", items);
    }

    protected void initCategoryOrder() {
        categoryOrder = showCategoryTr;
    }

    /** Column widths for the printer's line: two money columns, a quantity column, the name takes the rest. */
    protected void initColumnWidths() {
        priceColumnWidth = maxLineLen >= 48 ? 10 : 7;
        qtyColumnWidth = 6;
        nameColumnWidth = Math.max(8, maxLineLen - 2 * priceColumnWidth - qtyColumnWidth - 3);
        applyFontSizes();
    }

    /** Receipts with their own column sizes override this. */
    protected void applyFontSizes() {
    }

    // ---- items -----------------------------------------------------------------------------

    /** The cart's products, one line per cart line, in a list of the receipt's own. */
    protected List<Product> mergeProducts(List<Product> list) {
        return list == null ? new ArrayList<Product>() : new ArrayList<>(list);
    }

    /** Stored items are already one line per item. */
    protected List<SdkTicketItem> mergeTicketItems(List<SdkTicketItem> list) {
        return list == null ? new ArrayList<SdkTicketItem>() : list;
    }

    /** All products under one car number ("": no car grouping). */
    protected Map<String, List<Product>> groupProductsByCar(List<Product> list) {
        Map<String, List<Product>> map = new LinkedHashMap<>();
        map.put("", list == null ? new ArrayList<Product>() : list);
        return map;
    }

    protected Map<String, List<SdkTicketItem>> groupTicketItemsByCar(List<SdkTicketItem> list) {
        Map<String, List<SdkTicketItem>> map = new LinkedHashMap<>();
        map.put("", list == null ? new ArrayList<SdkTicketItem>() : list);
        return map;
    }

    /** Every car group starts from the template's item lines. */
    protected void prepareCarGrouping(int ticketType) {
        currentItemLineTemplate = itemLineTemplate;
    }

    /** Printers without client templates print the items as stored, newest last. */
    protected void prepareNonClientItems(int ticketType) {
        currentItemLineTemplate = itemLineTemplate;
    }

    protected void appendProduct(StringBuilder sb, Product product) {
        BigDecimal qty = product.getQty() == null ? BigDecimal.ZERO : product.getQty();
        BigDecimal price = product.getSdkProduct().getSellPrice() == null ? BigDecimal.ZERO : product.getSdkProduct().getSellPrice();
        BigDecimal amount = product.getAmount() == null ? price.multiply(qty) : product.getAmount();
        appendLine(sb, product.getSdkProduct().getName(), product.getSdkProduct().getBarcode(), price, qty, amount, product.getRemarks());
    }

    protected void appendTicketItem(StringBuilder sb, SdkTicketItem item) {
        BigDecimal qty = item.getQuantity() == null ? BigDecimal.ZERO : item.getQuantity();
        BigDecimal price = item.getSellPrice() == null ? BigDecimal.ZERO : item.getSellPrice();
        BigDecimal amount = item.getTotalAmount() == null ? price.multiply(qty) : item.getTotalAmount();
        String barcode = item.getSdkProduct() == null ? "" : item.getSdkProduct().getBarcode();
        appendLine(sb, item.getName(), barcode, price, qty, amount, item.getRemarks());
    }

    /** A refunded item's line: its amount is not counted in the receipt's totals. */
    protected void appendRefundedProduct(StringBuilder sb, Product product, List<Product> refunded) {
        BigDecimal price = sumPrice, amount = sumAmount, discount = sumDiscount;
        appendProduct(sb, product);
        sumPrice = price;
        sumAmount = amount;
        sumDiscount = discount;
    }

    /** A pre-order line of a cart product. */
    protected void appendItemLine(StringBuilder sb, Product product) {
        appendProduct(sb, product);
    }

    /** A web-order line; countTotals adds its quantity and amount to totalQty and totalAmount. */
    protected void appendItemLine(StringBuilder sb, SdkTicketItem item, boolean countTotals) {
        appendTicketItem(sb, item);
        if (countTotals) {
            totalQty = totalQty.add(item.getQuantity() == null ? BigDecimal.ZERO : item.getQuantity());
            totalAmount = totalAmount.add(item.getTotalAmount() == null ? BigDecimal.ZERO : item.getTotalAmount());
        }
    }

    /** Fills one item into the item lines and adds it to sumPrice, sumAmount and sumDiscount. */
    private void appendLine(StringBuilder sb, String name, String barcode, BigDecimal price, BigDecimal qty,
                            BigDecimal amount, String remark) {
        String line = currentItemLineTemplate != null ? currentItemLineTemplate
                : itemLineTemplate != null ? itemLineTemplate : "#{商品名称} #{单价} #{数量} #{小计}\n";
        BigDecimal original = price.multiply(qty);
        sumPrice = sumPrice.add(original);
        sumAmount = sumAmount.add(amount);
        sumDiscount = sumDiscount.add(original.subtract(amount));
        line = line.replace("#{单价}", StringUtil.padToWidth(priceColumnWidth, MoneyUtil.formatMoney(price), printer))
                .replace("#{数量}", StringUtil.padToWidth(qtyColumnWidth, MoneyUtil.formatQuantity(qty), printer))
                .replace("#{小计}", StringUtil.padToWidth(priceColumnWidth, MoneyUtil.formatMoney(amount), printer))
                .replace("#{条码}", barcode == null ? "" : barcode)
                .replace("#{备注}", remark == null ? "" : remark)
                .replace("#{商品名称}", StringUtil.fitToWidth(nameColumnWidth, name == null ? "" : name, printer));
        sb.append(line);
    }

    /** Pre-order receipts print every item of the cart. */
    protected List<Product> filterProducts(List<Product> list) {
        return list == null ? new ArrayList<Product>() : list;
    }

    /** Puts the item lines into the template text (pre-order receipts). */
    protected String buildItemsText(String itemsText, String printStr) {
        if (TextUtils.isEmpty(itemTemplate)) {
            loadItemTemplate(printStr);
        }
        return fillItemBlock(itemsText, printStr);
    }

    // ---- ticket fields ---------------------------------------------------------------------

    protected String fillStoreInfo(String printStr) {
        String address = RamStatic.sdkUser == null ? null : RamStatic.sdkUser.getAddress();
        return printStr.replace("#{店址}", address == null ? "" : address);
    }

    protected String fillTicketInfo(String printStr, Ticket ticket) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        String cashier = sdkTicket.getSdkCashier() == null ? "" : sdkTicket.getSdkCashier().getName();
        String jobNumber = sdkTicket.getSdkCashier() == null ? "" : sdkTicket.getSdkCashier().getJobNumber();
        return printStr.replace("#{单据号}", nullToEmpty(sdkTicket.getSn()))
                .replace("#{结账时间}", nullToEmpty(sdkTicket.getDatetime()))
                .replace("#{收银员姓名}", nullToEmpty(cashier))
                .replace("#{收银员工号}", nullToEmpty(jobNumber))
                .replace("#{就餐人数}", String.valueOf(sdkTicket.getPeopleNum()));
    }

    /** A reversed or refunded sale gets its title line above the receipt. */
    protected String fillTicketHeader(String printStr, SdkTicket sdkTicket, int ticketType, ArrayList<String> printStrings) {
        int title = sdkTicket.getReversed() == 1
                ? (sdkTicket.getRefund() == 0 ? R.string.del_sale_receipt : R.string.del_return_receipt)
                : sdkTicket.getRefund() == 1 ? R.string.return_receipt : 0;
        if (title != 0) {
            printStrings.addAll(printUtil.centerText(getResourceString(title)));
            printStrings.add(printUtil.solidLine());
        }
        return printStr;
    }

    protected String fillPickupNo(String printStr, String pickupNo) {
        return printStr.replace("#{牌号}", nullToEmpty(pickupNo));
    }

    protected String fillTableFields(String printStr, String tableNo, String tableArea, String tableNames) {
        return printStr.replace("#{桌号}", nullToEmpty(tableNo))
                .replace("#{区域}", nullToEmpty(tableArea))
                .replace("#{桌台}", nullToEmpty(tableNames));
    }

    /** The sale's tables: names joined, their seats as the number of diners when the ticket has none. */
    protected String fillTableInfo(String printStr, List<SdkRestaurantTable> tables) {
        StringBuilder names = new StringBuilder();
        if (tables != null) {
            for (SdkRestaurantTable table : tables) {
                if (names.length() > 0) {
                    names.append(',');
                }
                names.append(nullToEmpty(table.getName()));
            }
        }
        return printStr.replace("#{桌台}", names.toString());
    }

    /** Extra fields of the sale: its order remark. */
    protected String fillExtraFields(String printStr) {
        return printStr.replace("#{订单备注}", nullToEmpty(ticket.getRemark()));
    }

    /** The customer's fields; without a customer (or when not shown) their lines go. */
    protected String fillCustomer(String printStr, boolean show) {
        SdkCustomer customer = ticket.getSdkTicket().getSdkCustomer();
        if (customer == null || !show) {
            for (String p : new String[]{"#{会员姓名}", "#{会员号}", "#{会员电话}", "#{余额}", "#{积分}"}) {
                printStr = removeLineWith(printStr, p);
            }
            return printStr;
        }
        return printStr.replace("#{会员姓名}", nullToEmpty(customer.getName()))
                .replace("#{会员号}", nullToEmpty(customer.getNumber()))
                .replace("#{会员电话}", nullToEmpty(customer.getTel()))
                .replace("#{余额}", MoneyUtil.formatMoney(customer.getMoney()))
                .replace("#{积分}", MoneyUtil.formatMoney(customer.getPoint()));
    }

    /** One line per payment ("name:amount") at "#{支付方式}"; hidden payments remove the line. */
    protected String fillPayments(String printStr, boolean show) {
        if (!show) {
            return removeLineWith(printStr, "#{支付方式}");
        }
        StringBuilder sb = new StringBuilder();
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        if (payments != null) {
            for (SdkTicketPayment payment : payments) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(payName(payment)).append(':').append(MoneyUtil.formatMoney(payment.getAmount()));
            }
        }
        return printStr.replace("#{支付方式}", sb.toString());
    }

    /** Paid (taken) money and the change given back. */
    protected String fillPaymentSummary(String printStr) {
        BigDecimal taken = ticket.getTakeMoney() == null ? BigDecimal.ZERO : ticket.getTakeMoney();
        BigDecimal total = ticket.getSdkTicket().getTotalAmount() == null ? BigDecimal.ZERO : ticket.getSdkTicket().getTotalAmount();
        changeAmount = taken.subtract(total).max(BigDecimal.ZERO);
        return printStr.replace("#{实收}", MoneyUtil.formatMoney(taken))
                .replace("#{已付}", MoneyUtil.formatMoney(taken))
                .replace("#{找零}", MoneyUtil.formatMoney(changeAmount));
    }

    /** The sale's pay method names, comma separated. */
    protected String getPayMethods(int type) {
        StringBuilder sb = new StringBuilder();
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        if (payments != null) {
            for (SdkTicketPayment payment : payments) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(payName(payment));
            }
        }
        return sb.toString();
    }

    /** The payments as "name:amount" entries, for the kitchen/order displays. */
    public String getPaymentDescription(int printPos) {
        StringBuilder sb = new StringBuilder();
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        if (payments != null) {
            for (SdkTicketPayment payment : payments) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(payName(payment)).append(':').append(MoneyUtil.formatDecimal(payment.getAmount()));
            }
        }
        appendPaymentSuffix(sb);
        return sb.toString();
    }

    /** Ends the payment description's line on the printer. */
    protected void appendPaymentSuffix(StringBuilder sb) {
        if (printer != null) {
            sb.append(printer.newlineText);
        }
    }

    /** Web-order text common to all sources: the order source and delivery fee. */
    protected String fillCommonPlaceholders(String template) {
        return template.replace("#{订单来源}", nullToEmpty(ticket.getOrderSource()))
                .replace("#{配送费}", MoneyUtil.formatMoney(ticket.getSdkTicket().getShippingFee()));
    }

    protected String fillExtraPlaceholders(String template) {
        return template.replace("#{打包费}", MoneyUtil.formatMoney(ticket.getSdkTicket().getPackageFee()));
    }

    /** Placeholders still empty at the end of a web-order receipt are taken out. */
    protected String fillFooterPlaceholders(String template) {
        return template.replace("#{尾注}", "");
    }

    /** A pre-order receipt drops its customer lines when the sale has no customer. */
    protected String applyCustomerBlock(String printStr, boolean hasCustomer) {
        return hasCustomer ? printStr : fillCustomer(printStr, false);
    }

    /** Style marks left in the filled text become printer codes. */
    protected String formatPrintText(String printStr) {
        return prepareTemplate(printStr);
    }

    protected String applyPrintStyle(String printStr) {
        return prepareTemplate(printStr);
    }

    /** Optional placeholders nothing filled are removed. */
    protected String applyPostProcessing(String printStr) {
        return printStr.replace("#{档口}", "");
    }

    protected void setReceiptBody(String receiptBody) {
        this.receiptBody = receiptBody;
    }

    protected void setBlankLines(int blankLines) {
        this.blankLines = blankLines;
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** The plain "#item" marker line of the items; a section's own "#item-..." block when there is none. */
    private static int itemBlockStart(String printStr) {
        int plain = printStr.indexOf(ITEM_MARK + "\n");
        return plain >= 0 ? plain : printStr.indexOf(ITEM_MARK);
    }

    private static String payName(SdkTicketPayment payment) {
        return TextUtils.isEmpty(payment.getName()) ? nullToEmpty(payment.getPayMethod()) : payment.getName();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** printStr without the lines holding the placeholder. */
    private static String removeLineWith(String printStr, String placeholder) {
        StringBuilder sb = new StringBuilder();
        for (String line : printStr.split("\n", -1)) {
            if (!line.contains(placeholder)) {
                sb.append(line).append('\n');
            }
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }
}
