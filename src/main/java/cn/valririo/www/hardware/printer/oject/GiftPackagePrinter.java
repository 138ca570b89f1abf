/*
 * Builds the receipt text for a gift-package sale. toPrintStrings binds the printer and layout
 * helper, then puts the company header lines ahead of the body from buildPrintLines. The body
 * lists the logged-in cashier and the current time, then one line per package with its unit price
 * and quantity. It ends with optional customer details, including a masked phone number, and a
 * two-column row of the summed amount and the payment method's display name.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGiftPackage;

import app.common.AppConfig;
import app.common.RamStatic;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftPackagePrinter extends BasePrintJob {
    /**
     * Maps each package to its quantity; quantities may be fractional, and lines print in whatever
     * order the map's keySet gives.
     */
    private Map<SdkGiftPackage, BigDecimal> giftPackages;
    private SdkCustomerPayMethod payMethod;
    private SdkCashier cashier;
    private SdkCustomer customer;

    public GiftPackagePrinter(Map<SdkGiftPackage, BigDecimal> giftPackages, SdkCustomerPayMethod method, SdkCustomer customer) {
        this.giftPackages = giftPackages;
        // The cashier is read from the current login at construction, not at print time.
        this.cashier = RamStatic.cashierData.getLoginCashier();
        this.payMethod = method;
        this.customer = customer;
    }

    public ArrayList<String> buildPrintLines() {
        ArrayList<String> strings = new ArrayList<>();
        strings.addAll(printUtil.centerWithDashes(getResourceString(R.string.buy_gift_package)));

        String cashierInfo = cashier.getName() + "-" + cashier.getJobNumber();
        strings.add(getResourceString(R.string.cashier_str) + cashierInfo + printer.newlineText);
        strings.add(getResourceString(R.string.buy_time) + DateUtils2.getNowDateTime() + printer.newlineText);

        strings.add(printUtil.solidLine());
        strings.add(getResourceString(R.string.buy_gift_package_desc));
        strings.add(printer.newlineText);

        // Running total of sell price times quantity, e.g. 50 x 2 plus 30 x 1 gives 130.
        BigDecimal amount = BigDecimal.ZERO;
        for (SdkGiftPackage giftPackage : giftPackages.keySet()) {
            BigDecimal qty = giftPackages.get(giftPackage);
            amount = amount.add(giftPackage.getSellPrice().multiply(qty));
            String line = giftPackage.getName() + getResourceString(R.string.buy_gift_package_price, MoneyUtil.formatAmount(giftPackage.getSellPrice())) + " x " + MoneyUtil.formatAmount(qty) + printer.newlineText;
            strings.add(line);
        }

        strings.add(printer.newlineText);
        strings.add(printUtil.solidLine());

        // The customer block is left out entirely when no customer is given.
        if (customer != null) {
            strings.add(getResourceString(R.string.customer_name_str) + customer.getName() + printer.newlineText);
            String tel = customer.getTel();
            // Only 11-character numbers are masked, keeping the first three and last four digits,
            // e.g. 12345678901 becomes 123****8901; other lengths print unchanged.
            if (!TextUtils.isEmpty(tel) && tel.length() == 11) {
                tel = tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            }
            strings.add(getResourceString(R.string.customer_tel_str) + tel + printer.newlineText);
        }

        String amountInfo = getResourceString(R.string.amount) + ": " + MoneyUtil.formatAmount(amount);
        String payInfo = payMethod.getDisplayName();
        String payInfoStr = getResourceString(R.string.pin_print_pay_type) + ": " + payInfo;
        strings.addAll(printUtil.formatTwoColumns(amountInfo, payInfoStr));

        return strings;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // buildPrintLines uses printer and printUtil, so both must be set here before it runs.
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);
        ArrayList<String> allPrintLines = new ArrayList<>();

        allPrintLines.addAll(AppConfig.callback.getCompanyLines(printUtil));

        allPrintLines.addAll(buildPrintLines());

        return allPrintLines;
    }
}
