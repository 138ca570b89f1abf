/*
 * Lays out a pass-card use slip as printer text: company lines, a title, the card description with
 * the uses taken and left, the member's name and phone when a customer is given, the cashier, the
 * current time and the standard footer. All values come from the constructor; the printer is only
 * known when toPrintStrings runs.
 */
package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;

import app.common.AppConfig;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

/** The slip of a member's pass card used in a sale: the card, the uses taken and left, the member and the cashier. */
public class PassProductJob extends BasePrintJob {
    private final SdkCashier cashier;
    private final SdkCustomer customer;
    private final PassProduct passProduct;
    private final int usedTimes;
    private final int remainTimes;

    public PassProductJob(SdkCashier cashier, SdkCustomer customer, PassProduct passProduct, int usedTimes, int remainTimes) {
        this.cashier = cashier;
        this.customer = customer;
        this.passProduct = passProduct;
        this.usedTimes = usedTimes;
        this.remainTimes = remainTimes;
    }

    /**
     * Synchronized because each call writes the shared printer and printUtil fields and then
     * builds through them, so one call's printer and layout helper stay in place until its lines
     * are done.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);
        String nl = printer.newlineText;
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(AppConfig.callback.getCompanyLines(printUtil));
        lines.add(getResourceString(R.string.print_pass_use_title) + nl);
        lines.add(printUtil.solidLine());
        lines.add(getResourceString(R.string.print_pass_use_card) + passProduct.getDescription() + nl);
        lines.add(getResourceString(R.string.print_pass_use_times) + usedTimes + nl);
        lines.add(getResourceString(R.string.print_pass_remain_times) + remainTimes + nl);
        lines.add(printUtil.solidLine());
        if (customer != null) {
            lines.add(getResourceString(R.string.print_use_pass_product_customer_name) + customer.getName() + nl);
            lines.add(getResourceString(R.string.print_use_pass_product_customer_tel) + customer.getTel() + nl);
        }
        // A null cashier still prints the label, with an empty name, rather than skipping the
        // line.
        lines.add(getResourceString(R.string.print_pass_use_cashier) + (cashier == null ? "" : cashier.getName()) + nl);
        // The time is taken when the slip is laid out, not from the sale.
        lines.add(DateUtils2.getNowDateTime() + nl);
        lines.addAll(AppConfig.callback.getReceiptFooterLines(printUtil, true));
        return lines;
    }
}
