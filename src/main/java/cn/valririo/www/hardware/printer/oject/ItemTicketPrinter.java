package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import app.printer.BasePrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.NumUtil;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The kitchen slip of one dish per slip when the client has set a kitchen template (type 2): the
 * filled template heads each slip instead of the default head.
 */
public class ItemTicketPrinter extends TicketItemsReceipt {
    /** The dishes' tastes and remarks are printed. */
    private boolean showProductDetail = true;

    public ItemTicketPrinter(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, index);
    }

    public ItemTicketPrinter(Ticket ticket, List<SdkTicketItem> items, long index, boolean useTicketItems) {
        super(ticket, items, index, useTicketItems);
    }

    public void setShowProductDetail(boolean showProductDetail) {
        this.showProductDetail = showProductDetail;
    }

    @Override
    protected ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = templateHeadLines(this, ticket, printer);
        return lines == null ? super.buildHeaderLines() : lines;
    }

    @Override
    protected ArrayList<String> buildProductLines(Product product, Integer index) {
        if (showProductDetail) {
            return super.buildProductLines(product, index);
        }
        String name = product.getSdkProduct() == null ? "" : product.getSdkProduct().getName();
        return new ArrayList<>(printUtil.emphasizeLines((index == null ? "" : (index + 1) + ". ") + name + " x" + NumUtil.dcm2String(product.getQty())));
    }

    /**
     * The client's kitchen template (type 2) filled with the store and the sale, one line a
     * template line; null when no template is set.
     */
    static ArrayList<String> templateHeadLines(BasePrintJob job, Ticket ticket, BasePrinter printer) {
        String template = ReceiptTemplateKt.getClientPrintTemplateJson(job, 2, null);
        if (TextUtils.isEmpty(template)) {
            return null;
        }
        job.isAdvancedMode = true;
        String filled = ReceiptTemplateKt.fillTicket(job, ticket, ReceiptTemplateKt.fillStoreInfo(ItemAmountUtil.formatTemplate(template).replace("\r", "")), false);
        ArrayList<String> lines = new ArrayList<>();
        for (String line : (filled == null ? "" : filled).split("\n")) {
            lines.add(line + printer.newlineText);
        }
        return lines;
    }
}
