/*
 * Builds the text lines for a sales report broken down by business period. toPrintStrings binds
 * the printer and a PrintLayout and sets column widths for 32-character printers. It then appends
 * the header (title, company, date range, print time, operator) followed by the summary section.
 * The summary is grouped either by business-time periods or by time slots. A single summary entry
 * gives one four-column table; several entries give one dated table each. Every builder reads
 * statistics through !!, so it must be non-null when toPrintStrings runs.
 */
package app.printer

import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.mo.BusinessPeriodSaleStatisticsDTO
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.ListUtils
import app.common.RamStatic

class BusinessPeriodReportJob : BasePrintJob() {

    /**
     * Source data for every section. It is read only through !!, which throws if it is null.
     */
    private var statistics: BusinessPeriodSaleStatisticsDTO? = null
    /**
     * These column widths are passed to every formatFourColumns call. They stay 0 unless the
     * printer's maxLineLength is exactly 32.
     */
    private var amountWidth = 0
    private var realAmountWidth = 0
    private var ticketWidth = 0

    private fun buildBusinessTimeLines(): MutableCollection<String> {
        val lines: MutableList<String> = ArrayList<String>()
        // The period list and the separator after it appear only when businesstimeList is
        // non-empty.
        if (ListUtils.isNotEmpty(this.statistics!!.printData.businesstimeList)) {
            for (timeEntry in this.statistics!!.printData.businesstimeList) {
                lines.add("${timeEntry.name}：${timeEntry.range}${printer.newlineText}")
            }
            lines.add(printUtil.alternatingLine())
        }
        return lines
    }

    /**
     * The period list is printed only when groupBy equals "businesstime", ignoring case. The same
     * test picks the first column's heading: 餐段 for business time, 时段 for anything else.
     */
    private fun buildSummarySection(): MutableCollection<String> {
        val lines: MutableList<String> = ArrayList()
        val groupBy = this.statistics!!.printData.header.groupBy
        if (groupBy.equals("businesstime", ignoreCase = true)) {
            lines.addAll(buildBusinessTimeLines())
        }
        if (ListUtils.isNotEmpty(this.statistics!!.printData.summaryList)) {
            val groupByName = if (groupBy.equals("businesstime", ignoreCase = true)) "餐段" else "时段"
            // With exactly one entry, its table is printed without the entry's dateTime heading.
            // Two or more entries each get a heading and a separator.
            if (this.statistics!!.printData.summaryList.size == 1) {
                lines.addAll(buildSingleSummaryLines(groupByName))
            } else {
                lines.addAll(buildMultiSummaryLines(groupByName))
            }
        }
        return lines
    }

    private fun buildHeaderLines(): MutableCollection<String> {
        val lines: MutableList<String> = ArrayList<String>()
        lines.addAll(printUtil.emphasizeCentered("餐时段营业统计报表"))
        val sdkUser = RamStatic.sdkUser
        if (sdkUser != null) {
            lines.addAll(printUtil.emphasizeCentered(sdkUser.company))
        } else {
            // With no sdkUser, an emphasized empty string still takes the company's place.
            lines.addAll(printUtil.emphasizeCentered(""))
        }
        lines.add(printUtil.alternatingLine())
        lines.add("时间范围：" + DateUtil.reformatDateTime(
            this.statistics!!.printData.header.beginDateTime,
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
        ) + "至" + DateUtil.reformatDateTime(
            this.statistics!!.printData.header.endDateTime,
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
        ) + printer.newlineText)
        lines.add("打印时间：" + DateUtil.getCurrentDateTime() + this.printer.newlineText)
        val cashierData = RamStatic.cashierData
        // The operator label is left blank when there is no cashier data or no logged-in cashier.
        if (cashierData == null || cashierData.loginCashier == null) {
            lines.add("打印人：" + this.printer.newlineText)
        } else {
            lines.add(
                "打印人：" + RamStatic.cashierData.loginCashier.name + "(" +
                        RamStatic.cashierData.loginCashier.jobNumber + ")" +
                        this.printer.newlineText
            )
        }
        lines.add(printUtil.alternatingLine())
        return lines
    }

    /**
     * Each entry prints its dateTime, a separator, the column heading row and then one row per
     * item. The entries are walked by index in list order.
     */
    private fun buildMultiSummaryLines(groupByName: String): MutableCollection<String> {
        val lines: MutableList<String> = ArrayList<String>()
        var summaryEntryIndex = 0
        val summaryCount = this.statistics!!.printData.summaryList.size
        while (summaryEntryIndex < summaryCount) {
            val summaryEntry = this.statistics!!.printData.summaryList.get(summaryEntryIndex)
            lines.add(summaryEntry.dateTime + this.printer.newlineText)
            lines.add(printUtil.alternatingLine())
            lines.add(
                printUtil.formatFourColumns(
                    groupByName, "营业额", "营业实收", "订单量",
                    amountWidth, realAmountWidth, ticketWidth
                )
            )
            val rowCount = summaryEntry.list.size
            for (rowIndex in 0 until rowCount) {
                val row = summaryEntry.list.get(rowIndex)
                lines.add(
                    printUtil.formatFourColumns(
                        row.name, row.saleAmount, row.realAmount, row.ticketNum,
                        amountWidth, realAmountWidth, ticketWidth
                    )
                )
            }
            // Separators go only between entries. For 3 entries, indexes 0 and 1 get one and index
            // 2 does not.
            if (summaryEntryIndex < this.statistics!!.printData.summaryList.size - 1) {
                lines.add(printUtil.alternatingLine())
            }
            summaryEntryIndex++
        }
        return lines
    }

    private fun buildSingleSummaryLines(groupByName: String): MutableCollection<String> {
        val lines: MutableList<String> = ArrayList<String>()
        lines.add(
            printUtil.formatFourColumns(
                groupByName, "营业额", "营业实收", "订单量",
                amountWidth, realAmountWidth, ticketWidth
            )
        )
        val groupEntry = this.statistics!!.printData.summaryList.get(0)
        val rowCount = groupEntry.list.size
        for (rowIndex in 0 until rowCount) {
            val row = groupEntry.list.get(rowIndex)
            lines.add(
                printUtil.formatFourColumns(
                    row.name, row.saleAmount, row.realAmount, row.ticketNum,
                    amountWidth, realAmountWidth, ticketWidth
                )
            )
        }
        return lines
    }

    /**
     * The header is always built before the summary. Both use the printer and printUtil set here,
     * so those two assignments must come first.
     */
    public override fun toPrintStrings(printer: BasePrinter): MutableList<String> {
        this.printer = printer
        printUtil = PrintLayout(this.printer)
        val lines: MutableList<String> = ArrayList<String>()
        // The widths sum to the line length: 18 + 8 + 6 = 32.
        if (this.printer.maxLineLength == 32) {
            amountWidth = 18
            realAmountWidth = 8
            ticketWidth = 6
        }
        lines.addAll(buildHeaderLines())
        lines.addAll(buildSummarySection())
        return lines
    }

}
