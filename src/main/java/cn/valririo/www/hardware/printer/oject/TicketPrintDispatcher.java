/*
 * Chooses and configures the label print job for a ticket whose items come either from products or
 * from a web order. prepare reads the global label template, normalizes it, and sets the label
 * size. toPrintStrings then builds a new delegate through createPrinter and returns its output:
 * TicketLabelPrinter when there is no template, ReceiptLabelJobTemplate otherwise. prepare must
 * run first because createPrinter branches on template, and the constructor used sets fromOrder,
 * which decides the item source.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import app.common.AppSettings;
import app.printer.BasePrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.LabelTemplateUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import java.util.List;

public class TicketPrintDispatcher extends AbstractLabelPrinter {
    /**
     * Null until prepare runs; null or empty selects the fixed default label layout.
     */
    String template = null;
    private Ticket ticket;
    private List<Product> products;
    private List<Item> orderItems;
    private boolean fromOrder;
    private ProductOrderAndItems order;
    /**
     * Passed on as the receipt type of the template-based job; the default layout ignores it.
     */
    private int startLine = 0;
    private long printTime;

    public TicketPrintDispatcher(Ticket ticket, List<Product> products, long printTime) {
        this.ticket = ticket;
        this.products = products;
        fromOrder = false;
        this.printTime = printTime;
    }

    public TicketPrintDispatcher(Ticket ticket, List<Item> orderItems, ProductOrderAndItems order, long printTime) {
        this.ticket = ticket;
        this.orderItems = orderItems;
        this.fromOrder = true;
        this.order = order;
        this.printTime = printTime;
    }

    @Override
    public void prepare() {
        SdkLabelPrintingTemplate labelTemplate = AppSettings.labelTemplate;

        if (labelTemplate != null) {
            // Spec type 10000 uses the JSON template, and invalid JSON sets printType to 1 while
            // keeping the text; other spec types use the plain template.
            if (labelTemplate.getSpecType() == 10000) {
                template = labelTemplate.getTemplateJson();
                if (!StringUtil.isValidJson(template)) {
                    printType = 1;
                }
            } else {
                template = labelTemplate.getTemplate();
            }
            template = ItemAmountUtil.normalizeTemplate(template);
        }

        //如果模板为空，则使用默认的标签尺寸40*30.
        if (TextUtils.isEmpty(template)) {
            // With no template the label defaults to 40×30; otherwise width and height come from
            // the template's spec size.
            labelWidth = 40;
            labelHeight = 30;
        } else {
            int[] specSize = LabelTemplateUtils.getSpecSize(AppSettings.labelTemplate);
            labelWidth = specSize[0];
            labelHeight = specSize[1];
        }
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // A new delegate is created and prepared on every call, so it always reflects the current
        // template.
        return createPrinter().toPrintStrings(printer);
    }

    private BasePrintJob createPrinter() {
        AbstractLabelPrinter printer;
        if (TextUtils.isEmpty(template)) {
            if (fromOrder) {
                String orderTime;
                // A missing order time or day sequence is replaced with an empty string before
                // being passed to the default label printer.
                if (order.getDatetime() != null) {
                    orderTime = DateUtils2.formatDateTime(order.getDatetime());
                } else {
                    orderTime = "";
                }
                String daySeq;
                if (order.getDaySeq() != null) {
                    daySeq = order.getDaySeq();
                } else {
                    daySeq = "";
                }
                printer = new TicketLabelPrinter(ticket, orderItems, orderTime, daySeq);
            } else {
                printer = new TicketLabelPrinter(ticket, products);
            }
        } else {
            ReceiptLabelJobTemplate receiptLabelPrinter;
            if (fromOrder) {
                receiptLabelPrinter =
                        new ReceiptLabelJobTemplate(ticket, orderItems, order, printTime);
            } else {
                receiptLabelPrinter = new ReceiptLabelJobTemplate(ticket, products, printTime);
            }
            receiptLabelPrinter.setReceiptType(startLine);
            printer = receiptLabelPrinter;
        }
        // The delegate is prepared here, so callers get a job that is ready to produce strings.
        printer.setHaveToTrace(true);
        printer.prepare();
        return printer;
    }

    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }
}
