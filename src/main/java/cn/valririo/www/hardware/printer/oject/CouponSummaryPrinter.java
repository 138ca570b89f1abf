package cn.valririo.www.hardware.printer.oject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;

/**
 * The tax-control block of a sale receipt: one row per tax rate with the amount sold at that rate
 * and its tax, and the tax lines printed under the payments.
 */
final class CouponSummaryPrinter {

    private CouponSummaryPrinter() {
    }

    static String buildTitle(AbstractReceiptPrint job) {
        return job.printUtil.formatThreeColumnsAuto(job.getResourceString(R.string.tax_rate),
                job.getResourceString(R.string.amount), job.getResourceString(R.string.tax_amount));
    }

    /** Rows for the rates in the given order; the tax of each rate is the receipt's. */
    static List<String> buildRows(AbstractReceiptPrint job, List<Map.Entry<BigDecimal, BigDecimal>> rateAmounts) {
        List<String> rows = new ArrayList<>();
        for (Map.Entry<BigDecimal, BigDecimal> entry : rateAmounts) {
            rows.add(job.printUtil.formatThreeColumnsAuto(MoneyUtil.formatDecimal(entry.getKey()) + "%",
                    MoneyUtil.formatMoney(entry.getValue()), MoneyUtil.formatMoney(job.taxRateTaxes.get(entry.getKey()))));
        }
        return rows;
    }

    /** The tax of each rate, highest rate first, then the total with tax. */
    static List<String> buildTaxLines(AbstractReceiptPrint job, BigDecimal totalWithTax, BigDecimal totalAmount) {
        List<String> lines = new ArrayList<>();
        TreeMap<BigDecimal, BigDecimal> taxes = new TreeMap<>(java.util.Collections.reverseOrder());
        taxes.putAll(job.taxRateTaxes);
        for (Map.Entry<BigDecimal, BigDecimal> entry : taxes.entrySet()) {
            lines.addAll(job.printUtil.formatTwoColumns(job.getResourceString(R.string.sale_tax) + " "
                    + MoneyUtil.formatDecimal(entry.getKey()) + "%", MoneyUtil.formatMoney(entry.getValue())));
        }
        lines.addAll(job.printUtil.formatTwoColumns(job.getResourceString(R.string.total),
                MoneyUtil.formatMoney(totalWithTax != null ? totalWithTax : totalAmount)));
        return lines;
    }
}
