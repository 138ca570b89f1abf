package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumUtil;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * A kitchen slip of one sale: a header (what happened to the order, its table or mark number, its
 * number and time), then the dishes, each with its quantity, tastes and remark. Subclasses lay the
 * dishes out (all on one slip, or one slip per dish) from {@link #products} or {@link #ticketItems}.
 */
public abstract class AbstractPrintJob extends BasePrintJob {

    protected Ticket ticket;
    protected List<Product> products;
    protected List<SdkTicketItem> ticketItems;
    /** The dishes come from {@link #ticketItems} (the sale's stored items) instead of products. */
    protected boolean useTicketItems;
    /** Set by the item-list constructor: the items are a web/grouped order's stored items. */
    protected boolean flag;
    /** What happened to the order (kitchen print status: 1 return, 2 urge, 3 modify, 4 add, ...). */
    public int printState;
    /** The kitchen mode the slip is printed in (5 and 7 print each rule once). */
    public Integer kitchenMode;
    /** The slip checks the cashier's permission before printing. */
    public boolean auth = true;
    /** A printed copy is kept in the print history. */
    public boolean uploadHistory = true;

    public AbstractPrintJob() {
    }

    public AbstractPrintJob(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = copyProducts(products);
        this.index = index;
    }

    public AbstractPrintJob(Ticket ticket, List<SdkTicketItem> ticketItems, long index, boolean flag) {
        this.ticket = ticket;
        this.ticketItems = copyTicketItems(ticketItems);
        this.index = index;
        this.flag = flag;
        this.useTicketItems = true;
    }

    @Override
    public boolean allowUploadHistory() {
        return uploadHistory;
    }

    /** A list of its own, so later changes to the sale's list don't change the slip. */
    protected List<Product> copyProducts(List<Product> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    protected List<SdkTicketItem> copyTicketItems(List<SdkTicketItem> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    /** The title of the order's kitchen status, or "" for a new order. */
    protected String stateTitle() {
        switch (printState) {
            case 1:
            case 12:
                return getResourceString(R.string.kitchen_receipt_return);
            case 2:
                return getResourceString(R.string.kitchen_receipt_urge_serve);
            case 3:
            case 11:
                return getResourceString(R.string.kitchen_receipt_modify);
            case 4:
                return getResourceString(R.string.kitchen_receipt_add);
            case 5:
                return getResourceString(R.string.kitchen_receipt_wait);
            case 6:
                return getResourceString(R.string.kitchen_receipt_wake_up);
            case 7:
                return getResourceString(R.string.kitchen_receipt_reprint);
            case 14:
                return getResourceString(R.string.kitchen_receipt_serve_at_once);
            default:
                return "";
        }
    }

    /** Status title (large), table or mark number (large), sale number and time, a rule. */
    protected ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = new ArrayList<>();
        String title = stateTitle();
        if (!TextUtils.isEmpty(title)) {
            lines.addAll(printUtil.emphasizeCentered(title));
        }
        String table = tableText();
        if (!TextUtils.isEmpty(table)) {
            lines.addAll(printUtil.emphasizeLines(getResourceString(R.string.table_num) + ": " + table));
        }
        if (ticket.getSdkTicket() != null) {
            lines.add("NO." + nullToEmpty(ticket.getSdkTicket().getSn()) + printer.newlineText);
            lines.add(getResourceString(R.string.print_time) + ": " + nullToEmpty(ticket.getSdkTicket().getDatetime()) + printer.newlineText);
        }
        lines.add(printUtil.solidLine());
        return lines;
    }

    /** The sale's tables ("area-name,name"), else its mark number. */
    private String tableText() {
        List<SdkRestaurantTable> tables = ticket.getSdkRestaurantTables();
        if (tables == null || tables.isEmpty()) {
            return ticket.getMarkNO();
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(tables.get(0).getRestaurantAreaName())) {
            sb.append(tables.get(0).getRestaurantAreaName()).append("-");
        }
        for (int i = 0; i < tables.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(tables.get(i).getName());
        }
        return sb.toString();
    }

    /** One dish: "name x qty" large, then its tastes and remark. index is its place (null: not numbered). */
    protected ArrayList<String> buildProductLines(Product product, Integer index) {
        String tastes = product.getTags() == null ? "" : RamStatic.formatAttributes(product.getTags()).toString();
        return dishLines(index, product.getSdkProduct() == null ? "" : product.getSdkProduct().getName(),
                product.getQty(), tastes, product.getRemarks());
    }

    /** One stored item of the sale, laid out as {@link #buildProductLines}. */
    protected ArrayList<String> buildTicketItemLines(SdkTicketItem item, Integer index) {
        return dishLines(index, item.getName(), item.getQuantity(), "", item.getRemarks());
    }

    private ArrayList<String> dishLines(Integer index, String name, BigDecimal qty, String tastes, String remark) {
        ArrayList<String> lines = new ArrayList<>();
        String prefix = index == null ? "" : (index + 1) + ". ";
        lines.addAll(printUtil.emphasizeLines(prefix + nullToEmpty(name) + " x" + NumUtil.dcm2String(qty)));
        if (!TextUtils.isEmpty(tastes)) {
            lines.add(tastes + printer.newlineText);
        }
        if (!TextUtils.isEmpty(remark)) {
            lines.add(getResourceString(R.string.remark) + ": " + remark + printer.newlineText);
        }
        return lines;
    }

    /** The number of dishes on the slip. */
    protected void appendPaymentInfo(ArrayList<String> lines) {
        BigDecimal total = BigDecimal.ZERO;
        if (products != null) {
            for (Product product : products) {
                total = total.add(product.getQty());
            }
        } else if (ticketItems != null) {
            for (SdkTicketItem item : ticketItems) {
                total = total.add(item.getQuantity());
            }
        }
        lines.addAll(printUtil.formatTwoColumns(getResourceString(R.string.qty), NumUtil.dcm2String(total)));
    }

    /** The sale's remark under a rule at the foot of a slip. */
    protected void appendFooterLines(ArrayList<String> lines) {
        lines.add(printUtil.solidLine());
        if (!TextUtils.isEmpty(ticket.getRemark())) {
            lines.add(getResourceString(R.string.remark) + ": " + ticket.getRemark() + printer.newlineText);
        }
    }

    /** Feed and cut after the last slip. */
    protected void appendTrailer(ArrayList<String> lines) {
        lines.add(printer.newlineText);
        lines.add(printer.newlineText);
        lines.add(printer.cutText);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
