/*
 * Builds the text lines of a product deposit slip: a centred title, then cashier, customer and
 * time, a solid rule, and a two-column table of product names against values. One constructor
 * takes a single product plus an amount, the other a stored deposit record with many items, and
 * whichever field is set decides which rows print. The type picks the title and the right-hand
 * column. toPrintStrings must run first, because it sets the printer and layout helper that both
 * builders use.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductDeposit;
import cn.valririo.www.mo.SdkProductDepositItem;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DepositPrintJob extends BasePrintJob {
    /**
     * Names wider than this, measured in printer width units after control characters are removed,
     * get a line of their own with the value right-aligned below.
     */
    private int maxNameWidth = 20;

    private Product product;
    private SdkProductDeposit depositRecord;
    /**
     * Types 1, 2 and 3 select the column heading and cell format; any other value leaves the right
     * column blank.
     */
    private int type; // 具体类型

    private SdkCustomer customer;
    private SdkCashier cashier;
    /**
     * Only the single-product constructor sets this, and it appears only in type 2 rows, after the
     * quantity.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private String remark;

    public DepositPrintJob(Product product, String remark, SdkCustomer customer, int type, BigDecimal amount) {
        this.product = product;
        this.customer = customer;
        this.type = type;
        this.amount = amount;
        // The cashier is looked up at construction rather than at print time.
        cashier = RamStatic.cashierData.getLoginCashier();
        this.remark = remark;
    }

    public DepositPrintJob(SdkProductDeposit depositRecord, SdkCustomer customer, int type) {
        this.depositRecord = depositRecord;
        this.type = type;
        this.customer = customer;
        cashier = RamStatic.cashierData.getLoginCashier();
        this.remark = depositRecord.getRemark();
    }


    private ArrayList<String> buildDetailLines() {
        ArrayList<String> list = new ArrayList<>(2);

        String left = getResourceString(R.string.deposit_print_product_name);
        String right = "";
        if (type == 1) {
            right = getResourceString(R.string.qty);
        } else if (type == 2) {
            right = getResourceString(R.string.deposit_print_add_surplus);
        } else if (type == 3) {
            right = getResourceString(R.string.customer_detail_deposit_take);
        }
        list.addAll(printUtil.formatTwoColumns(left, right));

        // The single-product form prints one row; the record form prints one row per deposit item,
        // in list order.
        if (product != null) {
            String productName = product.getSdkProduct().getName();
            BigDecimal qty = product.getQty();

            addItemLine(list, productName, qty);
        } else if (depositRecord != null) {
            for (SdkProductDepositItem item : depositRecord.getItems()) {
                String productName = item.getProductName();
                BigDecimal qty = item.getDepositQuantity();

                addItemLine(list, productName, qty);
            }
        }

        if (!TextUtils.isEmpty(remark)) {
            list.add(getResourceString(R.string.remark) + ": " + remark + printer.newlineText);
        }

        return list;
    }

    private void addItemLine(ArrayList<String> list, String productName, BigDecimal qty) {
        String right = "";
        if (type == 1) {
            right = MoneyUtil.formatNumber(qty);
        } else if (type == 2) {
            // Quantity and amount are joined by a slash, so quantity 2 and amount 15 appear as the
            // two formatted numbers separated by "/".
            right = MoneyUtil.formatNumber(qty) + "/" + MoneyUtil.formatNumber(amount);
        } else if (type == 3) {
            right = MoneyUtil.formatNumber(qty);
        }

        int nameWidth = StringUtil.getPrintWidth(ItemAmountUtil.removeControlChars(productName), printer);
        // With the limit of 20, a name measuring 24 prints alone with its value right-aligned on
        // the next line, while one measuring 12 shares a line with its value.
        if (nameWidth > maxNameWidth) {
            list.add(productName + printer.newlineText);
            list.addAll(printUtil.alignRight(right));
        } else {
            list.addAll(printUtil.formatTwoColumns(productName, right));
        }
    }


    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> list = new ArrayList<>();

        // 标题
        if (type == 1) {
            list.addAll(printUtil.centerText(getResourceString(R.string.deposit_print_title)));
        } else {
            list.addAll(printUtil.centerText(getResourceString(R.string.deposit_take_print_title)));
        }

        // Requires a cashier to have been found at construction; the customer, by contrast, may be
        // absent, and then the label is followed by nothing.
        String cashierInfo = cashier.getName() + "-" + cashier.getJobNumber();
        list.add(getResourceString(R.string.cashier_str) + cashierInfo + printer.newlineText);

        String customerInfo = "";
        if (customer != null) {
            customerInfo = customer.getName() + "-" + customer.getNumber();
        }
        list.add(getResourceString(R.string.customer_str) + customerInfo + printer.newlineText);

        // The time is read when the header is built, so it shows the printing time, not the time
        // of the deposit.
        list.add(getResourceString(R.string.time_str) + ": " + DateUtils2.getNowDateTime() + printer.newlineText);

        // 分隔线
        list.add(printUtil.solidLine());

        return list;
    }


    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        // Both fields are set here, before either builder runs, because both builders read them.
        this.printUtil = new PrintLayout(printer);

        ArrayList<String> list = new ArrayList<>();
        list.addAll(buildHeaderLines());
        list.addAll(buildDetailLines());

        return list;
    }
}
