/*
 * Builds the lines of a daily summary receipt from a list of cashier summary logs. toPrintStrings
 * first stores the printer and a layout helper, then drops null logs and sorts the rest by start
 * time. That sorted list drives every section: the header with cashier, period and count, a
 * four-column table with two rows per log, and the totals. The column widths and the padding
 * helpers split the printer's line length across the four table columns.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.daily_summary.CashierDailySummaryLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DailySummaryPrinter2 extends BasePrintJob {

    /**
     * Input logs as given; null entries and order are handled by sortedLogs, not here.
     */
    private List<CashierDailySummaryLog> cashierLogs;

    public DailySummaryPrinter2(List<CashierDailySummaryLog> cashierLogs) {
        this.cashierLogs = cashierLogs;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // Stored before anything else because formatRow, columnWidths and the header lines all
        // read the printer field and printUtil.
        this.printer = printer;
        printUtil = new PrintLayout(printer);

        List<CashierDailySummaryLog> logs = sortedLogs();
        ArrayList<String> result = new ArrayList<>();

        result.addAll(printUtil.emphasizeCentered("日结汇总小票"));
        result.add(printer.newlineText);
        result.addAll(printUtil.emphasizeCentered(RamStatic.sdkUser != null ? RamStatic.sdkUser.getCompany() : ""));
        result.add(("收银员：" + joinCashierNames(logs)) + printer.newlineText);
        result.add(("时间范围：" + dateRange(logs)) + printer.newlineText);
        result.add(("选中笔数：" + (logs.size() + ("笔")) + printer.newlineText));
        result.add(printUtil.solidLine());
        // Widths are computed once so the heading row and all data rows line up.
        int[] colWidths = columnWidths();
        result.add(formatRow("日期", "单量", "收银总额", "净销售额", colWidths));
        // Each log takes two rows: the start time with its quantity and amounts, then the end time
        // alone in the date column with the other columns padded blank.
        for (CashierDailySummaryLog log : logs) {
            result.add(formatRow(
                    formatDateTime(log.getStartDate()),
                    MoneyUtil.formatQuantity(log.getTotalQuantity()),
                    (CurrencyConfig.symbol + MoneyUtil.formatMoney(log.getTotalAmount(), "0", 2, false)),
                    (CurrencyConfig.symbol + MoneyUtil.formatMoney(log.getNetSales(), "0", 2, false)),
                    colWidths
            ));
            result.add(formatRow(
                    formatDateTime(log.getEndDate()),
                    "",
                    "",
                    "",
                    colWidths
            ));
        }
        result.add(printUtil.solidLine());
        result.addAll(printUtil.emphasizeCentered("【合计】"));
        // Totals are summed from the same sorted list, so null logs and null amounts add nothing.
        result.add(("总单量：" + MoneyUtil.formatQuantity(sumQuantity(logs))) + printer.newlineText);
        result.add(("收银总额：" + CurrencyConfig.symbol + MoneyUtil.formatMoney(sumAmount(logs), "0", 2, false)) + printer.newlineText);
        result.add(("净销售额：" + CurrencyConfig.symbol + MoneyUtil.formatMoney(sumNetSales(logs), "0", 2, false)) + printer.newlineText);
        result.add(printer.newlineText);
        result.add(("打印时间：" + printTime()) + printer.newlineText);
        result.add(("签名：________") + printer.newlineText);
        result.addAll(printUtil.emphasizeCentered("*请妥善保管本小票，作为对账凭证*"));

        return result;
    }

    /**
     * Collects distinct non-empty cashier labels in first-seen order. If there is none it shows
     * the "all cashiers" resource text, if there is one it shows that label, and if there are two
     * or more it shows the "multiple cashiers" text instead of listing them.
     */
    private String joinCashierNames(List<CashierDailySummaryLog> logs) {
        Set<String> psNames = new LinkedHashSet<>();
        if (logs != null) {
            for (CashierDailySummaryLog log : logs) {
                if (log == null) {
                    continue;
                }

                String psName = cashierLabel(log);
                if (!StringUtil.isEmpty(psName)) {
                    psNames.add(psName);
                }
            }
        }

        if (psNames.isEmpty()) {
            return getResourceString(R.string.daily_summary_history_all_cashier);
        }

        if (psNames.size() == 1) {
            return psNames.iterator().next();
        }

        return getResourceString(R.string.daily_summary_history_multi_cashier);
    }

    /**
     * Gives "name(jobNumber)" when a job number exists, or just the name otherwise. A job number
     * with no name yields "(jobNumber)", and if both are empty the result is empty and the caller
     * skips it.
     */
    private String cashierLabel(CashierDailySummaryLog log) {
        String cashierName = log.getCashierName();
        String jobNumber = log.getCashierJobNumber();
        if (StringUtil.isEmpty(jobNumber)) {
            return StringUtil.isEmpty(cashierName) ? "" : cashierName;
        }

        return ((StringUtil.isEmpty(cashierName) ? "" : cashierName) + "(" + jobNumber + ")");
    }

    /**
     * The begin time comes from the first log, which is the earliest start because the list is
     * sorted. The end time is the greatest normalized end string. Both are compared as plain
     * strings, which follows time order only while the dates share one fixed-width layout.
     */
    private String dateRange(List<CashierDailySummaryLog> logs) {
        if (!ListUtils.isNotEmpty(logs)) {
            return "";
        }

        String beginDate = logs.get(0).getStartDate();
        String endDate = logs.get(0).getEndDate();
        for (CashierDailySummaryLog log : logs) {
            if (normalizeDate(log.getEndDate()).compareTo(normalizeDate(endDate)) > 0) {
                endDate = log.getEndDate();
            }
        }

        return formatDateTime(beginDate) + (" 至 ") + formatDateTime(endDate);
    }

    /**
     * Returns a new list, so sorting never reorders the caller's list. An empty or null input
     * gives an empty list, and every sum then prints zero.
     */
    private List<CashierDailySummaryLog> sortedLogs() {
        if (!ListUtils.isNotEmpty(cashierLogs)) {
            return new ArrayList<>();
        }

        List<CashierDailySummaryLog> logs = new ArrayList<>();
        for (CashierDailySummaryLog log : cashierLogs) {
            if (log != null) {
                logs.add(log);
            }
        }

        Collections.sort(logs, (a, b) -> compareByStartDate(a, b));
        return logs;
    }

    /**
     * Start times are compared as normalized strings, so a missing start becomes "" and sorts
     * first.
     */
    private int compareByStartDate(CashierDailySummaryLog a, CashierDailySummaryLog b) {
        return normalizeDate(a.getStartDate()).compareTo(normalizeDate(b.getStartDate()));
    }

    private BigDecimal sumNetSales(List<CashierDailySummaryLog> logs) {
        BigDecimal result = BigDecimal.ZERO;
        for (CashierDailySummaryLog log : logs) {
            if (log != null && log.getNetSales() != null) {
                result = result.add(log.getNetSales());
            }
        }

        return result;
    }

    private BigDecimal sumQuantity(List<CashierDailySummaryLog> logs) {
        BigDecimal result = BigDecimal.ZERO;
        for (CashierDailySummaryLog log : logs) {
            if (log != null && log.getTotalQuantity() != null) {
                result = result.add(log.getTotalQuantity());
            }
        }

        return result;
    }

    private BigDecimal sumAmount(List<CashierDailySummaryLog> logs) {
        BigDecimal result = BigDecimal.ZERO;
        for (CashierDailySummaryLog log : logs) {
            if (log != null && log.getTotalAmount() != null) {
                result = result.add(log.getTotalAmount());
            }
        }

        return result;
    }

    /**
     * The widths add up to the line length of each size class. A printer of 32 or fewer characters
     * gets 16+4+6+6=32, one of 64 or more gets 21+9+17+17=64, and anything between gets
     * 19+6+11+12=48. With no printer the narrowest layout is used.
     */
    private int[] columnWidths() {
        int maxLineLen = printer == null ? 0 : printer.getMaxLineLength();
        if (maxLineLen <= 32) {
            return new int[]{16, 4, 6, 6};
        }

        if (maxLineLen >= 64) {
            return new int[]{21, 9, 17, 17};
        }

        return new int[]{19, 6, 11, 12};
    }

    /**
     * The date is left-aligned and the three figures are right-aligned. A value wider than its
     * column is kept whole, which pushes the rest of that row to the right.
     */
    private String formatRow(String dateTime, String quantity, String totalAmount, String netSales, int[] widths) {
        return (padRight(dateTime, widths[0]) +
                padLeft(quantity, widths[1]) +
                padLeft(totalAmount, widths[2]) +
                padLeft(netSales, widths[3])) + printer.newlineText;
    }

    private String spaces(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(' ');
        }
        return builder.toString();
    }

    private String printTime() {
        return DateUtils2.getNowDateTime().replace('-', '/');
    }

    /**
     * Turns the ISO 'T' separator and slashes into "yyyy-MM-dd HH:mm:ss" form so that string
     * comparison and formatting see one shape; null or empty becomes "".
     */
    private String normalizeDate(String date) {
        if (StringUtil.isEmpty(date)) {
            return "";
        }

        return date.replace('T', ' ').replace('/', '-');
    }

    /**
     * Cuts fractional seconds at the first dot past index 0, switches to slashes and keeps at most
     * 16 characters. For example, yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy/MM/dd HH:mm.
     */
    private String formatDateTime(String date) {
        String normalized = normalizeDate(date);
        int dotIndex = normalized.indexOf('.');
        String withoutMillis = (dotIndex > 0) ? normalized.substring(0, dotIndex) : normalized;
        String formatted = withoutMillis.replace('-', '/');
        return formatted.length() >= 16 ? formatted.substring(0, 16) : formatted;
    }

    /**
     * Width comes from StringUtil.displayWidth, not character count, so wide characters take up
     * more of the column.
     */
    private String padRight(String content, int targetWidth) {
        if (StringUtil.isEmpty(content)) {
            content = "";
        }

        int length = StringUtil.displayWidth(content);
        if (length >= targetWidth) {
            return content;
        }

        return content + spaces(targetWidth - length);
    }

    private String padLeft(String content, int targetWidth) {
        if (StringUtil.isEmpty(content)) {
            content = "";
        }

        int length = StringUtil.displayWidth(content);
        if (length >= targetWidth) {
            return content;
        }

        return spaces(targetWidth - length) + content;
    }

}
