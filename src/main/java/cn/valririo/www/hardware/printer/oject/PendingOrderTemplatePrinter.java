/*
 * Fills a text bill template for an open-table order and splits it into printer lines. The
 * template is chosen and its font markers are turned into printer control text. It is then parsed
 * by the inherited parser, and each item, plus any returned item, is stamped into the item
 * template and placed in the item area. Order-level placeholders are replaced last.
 */
package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSettings;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * The bill of a pending (open table) order laid out by the store's bill template (client template
 * 5, else the built-in one for the paper width): table, guests, order number and times, the
 * customer, one item block per item, and a returned item with its reason.
 */
public class PendingOrderTemplatePrinter extends AbstractPrinter {
    private final List<PendingOrderItem> items;
    private final SdkRestaurantTable table;
    private final PendingOrder order;
    private final PendingOrderRefundItem refundItem;
    private final SdkCustomer customer;

    public PendingOrderTemplatePrinter(List<PendingOrderItem> items, SdkRestaurantTable table, PendingOrder order,
                                       PendingOrderRefundItem refundItem, SdkCustomer customer) {
        this.items = items;
        this.table = table;
        this.order = order;
        this.refundItem = refundItem;
        this.customer = customer;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);
        String raw = ReceiptTemplateKt.getClientPrintTemplateJson(this, 5, null);
        // A missing or empty client template falls back to a built-in one: a 32-column width picks
        // chitPrinterTemplate, and any other width picks chitPrinterTemplate80.
        if (raw == null || raw.isEmpty()) {
            raw = maxLineLen == 32 ? AppSettings.chitPrinterTemplate : AppSettings.chitPrinterTemplate80;
        }
        String text = ItemAmountUtil.formatTemplate(ItemAmountUtil.extractValue(raw));
        // Marker pairs become control text before parsing, so the item template already carries
        // them: [[ and ]] switch to small font and back, and [% and %] switch to double size and
        // back.
        text = text.replace("[[", printer.smallFontText).replace("]]", printer.defaultText)
                .replace("[%", printer.doubleSizeText).replace("%]", printer.normalText);
        // The buffer is cleared and the template parsed before getItemTemplate is first asked for.
        resetBuffer();
        parseTemplate(text);
        StringBuilder itemLines = new StringBuilder();
        if (items != null) {
            for (PendingOrderItem item : items) {
                itemLines.append(getItemTemplate().replace("#{商品名称}", item.getProductName())
                        .replace("#{数量}", MoneyUtil.formatQuantity(item.getQuantity()))
                        .replace("#{单价}", MoneyUtil.formatMoney(item.getSellPrice()))
                        .replace("#{小计}", MoneyUtil.formatMoney(item.getSubTotal())));
            }
        }
        if (refundItem != null) {
            // The returned item comes after the regular items, with a minus sign before its
            // quantity and subtotal; a quantity formatted as 2 and a subtotal formatted as 30.00
            // print as -2 and -30.00, while the unit price stays positive.
            itemLines.append(getItemTemplate().replace("#{商品名称}", refundItem.getProductName())
                    .replace("#{数量}", "-" + MoneyUtil.formatQuantity(refundItem.getQuantity()))
                    .replace("#{单价}", MoneyUtil.formatMoney(refundItem.getSellPrice()))
                    .replace("#{小计}", "-" + MoneyUtil.formatMoney(refundItem.getSubTotal())));
        }
        // Order-level placeholders are replaced after the item area is filled, so they are also
        // replaced inside item lines, and both people-count placeholders get the order's people
        // count. Unlike table, customer and refundItem, order is read without a null check, so a
        // non-null order is required.
        text = fillItemArea(itemLines.toString(), text)
                .replace("#{桌号}", table == null ? "" : table.getName())
                .replace("#{人数}", String.valueOf(order.getPeopleCount()))
                .replace("#{就餐人数}", String.valueOf(order.getPeopleCount()))
                .replace("#{单号}", String.valueOf(order.getOrderNo()))
                .replace("#{下单时间}", nullToEmpty(order.getCreatedDateTime()))
                .replace("#{到店时间}", nullToEmpty(order.getOpenTableTime()))
                .replace("#{会员姓名}", customer == null ? "" : nullToEmpty(customer.getName()))
                .replace("#{退菜原因}", refundItem == null ? "" : nullToEmpty(refundItem.getReason()));
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            lines.add(line + printer.newlineText);
        }
        return lines;
    }

    /**
     * String.replace throws on a null replacement, so nullable strings go through this first.
     */
    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
