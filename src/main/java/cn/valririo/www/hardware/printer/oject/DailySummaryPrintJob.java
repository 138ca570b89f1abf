/*
 * Lays out the committed daily statement as print lines. It prints an emphasized centered title,
 * the company of the logged-in user, the cashier, and the start ~ end range, then five label/value
 * rows between solid rules. Values come from the CashierSummaryDetail given at construction. Money
 * rows carry the currency symbol in front.
 */
package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.CashierSummaryDetail;

/** The cashier's daily statement as committed: the range and the figures the statement screen shows. */
public class DailySummaryPrintJob extends BasePrintJob {
    private final CashierSummaryDetail detail;

    public DailySummaryPrintJob(CashierSummaryDetail detail) {
        this.detail = detail;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintLayout(printer);
        List<String> result = new ArrayList<>();
        result.addAll(printUtil.emphasizeCentered(getResourceString(R.string.daily_statement_commit)));
        result.add(printer.newlineText);
        // With no logged-in user a bare newline is printed, so the cashier line still falls below
        // a blank company line.
        result.add(RamStatic.sdkUser != null ? RamStatic.sdkUser.getCompany() + printer.newlineText : printer.newlineText);
        result.add(detail.getCashierName() + printer.newlineText);
        result.add(detail.getStartDate() + " ~ " + detail.getEndDate() + printer.newlineText);
        result.add(printUtil.solidLine());
        // Every figure goes through row(), which needs printUtil set above; the receipt count is
        // the only row without the currency symbol.
        row(result, R.string.summaries_amount, CurrencyConfig.symbol + MoneyUtil.formatNumber(detail.getTotalAmount()));
        row(result, R.string.summaries_receipt_cnt, MoneyUtil.formatNumber(detail.getTotalQuantity()));
        row(result, R.string.summaries_pass_product, CurrencyConfig.symbol + MoneyUtil.formatNumber(detail.getTotalAmountPassProduct()));
        // Recharge joins two amounts in one value: the recharged money, " + ", then the gifted
        // money, each with the symbol.
        row(result, R.string.summaries_customer_recharge, CurrencyConfig.symbol + MoneyUtil.formatNumber(detail.getTotalRechargeMoney())
                + " + " + CurrencyConfig.symbol + MoneyUtil.formatNumber(detail.getTotalGiftMoney()));
        row(result, R.string.return_money, CurrencyConfig.symbol + MoneyUtil.formatNumber(detail.getRefundTotalAmount()));
        result.add(printUtil.solidLine());
        result.add(printer.newlineText);
        return result;
    }

    /**
     * The localized label goes in the left column and the value in the right; formatTwoColumns may
     * return more than one line, so all of them are added.
     */
    private void row(List<String> result, int labelRes, String value) {
        result.addAll(printUtil.formatTwoColumns(getResourceString(labelRes), value));
    }
}
