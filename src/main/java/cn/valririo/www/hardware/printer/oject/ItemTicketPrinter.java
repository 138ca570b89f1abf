package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumUtil;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Kitchen slips one dish a slip, headed by the store's kitchen slip template (client template 2)
 * with the sale's fields filled in; the dish's tastes and remark show when product detail is on.
 */
public class ItemTicketPrinter extends TicketItemsReceipt {
    private boolean showProductDetail;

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
        return templateHead(this, ticket);
    }

    @Override
    protected ArrayList<String> buildProductLines(Product product, Integer index) {
        if (showProductDetail) {
            return super.buildProductLines(product, index);
        }
        String name = product.getSdkProduct() == null ? "" : product.getSdkProduct().getName();
        return printUtil.emphasizeLines((index + 1) + ". " + name + " x" + NumUtil.dcm2String(product.getQty()));
    }

    /** The kitchen slip template with the sale's fields, one printed line per template line. */
    static ArrayList<String> templateHead(BasePrintJob job, Ticket ticket) {
        String template = ReceiptTemplateKt.getClientPrintTemplateJson(job, 2, null);
        String text = template == null ? "" : template.replace("\r", "")
                .replace("[[", job.printer.smallFontText).replace("]]", job.printer.defaultText)
                .replace("[%", job.printer.doubleSizeText).replace("%]", job.printer.normalText);
        text = ReceiptTemplateKt.fillTicketPlaceholders(job, ticket, ticket.getSdkTicket().getSn(), text);
        ArrayList<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            lines.add(line + job.printer.newlineText);
        }
        lines.add(job.printUtil.solidLine());
        return lines;
    }
}
