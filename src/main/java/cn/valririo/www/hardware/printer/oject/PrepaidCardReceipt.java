/*
 * Builds the printed lines of a prepaid-card sale receipt. It prints the company header, then a
 * header with title, cashier, guider and current time, then one entry per sold card. The card
 * section ends with the total of the sell prices and the payment type, and the company footer
 * follows. The cashier is deep-copied and the customer is read from the global user state at
 * construction. The guider can be set until printing, and printer and layout helpers are assigned
 * by toPrintStrings before any builder runs.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppConfig;
import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PrepaidCardReceipt extends BasePrintJob {

    private SdkCashier cashier;
    private SdkGuider guider;
    private CashierData cashierData;
    private SdkCustomer customer;
    private List<PrepaidCard> cards;
    private String payType;

    /**
     * The customer is captured now, so a later change of the current customer in RamStatic does
     * not affect this receipt.
     */
    public PrepaidCardReceipt(CashierData cashierData, List<PrepaidCard> cards, String payType) {
        this.cashierData = cashierData;
        this.cards = cards;
        this.payType = payType;
        this.cashier = cashierData.getLoginCashier().deepCopy();
        this.customer = RamStatic.sdkUserState.state.customer;
    }


    /**
     * The total is the sum of each rule's sell price, not of the card balances shown as face
     * value.
     */
    private ArrayList<String> buildCardLines() {
        ArrayList<String> lines = new ArrayList<>();
        // A uid of 0 is treated as no member, so no customer line is printed.
        if (customer != null && customer.getUid() != 0) {
            lines.add(getResourceString(R.string.customer_str) + customer.getName() + printer.newlineText);
        }
        lines.add(getResourceString(R.string.prepaidcard_this_time) + printer.newlineText);
        BigDecimal amount = BigDecimal.ZERO;
        for (PrepaidCard card : cards) {
            amount = amount.add(card.getSdkPrepaidCardRule().getSellPrice());
            // The face value is the card balance concatenated raw after the currency symbol,
            // unlike the sell price, which goes through MoneyUtil.formatMoney.
            lines.add("No." + card.getCardNumber() + "(" + getResourceString(R.string.face_value) + CurrencyConfig.symbol + card.getBalance() + ")" + printer.newlineText);

            String beginDateTime = card.getSdkPrepaidCardRule().getBeginDateTime();
            String endDateTime = card.getSdkPrepaidCardRule().getEndDateTime();
            String timeRange = "";
            // Keeps the first 10 characters, the date part of a "yyyy-MM-dd HH:mm:ss" string. The
            // test is strictly longer than 10, so a bare 10-character date falls back to the
            // same-day text.
            if (beginDateTime != null && beginDateTime.length() > 10) {
                timeRange += beginDateTime.substring(0, 10);
            } else {
                timeRange += getResourceString(R.string.same_day);
            }
            // With both dates the range reads "begin + to-text + end"; without an end date it
            // reads "begin + effective-text".
            if (endDateTime != null && endDateTime.length() > 10) {
                String endTime = endDateTime.substring(0, 10);
                timeRange += getResourceString(R.string.prepaid_card_to) + endTime;
            } else {
                timeRange += getResourceString(R.string.effective);
            }

            // The validity range goes in the left column and the formatted sell price with
            // currency symbol goes in the right column.
            lines.addAll(printUtil.formatTwoColumns(timeRange, CurrencyConfig.symbol + MoneyUtil.formatMoney(card.getSdkPrepaidCardRule().getSellPrice())));
        }
        lines.add(printUtil.solidLine());
        lines.add(getResourceString(R.string.amount) + ":" + MoneyUtil.formatMoney(amount) + printer.newlineText);
        lines.add(getResourceString(R.string.pay_type_str) + payType + printer.newlineText);

        lines.add(printUtil.solidLine());
        return lines;
    }

    /**
     * Optional; when it is never called the header prints the null text on both sides of the
     * slash.
     */
    public void setGuider(SdkGuider guider) {
        this.guider = guider;
    }

    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(printUtil.emphasizeCentered(getResourceString(R.string.buy_prepaidcard)));
        String cashierData = cashier.getName() + "-" + cashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashierData + printer.newlineText);
        // The 12 is only an initial capacity; longer names still fit.
        StringBuilder sb = new StringBuilder(12);
        if (guider == null) {
            sb.append(getResourceString(R.string.null_str) + "/" + getResourceString(R.string.null_str));
        } else {
            sb.append(guider.getName() + "/" + guider.getJobNumber());
        }

        lines.add(getResourceString(R.string.guider) + ": " + sb + printer.newlineText);
        // The time is taken when the receipt is printed, not when the cards were sold.
        lines.add(getResourceString(R.string.time_str) + ": " + DateUtils2.getNowDateTime() + printer.newlineText);
        lines.add(printUtil.solidLine());
        return lines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter basePrinter) {
        printer = basePrinter;
        printUtil = new PrintLayout(basePrinter);
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(AppConfig.callback.getCompanyLines(printUtil));
        lines.addAll(buildHeaderLines());
        lines.addAll(buildCardLines());
        // Unlike the recharge receipt, this one appends the company footer lines.
        lines.addAll(AppConfig.callback.getReceiptFooterLines(printUtil, true));
        return lines;
    }
}
