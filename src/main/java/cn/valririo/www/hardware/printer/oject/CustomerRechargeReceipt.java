/*
 * Builds the printed lines of a member recharge receipt. The receipt has three blocks in order:
 * the company header lines, a cashier block (title, cashier, time) and a member block (number,
 * name, balance, amount, payment source, and points and coupons when points are enabled).
 * toPrintStrings must be the entry point, because it assigns the printer and the layout helper
 * that both block builders read.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppConfig;
import app.common.AppSettings;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.mo.CustomerUidGetCoupon;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户充值小票
 */
public class CustomerRechargeReceipt extends BasePrintJob {

    /**
     * Printed under the title as "name-jobNumber".
     */
    private SdkCashier cashier;
    private String rechargeTime;

    /**
     * Member after the recharge: supplies the number, name, balance and resulting points that are
     * printed.
     */
    private SdkCustomer customerAfter;
    /**
     * Read for the "points from" line whenever points are enabled, and for its number in the
     * payment line only when payName is null.
     */
    private SdkCustomer rechargeCustomer;
    /**
     * Printed exactly as passed, while the balance goes through MoneyUtil.formatMoney.
     */
    private String rechargeMoney;
    /**
     * Only the count of entries is printed, and only when points are enabled and the list is not
     * empty.
     */
    private List<CustomerUidGetCoupon> coupons;
    /** The pay method of a recharge at the counter; null for a card-to-card recharge (paid from rechargeCustomer). */
    private String payName;

    /**
     * payName is left null here, so the receipt stays a card-to-card recharge unless paidWith is
     * called.
     */
    public CustomerRechargeReceipt(SdkCashier cashier, String rechargeTime, SdkCustomer customerAfter, SdkCustomer rechargeCustomer, String rechargeMoney, List<CustomerUidGetCoupon> coupons) {
        this.cashier = cashier;
        this.rechargeTime = rechargeTime;
        this.customerAfter = customerAfter;
        this.rechargeCustomer = rechargeCustomer;
        this.rechargeMoney = rechargeMoney;
        this.coupons = coupons;
    }

    /** A recharge paid at the counter with the pay method of this name (cash, card, ...). */
    public CustomerRechargeReceipt paidWith(String payName) {
        this.payName = payName;
        return this;
    }


    /**
     * Uses printer.newlineText and printUtil, so it only works after toPrintStrings has assigned
     * them.
     */
    private ArrayList<String> buildCustomerLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(getResourceString(R.string.customer_numer_str) + customerAfter.getNumber() + printer.newlineText);
        lines.add(getResourceString(R.string.customer_name_str) + customerAfter.getName() + printer.newlineText);
        lines.add(printUtil.alternatingLine());

        lines.add(getResourceString(R.string.genernal_balance) + MoneyUtil.formatMoney(customerAfter.getMoney()) + printer.newlineText);
        lines.add(getResourceString(R.string.recharge_money_str) + rechargeMoney + printer.newlineText);
        // With payName "Cash" the line ends in "Cash". Otherwise it shows the customer-pay label
        // followed by rechargeCustomer's number in full-width parentheses, for example
        // label（1001）.
        lines.add(getResourceString(R.string.recharge_type_str) + (payName != null ? payName
                : getResourceString(R.string.pay_type_customer) + "（" + rechargeCustomer.getNumber() + "）") + printer.newlineText);

        // Both point lines and the coupon line are omitted entirely when points are disabled.
        if (AppSettings.pointEnabled) {
            lines.add(getResourceString(R.string.point_from_customer_str) + MoneyUtil.formatPoint(rechargeCustomer.getPoint()) + printer.newlineText);
            lines.add(getResourceString(R.string.after_recharged_point_str) + MoneyUtil.formatPoint(customerAfter.getPoint()) + printer.newlineText);
            if (ListUtils.isNotEmpty(coupons)) {
                lines.add(getResourceString(R.string.transfer_coupon) + coupons.size() + getResourceString(R.string.unit_zhang) + printer.newlineText);
            }
        }

        // The solid line closes the receipt body after the alternating line that split cashier
        // data from member data.
        lines.add(printUtil.solidLine());

        return lines;
    }

    public ArrayList<String> buildCashierLines() {
        ArrayList<String> lines = new ArrayList<>();
        // The title follows the same payName test as the payment line, so the two always agree.
        lines.add(getResourceString(payName != null ? R.string.customer_recharge : R.string.customer_card2card_recharge) + printer.newlineText);
        String cashierData = cashier.getName() + "-" + cashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashierData + printer.newlineText);
        lines.add(getResourceString(R.string.recharge_time_str) + rechargeTime + printer.newlineText);
        lines.add(printUtil.alternatingLine());

        return lines;
    }

    /**
     * Synchronized because each call overwrites the inherited printer and printUtil fields that
     * the builders read mid-build.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter basePrinter) {
        printer = basePrinter;
        printUtil = new PrintLayout(basePrinter);
        ArrayList<String> lines = new ArrayList<>();
        // Order is fixed: company header, then cashier block, then member block; no footer lines
        // are appended.
        lines.addAll(AppConfig.callback.getCompanyLines(printUtil));
        lines.addAll(buildCashierLines());
        lines.addAll(buildCustomerLines());

        return lines;
    }
}
