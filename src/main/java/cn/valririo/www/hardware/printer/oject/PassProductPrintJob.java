/*
 * Builds a receipt for buying or refunding a pass product. The company lines and the footer come
 * from AppConfig.callback; between them go a header with the title, cashier, guiders, a timestamp
 * number and the time, then the product row, the customer details and the payment. The constructor
 * keeps the deepCopy() of the logged-in cashier and sets needOpenDrawer from the pay type.
 * setRefund and setGuiders must be called before toPrintStrings for their values to show.
 * toPrintStrings sets printer and printUtil, which both builders read.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import app.common.AppConfig;
import app.common.AppSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：次卡小票
 *
 */
public class PassProductPrintJob extends BasePrintJob {

    // 次卡
    private PassProduct passProduct;
    // 添加次卡的顾客
    private SdkCustomer customer;
    // 商品操作员数据
    private CashierData cashierData;
    // 支付方式
    private String payType;
    // 是否为退款
    private boolean isRefund = false;

    private SdkCashier cashier;

    private List<SdkGuider> guiders;

    public PassProductPrintJob(CashierData cashierData, SdkCustomer sdkCustomer, PassProduct passProduct, String payType) {
        this.cashierData = cashierData;
        this.customer = sdkCustomer;
        this.passProduct = passProduct;
        this.payType = payType;
        // cashierData and its logged-in cashier must not be null, or the constructor throws.
        cashier = cashierData.getLoginCashier().deepCopy();
        // payType must not be null. The drawer opens only when payType equals the cash pay-type
        // label.
        needOpenDrawer = getPayType().equals(getResourceString(R.string.pay_type_cash));
    }

    /**
     * 构建商品信息
     *
     * @return 商品单行数据
     */
    private ArrayList<String> buildProductLines() {
        ArrayList<String> productLines = new ArrayList<>();

        // 名称列宽度、金额列宽度
        int nameColumnLen;
        int amountLen;
        // maxLineLen picks both the column heading and the widths: 32 gives name 15 and amount 8,
        // 42 gives 22 and 13, and 48 gives 25 and 16. Any other width uses the 32-column widths
        // and adds no heading line.
        if (maxLineLen == 32) {
            productLines.add(getResourceString(R.string.print_buy_pass_product_info_32) + printer.newlineText);
            nameColumnLen = 15;
            amountLen = 8;
        } else if (maxLineLen == 42) {
            productLines.add(getResourceString(R.string.print_buy_pass_product_info_42) + printer.newlineText);
            nameColumnLen = 22;
            amountLen = 13;
        } else if (maxLineLen == 48) {
            productLines.add(getResourceString(R.string.print_buy_pass_product_info_48) + printer.newlineText);
            nameColumnLen = 25;
            amountLen = 16;
        } else {
            nameColumnLen = 15;
            amountLen = 8;
        }

        // 次卡名称+次数+金额
        int nameLen = StringUtil.getDisplayWidth(passProduct.getDescription(), printer);
        int sellQty;
        BigDecimal sellAmount;
        int actualTime = passProduct.getActualTotalTimes();
        BigDecimal actualPrice = passProduct.getActualTotalPrice();
        // A sale shows the actual total times and actual total price, and a refund shows the
        // product's times and price instead.
        sellQty = actualTime;
        sellAmount = actualPrice;
        if (isRefund) {
            sellQty = passProduct.getTimes();
            sellAmount = passProduct.getPrice();
        }
        String sellQtyStr = sellQty + "";
        String amountStr;

        // This is the character count of the quantity, so 10 gives 2.
        int sellQtyAllLen = sellQtyStr.length();
        boolean lenOver = false;

        StringBuffer buffer = new StringBuffer();
        //第一行得名称
        if (nameLen <= nameColumnLen) {
            //商品名称
            buffer.append(StringUtil.truncateToWidth(nameColumnLen, passProduct.getDescription(), printer));

            // One space separates the name column from the count column.
            buffer.append(' ');

            Integer timeLimitable = passProduct.getTimeLimitable();
            // A non-null timeLimitable other than 1 prints the unlimited-times label in 8 columns.
            // Otherwise the count is printed in 6 columns, with a minus sign in front on a refund.
            if (timeLimitable != null && timeLimitable != 1) {
                buffer.append(StringUtil.padToWidth(8, getResourceString(R.string.not_limit_times), printer));
            } else {
                //次数
                amountStr = isRefund ? "-" : "";
                buffer.append(StringUtil.padToWidth(6, amountStr + sellQtyStr, printer));
            }
            //金额
            buffer.append(StringUtil.padToWidth(amountLen, MoneyUtil.formatMoney(isRefund ? sellAmount.negate() : sellAmount), printer));
        } else {
            // 名称超出名称列时，占用次数列的空余宽度
            int nameMaxLen = 6 - (passProduct.getTimeLimitable() != null && passProduct.getTimeLimitable() != 1 ? 8 : sellQtyAllLen) + nameColumnLen;

            // nameMaxLen lets the name borrow the unused part of the 6-wide count column. With a
            // name column of 15 and a count of 10, the limit is 6 - 2 + 15 = 19. With the
            // unlimited label it is 6 - 8 + 15 = 13, which is below the name column, so such names
            // always fall through to the separate-line layout.
            if (nameLen <= nameMaxLen) {
                //商品名称
                buffer.append(StringUtil.truncateToWidth(nameMaxLen, passProduct.getDescription(), printer));
                buffer.append(' ');

                Integer timeLimitable = passProduct.getTimeLimitable();
                if (timeLimitable != null && timeLimitable != 1) {
                    buffer.append(StringUtil.padToWidth(8, getResourceString(R.string.not_limit_times), printer));
                } else {
                    //次数
                    amountStr = isRefund ? "-" : "";
                    // Here the count is padded only to its own length, so it takes no width beyond
                    // what it needs.
                    buffer.append(StringUtil.padToWidth(sellQtyAllLen, amountStr + sellQtyStr, printer));
                }
                //金额
                buffer.append(StringUtil.padToWidth(amountLen, MoneyUtil.formatMoney(isRefund ? sellAmount.negate() : sellAmount), printer));

                lenOver = true;
            }

            // The full name goes on a line of its own. The next row starts with the count padded
            // to the name and count columns combined, so it sits where the count column ends.
            if (!lenOver) {
                // 名称单独占一行
                productLines.add(passProduct.getDescription() + printer.newlineText);

                Integer timeLimitable = passProduct.getTimeLimitable();
                if (timeLimitable != null && timeLimitable != 1) {
                    buffer.append(StringUtil.padToWidth(8, getResourceString(R.string.not_limit_times), printer));
                } else {
                    //次数
                    amountStr = isRefund ? "-" : "";
                    buffer.append(StringUtil.padToWidth(nameColumnLen + 6, amountStr + sellQtyStr, printer));
                }

                //金额
                buffer.append(StringUtil.padToWidth(amountLen, MoneyUtil.formatMoney(isRefund ? sellAmount.negate() : sellAmount), printer));
            }
        }
        // The buffer row is added in every branch, followed by a rule.
        productLines.add(buffer.toString() + printer.newlineText);
        productLines.add(printUtil.solidLine());

        // 顾客
        productLines.addAll(printUtil.formatTwoColumns(
                getResourceString(R.string.print_use_pass_product_customer_name) + customer.getName(),
                getResourceString(R.string.print_use_pass_product_customer_card) + customer.getNumber()));
        // 手机
        productLines.add(getResourceString(R.string.print_use_pass_product_customer_tel) + customer.getTel() + printer.newlineText);

        productLines.add(printUtil.solidLine());

        // A refund prints the refund method and the product price as the refund amount, unsigned.
        // A sale prints only the pay type.
        if (isRefund) {
            // 退款支付方式
            productLines.add(getResourceString(R.string.refund_pay_method) + payType + printer.newlineText);
            // 退款金额
            productLines.add(getResourceString(R.string.refund_pay_amount) + MoneyUtil.formatMoney(passProduct.getPrice()) + printer.newlineText);
        } else {
            // 支付方式
            productLines.add(getResourceString(R.string.pay_type_str) + payType + printer.newlineText);
        }
        productLines.add(printUtil.solidLine());
        return productLines;
    }

    /**
     * 构建小票头部数据打印数据
     *
     * @return 打印字符串列表
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> m = new ArrayList<>();
        if (!isRefund) {
            m.addAll(printUtil.emphasizeCentered(getResourceString(R.string.buy_pass_product)));
        } else {
            m.addAll(printUtil.emphasizeCentered(getResourceString(R.string.refund_pass_product)));
        }
        // The cashier is shown as name-jobNumber, taken from the copy made in the constructor.
        String userName = cashier.getName() + "-" + cashier.getJobNumber();

        m.add(getResourceString(R.string.cashier_str) + userName + printer.newlineText);

        StringBuilder builder = new StringBuilder(32);

        // A null or empty guider list prints the null label on both sides of a slash. Otherwise
        // each guider is written as name/jobNumber followed by a comma, and the last ", " is cut
        // off, so two guiders A/1 and B/2 print as A/1, B/2.
        if (ListUtils.isEmpty(guiders)) {
            builder.append(getResourceString(R.string.null_str) + "/" + getResourceString(R.string.null_str));
        } else {
            for (SdkGuider guider : guiders) {
                builder.append(guider.getName() + "/" + guider.getJobNumber());
                builder.append(", ");
            }

            builder.delete(builder.length() - 2, builder.length());
        }

        m.add(getResourceString(R.string.guider) + ": " + builder + printer.newlineText);

        // The receipt number is a fresh timestamp id each time the header is built, so reprints
        // get different numbers.
        m.add(getResourceString(R.string.num_str) + DateUtils2.getNowTimestampId() + printer.newlineText);
        m.add(getResourceString(R.string.time_str) + ": " + DateUtils2.getNowDateTime() + printer.newlineText);
        m.add(printUtil.solidLine());
        return m;
    }

    /**
     * synchronized because the printer and printUtil fields are reassigned on each call and read
     * by both builders.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(this.printer);

        ArrayList<String> m = new ArrayList<>();
        m.addAll(AppConfig.callback.getCompanyLines(printUtil));
        m.addAll(buildHeaderLines());
        m.addAll(buildProductLines());
        m.addAll(AppConfig.callback.getReceiptFooterLines(printUtil, true));

        return m;
    }

    public String getPayType() {
        return payType;
    }

    public void setRefund(boolean refund) {
        isRefund = refund;
    }

    /**
     * The copy count comes from the global AppSettings.printTimes, not from anything stored on
     * this job.
     */
    @Override
    public int getPrintTimes() {
        return AppSettings.printTimes;
    }

    public void setGuiders(List<SdkGuider> guiders) {
        this.guiders = guiders;
    }
}
