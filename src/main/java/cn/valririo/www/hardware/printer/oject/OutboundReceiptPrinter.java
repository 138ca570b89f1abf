/*
 * Builds the text lines of an outbound stock receipt: a company title, the time, an optional
 * supplier, a four-column item table, and quantity and amount totals. toPrintStrings is the entry
 * point. It binds the printer and a fresh PrintLayout into shared fields, then buildLines joins
 * the header, item and totals sections in that order. The product list is deep-copied at
 * construction, so the receipt shows the items as they were at that moment. Prices and amounts
 * print as "***" when the user fails the constructor's authorization check and priceHideMode is 0
 * or 1.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 出库打印
 */
public class OutboundReceiptPrinter extends BasePrintJob {

    private List<Product> products;

    private String remark;

    private int qtyWidth = 6;
    private int priceWidth = 6;
    private int totalWidth = 6;
    private int nameWidth = 8;
    private boolean showPrices = false;
    private int outboundType;//出库类型(1为供应商)
    private SdkSupplier supplier;//供应商
    /**
     * priceHideMode 0 or 1 masks prices only when showPrices is false; any other value always
     * shows them.
     */
    private int priceHideMode;


    public OutboundReceiptPrinter(List<Product> products, String remark, int outboundType, SdkSupplier supplier, int priceHideMode) {
        this.remark = remark;
        this.products = new ArrayList<>(products.size());
        this.outboundType = outboundType;
        this.supplier = supplier;
        this.priceHideMode = priceHideMode;
        // showPrices is fixed at construction, so a permission change afterwards does not affect
        // this job.
        this.showPrices = RamStatic.hasAuth(1376879633495704861L);

        // Each product is deep-copied so that later edits to the caller's items do not change what
        // is printed; the list and its elements must be non-null.
        for (Product p : products) {
            this.products.add(p.deepCopy());
        }
    }

    /**
     * Only a line length of at most 32, or exactly 48, changes the widths; any other length keeps
     * the field defaults or the values from an earlier call.
     */
    private void adjustColumnWidths() {
        if (maxLineLen <= 32) {
            nameWidth = 12;
            priceWidth = 6;
            qtyWidth = 4;
            totalWidth = 6;
        } else if (maxLineLen == 48) {
            nameWidth = 18;
            priceWidth = 6;
            qtyWidth = 6;
            totalWidth = 6;
        }
    }

    private ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = new ArrayList<>();
        SdkUser sdkUser = RamStatic.sdkUser;
        if (sdkUser != null) {
            String company = sdkUser.getCompany();
            ArrayList<String> companyTextList = printUtil.centerText(company + getResourceString(R.string.outbound_receipt));
            lines.addAll(companyTextList);
        }

        lines.add(getResourceString(R.string.outbound_time_str) + DateUtils2.getNowDateTime());
        lines.add(printer.newlineText);
        // Type 1 adds a supplier line, so supplier must be non-null for that type.
        if (outboundType == 1) {
            lines.add(getResourceString(R.string.selected_supplier) + supplier.getName());
            lines.add(printer.newlineText);
        }
        return lines;
    }

    private ArrayList<String> buildItemLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(printUtil.solidLine());
        lines.add(printUtil.formatFourColumnsAuto(getResourceString(R.string.product_name),
                getResourceString(R.string.outbound_price_str),
                getResourceString(R.string.qty),
                getResourceString(R.string.pin_print_total_amount)));

        for (Product product : products) {
            String sellPriceText = MoneyUtil.formatDecimal(product.getOutboundPrice());
            String qtyText = MoneyUtil.formatDecimal(product.getQty());
            // The subtotal is quantity times outbound price, for example 2 × 3.50 = 7.00 before
            // formatting.
            String subtotalText = MoneyUtil.formatAmount(product.getQty().multiply(product.getOutboundPrice()));

            // Only the price and subtotal are masked; the quantity stays visible.
            if (!showPrices && (priceHideMode == 0 || priceHideMode == 1)) {
                sellPriceText = "***";
                subtotalText = "***";
            }

            lines.add(printUtil.formatFourColumnsAuto(ItemAmountUtil.formatProductName(product.getSdkProduct().getName()),
                    sellPriceText, qtyText, subtotalText));
        }

        lines.add(printUtil.solidLine());
        return lines;
    }

    private ArrayList<String> buildTotalsLines() {
        ArrayList<String> lines = new ArrayList<>();

        BigDecimal totalQty = BigDecimal.ZERO;
        // Both totals start at zero, and sharing the same BigDecimal instance is harmless because
        // add returns a new object.
        BigDecimal totalSubtotal = totalQty;
        for (Product product : products) {
            totalQty = totalQty.add(product.getQty());
            totalSubtotal = totalSubtotal.add(product.getQty().multiply(product.getOutboundPrice()));
        }
        lines.add(getResourceString(R.string.outbound_total_qty_str) + MoneyUtil.formatAmount(totalQty));
        lines.add(printer.newlineText);

        String totalText;
        // This is the item-masking condition inverted, so the grand total is hidden exactly when
        // the item prices are.
        if (showPrices || (priceHideMode != 0 && priceHideMode != 1)) {
            totalText = MoneyUtil.formatAmount(totalSubtotal);
        } else {
            totalText = "***";
        }
        lines.add(getResourceString(R.string.total_amount_str) + totalText);
        lines.add(printer.newlineText);

        // isEmpty covers both null and "", so neither prints a remark line.
        if (!TextUtils.isEmpty(remark)) {
            lines.add(getResourceString(R.string.remark) + ":" + remark);
        }
        return lines;
    }

    public ArrayList<String> buildLines() {
        ArrayList<String> lines = new ArrayList<>();

        lines.addAll(buildHeaderLines());

        lines.addAll(buildItemLines());

        //statistic
        lines.addAll(buildTotalsLines());

        return lines;
    }


    /**
     * {@code public synchronized} = Java 的同步方法修饰符，用于多线程安全。
     * <p>
     * 作用	说明
     * 同步方法	多个线程访问时，同一时间只允许一个线程执行该方法
     * 防止数据不一致	保护共享数据或资源时很关键
     * 性能开销	因为每次只能一个线程执行，可能造成等待
     * <p>
     * ✅ 使用场景：
     * 当你有多个线程（如多线程打印或操作共享资源）访问同一个对象实例，并且该实例内部有可能变更状态。
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        adjustColumnWidths();

        // printer and printUtil are instance fields overwritten on each call; synchronized stops
        // concurrent calls on one job from mixing printers between these steps and buildLines.
        this.printer = printer;
        printUtil = new PrintLayout(printer);

        return buildLines();
    }

}
