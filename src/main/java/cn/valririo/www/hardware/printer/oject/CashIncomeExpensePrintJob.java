/*
 * Builds the receipt text for a cash income or expense entry: a centered title and description, a
 * solid rule, then lines for the logged-in cashier, entry type, amount, pay type and memo.
 * toPrintStrings binds the printer and layout into shared fields before buildBodyLines runs,
 * because the body reads both.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 现金收支打印工作
 */
public class CashIncomeExpensePrintJob extends BasePrintJob {

    private BigDecimal amount;
    private String description;
    private SdkCashier cashier;
    private String type;
    private String memo;
    private String payType;
    private boolean storeMode = false;


    public CashIncomeExpensePrintJob(String description, String type, BigDecimal amount, String memo, String payType) {
        this.description = description;
        this.type = type;
        this.amount = amount;
        this.memo = memo;
        // The cashier is read once at construction, so a later login change does not alter this
        // job; a null cashier would fail in buildBodyLines.
        this.cashier = RamStatic.cashierData.getLoginCashier();
        this.payType = payType;
        storeMode = true;
        // The cash drawer opens only when RamStatic.hasAuth2 returns true for this fixed id.
        needOpenDrawer = RamStatic.hasAuth2(1356752315528154852L);
    }

    private ArrayList<String> buildBodyLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(getResourceString(R.string.cash_income_expense_cashier)
                + cashier.getName() + "(" + cashier.getJobNumber() + ")" + printer.newlineText);
        lines.add(getResourceString(R.string.cash_income_expense_type) + type + printer.newlineText);
        // The sign picks the label: above zero prints as income; zero or below prints as expense
        // with the sign flipped, so -50.00 prints 50.00 and 0 prints as a zero expense.
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            lines.add((storeMode ? getResourceString(R.string.store_income_expense_income_amount) :
                    getResourceString(R.string.cash_income_expense_income_amount)) +
                    MoneyUtil.formatAmount(amount) + printer.newlineText);
        } else {
            lines.add((storeMode ? getResourceString(R.string.store_income_expense_expense_amount) :
                    getResourceString(R.string.cash_income_expense_expense_amount)) +
                    MoneyUtil.formatAmount(BigDecimal.ZERO.subtract(amount))
                    + printer.newlineText);
        }

        if (storeMode) {
            lines.add(getResourceString(R.string.pin_print_pay_type) + ":" + payType + printer.newlineText);
        }

        lines.add(printUtil.solidLine());
        // A null memo prints as the text null, because string concatenation converts it.
        lines.add(memo + printer.newlineText);

        return lines;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // printer and printUtil are shared fields that buildBodyLines reads, so they are set
        // first.
        this.printer = printer;
        printUtil = new PrintLayout(printer);

        ArrayList<String> result = new ArrayList<>();
        result.addAll(printUtil.centerText(getResourceString(storeMode ? R.string.store_income_expense_print_title : R.string.cash_income_expense_print_title)));
        result.addAll(printUtil.centerText(description));
        result.add(printUtil.solidLine());
        result.addAll(buildBodyLines());

        return result;
    }

}
