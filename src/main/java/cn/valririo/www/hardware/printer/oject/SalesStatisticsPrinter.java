/*
 * Prints a sold-products table. The header shows the cashier, the login time as start and the
 * current time as end. It is followed by one name, quantity and amount row per product, grouped
 * under category headings that carry each category's total, and then the footer text.
 * toPrintStrings sets the printer and layout helper and derives the column widths before building
 * the rows in list order.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;

import app.common.RamStatic;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SalesStatisticsPrinter extends BasePrintJob {
    private List<SdkSaleProduct> saleProducts;
    private String footer;
    /**
     * Starting widths; toPrintStrings recomputes them before any row is built.
     */
    private int nameWidth = 20, qtyWidth, priceWidth, amountWidth = 12;
    /**
     * Category of the previous heading; it persists for the instance's lifetime.
     */
    private String lastCategory = "";
    private String startTime;
    String cashierInfo;
    private SdkCashier loginCashier;

    public SalesStatisticsPrinter(List<SdkSaleProduct> sps, String footer) {
        saleProducts = sps;
        this.footer = footer;
        // The start time is the cashier's login time, captured at construction.
        startTime = new String(RamStatic.cashierData.getLoginDatetime());
        loginCashier = RamStatic.cashierData.getLoginCashier();
        cashierInfo = loginCashier.getName() + "-" + loginCashier.getJobNumber();
    }


    private ArrayList<String> buildRow(SdkSaleProduct sp, List<SdkSaleProduct> sps) {
        ArrayList<String> strings = new ArrayList<>();
        // A heading is emitted whenever a non-null category differs from the previous heading's. A
        // category split across non-adjacent rows therefore gets its heading again, and rows with
        // a null category sit under the last heading.
        if (sp.getCategoryName() != null && !lastCategory.equals(sp.getCategoryName())) {
            lastCategory = sp.getCategoryName();
            BigDecimal totalAmount = BigDecimal.ZERO;
            // The heading total sums the amounts of every product in the full list with that
            // category, not just adjacent rows.
            for (SdkSaleProduct p : sps) {
                if (lastCategory.equals(p.getCategoryName())) {
                    totalAmount = totalAmount.add(p.getAmount());
                }
            }
            String totalAmountStr = ManagerApp.getInstance().getString(R.string.sell_print_amount, MoneyUtil.formatAmount(totalAmount));
            strings.add(ItemAmountUtil.toPrintText(lastCategory) + totalAmountStr + printer.newlineText);
        }
        StringBuffer sb = new StringBuffer(maxLineLen);
        // Two spaces indent product rows under their category heading.
        String name = "  " + ItemAmountUtil.toPrintText(sp.getProductName());
        String qty = MoneyUtil.formatAmount(sp.getQty());
        String amount = MoneyUtil.formatAmount(sp.getAmount());
        String line = printUtil.formatThreeColumns(name, qty, amount, nameWidth, amountWidth);
        strings.add(line);

        return strings;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintLayout(printer);
        ArrayList<String> strings = new ArrayList<>();
        String nameTag = getResourceString(R.string.product_name);
        String qtyTag = getResourceString(R.string.qty);
        String amountTag = getResourceString(R.string.money);
        // With maxLineLen 32 and a header width of 10, remainLength is 22, qtyWidth 15 and
        // priceWidth 7. nameWidth adds the two tag lengths to qtyWidth, e.g. 4 + 2 + 15 = 21,
        // leaving amountWidth 11.
        int len = StringUtil.getPrintWidth(nameTag + qtyTag + amountTag, printer);
        int remainLength = maxLineLen - len;
        qtyWidth = remainLength * 7 / 10;
        priceWidth = remainLength - qtyWidth;
        nameWidth = getResourceString(R.string.product_name).length() + getResourceString(R.string.qty).length() + qtyWidth;
        amountWidth = maxLineLen - nameWidth;


        strings.addAll(printUtil.emphasizeCentered(getResourceString(R.string.sale_product_table)));
        strings.add(getResourceString(R.string.cashier_str) + cashierInfo + printer.newlineText);
        strings.add(getResourceString(R.string.statistical_time) + printer.newlineText);
        strings.add(getResourceString(R.string.start) + startTime + printer.newlineText);
        strings.add(getResourceString(R.string.end) + DateUtils2.getNowDateTime() + printer.newlineText);


        strings.add(printUtil.solidLine());
        strings.add(printUtil.formatThreeColumns(getResourceString(R.string.product_name), getResourceString(R.string.qty), getResourceString(R.string.money), nameWidth, amountWidth));
        strings.add(printUtil.solidLine());

        // The whole list is passed to each row so headings can total their category.
        for (SdkSaleProduct p : saleProducts) {
            ArrayList<String> arr = buildRow(p, saleProducts);
            strings.addAll(arr);
        }


        strings.add(printUtil.solidLine());
        strings.add(footer);
        strings.add(printer.newlineText);

        return strings;
    }
}
