/*
 * Builds consumption receipt lines for either a list of products or a list of ticket items; each
 * constructor fills only one of these lists. toPrintStrings assembles the receipt in a fixed
 * order: header, item lines, remark, payment information, trailer, and an extra newline for one
 * app name. buildItemLines uses printUtil, which toPrintStrings assigns before calling it.
 */
package cn.valririo.www.hardware.printer.oject;

import app.common.AppSettings;
import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkTicketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品消费小票打印数据对象，按商品或小票明细输出行项目。
 */
public class ProductTicketPrinter extends AbstractPrintJob {

    public ProductTicketPrinter(Ticket t, List<Product> ps, long index) {
        ticket = t;
        products = copyProducts(ps);
        this.index = index;
    }

    /**
     * The boolean only tells this overload apart from the product one and is stored in flag.
     */
    public ProductTicketPrinter(Ticket t, List<SdkTicketItem> ps, long index, boolean flag) {
        ticket = t;
        ticketItems = copyTicketItems(ps);
        this.index = index;
        this.flag = flag;
    }

    /**
     * The product list wins when it is non-empty. Ticket items are used only otherwise, and if
     * both are empty the result is an empty list. Each item's lines are followed by a solid
     * separator line.
     */
    public ArrayList<String> buildItemLines() {
        ArrayList<String> result = new ArrayList<>();

        BigDecimal itemTotal = BigDecimal.ZERO;
        if (products != null && products.size() > 0) {
            AppLogger.log("DDDDDDD products != null && products.size() > 0");
            for (Product p : products) {
                itemTotal = itemTotal.add(p.getQty());

                result.addAll(buildProductLines(p, null));
                result.add(printUtil.solidLine());
            }
        } else if (ticketItems != null && ticketItems.size() > 0) {
            AppLogger.log("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");
            for (SdkTicketItem p : ticketItems) {
                itemTotal = itemTotal.add(p.getQuantity());

                result.addAll(buildTicketItemLines(p, null));
                result.add(printUtil.solidLine());
            }
        }

        return result;
    }

    @Override
    synchronized public ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintLayout(printer);
        ArrayList<String> result = new ArrayList<>();

        AppLogger.log("XXXXXXX maxLineLen = " + maxLineLen);

        // 头部
        result.addAll(buildHeaderLines());

        // 商品行
        result.addAll(buildItemLines());

        // 备注
        String tempString = ticket.getRemark();
        // The remark is printed emphasized only when it is non-empty.
        if (!StringUtil.isEmpty(tempString)) {
            result.addAll(printUtil.emphasizeLines("" + tempString));
        }

        appendPaymentInfo(result);

        appendTrailer(result);

        // JR2 时额外追加一个换行
        if (AppSettings.appName.equalsIgnoreCase("JR2")) {
            result.add(printer.newlineText);
        }
        return result;
    }
}
