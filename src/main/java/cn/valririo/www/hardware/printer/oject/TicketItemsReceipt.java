/*
 * Builds item receipts in which every product or ticket item gets its own block of shared header
 * lines, item lines and footer lines. A fixed byte separator goes between blocks but not after the
 * last one. Through useTicketItems, the constructor decides whether products or ticket items are
 * the source. toPrintStrings builds the header once and reuses it for every block.
 */
package cn.valririo.www.hardware.printer.oject;

import app.common.AppSettings;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import app.display.AppLogger;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.List;

public class TicketItemsReceipt extends AbstractPrintJob {
    //转义字符
    private final byte[] separatorBytes = {0x1D, 0x56, 0x42, 0x03};
    private final String separator = new String(separatorBytes);

    public TicketItemsReceipt(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        this.index = index;
        this.useTicketItems = false;
    }

    /**
     * Assigns ticketItems only. With useTicketItems false, buildItemLines reads products, which
     * this constructor leaves unassigned.
     */
    public TicketItemsReceipt(Ticket ticket, List<SdkTicketItem> items, long index, boolean useTicketItems) {
        this.ticket = ticket;
        this.ticketItems = items;
        this.index = index;
        this.useTicketItems = useTicketItems;
    }

    public ArrayList<String> buildItemLines(List<String> headLines) {
        ArrayList<String> printStrs = new ArrayList<>();
        //商品列表
        if (!useTicketItems && products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product p = products.get(i);
                printStrs.addAll(headLines);//表头信息
                printStrs.addAll(buildProductLines(p, i));//商品信息
                appendFooterLines(printStrs);//表尾信息

                //添加最后一个商品后不加分割线
                if (i < products.size() - 1) {
                    printStrs.add(separator);
                }
            }
        } else if (useTicketItems) {
            if (ticketItems != null && ticketItems.size() > 0) {
                for (int i = 0; i < ticketItems.size(); i++) {
                    SdkTicketItem item = ticketItems.get(i);
                    printStrs.addAll(headLines);
                    printStrs.addAll(buildTicketItemLines(item, i));
                    appendFooterLines(printStrs);

                    if (i < ticketItems.size() - 1) {
                        printStrs.add(separator);
                    }
                }
            }
        }

        // On device model JR2 (any case), one extra printer newline is appended after all blocks.
        if (AppSettings.deviceModel.equalsIgnoreCase("JR2")) {
            printStrs.add(printer.newlineText);
        }

        return printStrs;
    }

    /**
     * Synchronized because each call resets the shared printer and printUtil fields before
     * building.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintLayout(printer);
        ArrayList<String> strs = new ArrayList<>();

        AppLogger.log("XXXXXXX maxLineLen = " + maxLineLen);
        strs.addAll(buildItemLines(buildHeaderLines()));

        return strs;
    }
}
