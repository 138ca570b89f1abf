/*
 * Builds the plain handover slip as a list of print lines. It starts with an emphasized centered
 * title, the cashier and the shift start and end, and a ruled block of sale, refund, recharge and
 * receipt-count rows. Then comes one row per pay method that took anything, and, when
 * blindHandover is set, the cash the cashier entered. All figures come from the CashierData given
 * to the constructor and held by the superclass; toPrintStrings keeps the printer and a
 * PrintLayout for it before laying out any line, and ends the slip with two blank lines and a cut.
 */
package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

import app.printer.BasePrinter;
import app.printer.PrintJobBase;
import app.printer.PrintLayout;
import app.shift.HandoverRules;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.CashierTicketPayment;

/**
 * The plain handover slip (no advanced handover template): the cashier and shift times, sales,
 * refunds, recharges and receipt count, each pay method's amount and count, and, for a blind
 * handover, the cash the cashier typed.
 */
public class BasicCashierReceiptJob extends PrintJobBase {

    public BasicCashierReceiptJob(CashierData cashierData) {
        super(cashierData);
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        // The layout helper is built from the printer passed in on each call, so a clone queued on
        // another printer lays its rows out for that printer.
        this.printUtil = new PrintLayout(printer);
        List<String> lines = new ArrayList<>();
        lines.addAll(printUtil.emphasizeCentered(getResourceString(R.string.menu_handover)));
        // Single strings get printer.newlineText appended by hand; the PrintLayout helpers return
        // their rows as lists that are added whole.
        lines.add(getResourceString(R.string.cashier_str) + ": " + cashierData.getLoginCashier().getName() + printer.newlineText);
        lines.add(getResourceString(R.string.handover_start) + cashierData.getLoginDatetime() + printer.newlineText);
        lines.add(getResourceString(R.string.handover_end) + cashierData.getLogoutDatetime() + printer.newlineText);
        lines.add(printUtil.solidLine());
        lines.addAll(printUtil.formatTwoColumns(getResourceString(R.string.handover_sale), MoneyUtil.formatMoney(cashierData.getSaleAmount())));
        lines.addAll(printUtil.formatTwoColumns(getResourceString(R.string.handover_refund), MoneyUtil.formatMoney(cashierData.getBackAmount())));
        lines.addAll(printUtil.formatTwoColumns(getResourceString(R.string.customer_recharge), MoneyUtil.formatMoney(cashierData.getChargeAmount())));
        lines.addAll(printUtil.formatTwoColumns(getResourceString(R.string.handover_receipts), String.valueOf(cashierData.getOddNum())));
        lines.add(printUtil.solidLine());
        for (CashierTicketPayment payment : cashierData.getConsolidatedPayments()) {
            // pay methods with nothing taken are left off, as the handover template's sales rows are
            if (HandoverRules.isZeroValue(payment.getAmount(), payment.getCount())) {
                continue;
            }
            // Each remaining pay method prints as three columns: its display name, its count and
            // its formatted amount.
            lines.add(printUtil.formatThreeColumnsAuto(payment.getSdkCustomerPayMethod().getDisplayName(),
                    String.valueOf(payment.getCount()), MoneyUtil.formatMoney(payment.getAmount())));
        }
        // blindHandover is inherited state; when set, the real cash typed at handover follows
        // under its own rule.
        if (blindHandover) {
            lines.add(printUtil.solidLine());
            lines.addAll(printUtil.formatTwoColumns(getResourceString(R.string.cashier_real_cash), MoneyUtil.formatMoney(cashierData.getRealCash())));
        }
        lines.add(printer.newlineText);
        lines.add(printer.newlineText);
        // The cut tag ends the slip; the printer turns it into a paper cut.
        lines.add(printer.cutText);
        return lines;
    }
}
