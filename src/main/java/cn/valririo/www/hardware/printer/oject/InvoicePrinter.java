/*
 * Builds an invoice block as printer text lines for a receipt job, using the job's printer, layout
 * helper and ticket. The block has a centred title, the number, the ticket time, a three-column
 * row per item, a total row, an optional pay-methods line and a marker line carrying the number.
 * The caller supplies the total and the pay text.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * The e-invoice part of a sale receipt: the invoice number and time, the sold items, the invoiced
 * amount and pay methods, and the invoice number as a barcode.
 */
final class InvoicePrinter {

    private InvoicePrinter() {
    }

    static List<String> buildInvoiceLines(AbstractReceiptPrint job, TicketExt ext, BigDecimal totalAmount,
                                          List<SdkTicketItem> items, String payMethods, int ticketType) {
        String newline = job.printer.newlineText;
        // The TW invoice number is used when it is non-empty; otherwise the MiRle number is used,
        // even if that is empty too.
        String invoiceNo = TextUtils.isEmpty(ext.getTwInvoiceNo()) ? ext.getMiRleInvoiceNo() : ext.getTwInvoiceNo();
        List<String> lines = new ArrayList<>();
        lines.addAll(job.printUtil.centerText(job.getResourceString(R.string.invoice_title)));
        lines.add(job.getResourceString(R.string.invoice_no) + invoiceNo + newline);
        lines.add(job.ticket.getSdkTicket().getDatetime() + newline);
        lines.add(job.printUtil.solidLine());
        if (items != null) {
            for (SdkTicketItem item : items) {
                lines.add(job.printUtil.formatThreeColumnsAuto(item.getName(),
                        MoneyUtil.formatQuantity(item.getQuantity()), MoneyUtil.formatMoney(item.getTotalAmount())));
            }
        }
        lines.add(job.printUtil.solidLine());
        // The total printed is the totalAmount argument, not a sum of the item rows above.
        lines.addAll(job.printUtil.formatTwoColumns(job.getResourceString(R.string.total), MoneyUtil.formatMoney(totalAmount)));
        if (!TextUtils.isEmpty(payMethods)) {
            lines.add(payMethods + newline);
        }
        lines.add("#INVOICE{" + invoiceNo + "}" + newline);
        return lines;
    }
}
