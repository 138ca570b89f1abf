/*
 * Builds the text lines of a combo sales statistics receipt from a
 * PromotionGroupStatisticsReportDTO. toPrintStrings must run first for each print: it stores the
 * target printer and a PrintLayout, and the header, table and summary builders all read these for
 * newlines, widths and separator lines. The output is the header, then a column title row followed
 * by one row per group, then four summary totals.
 */
package app.printer

import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.mo.CashierData
import cn.valririo.www.mo.PromotionGroupStatisticsReportDTO
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkUser
import app.common.RamStatic

/**
 * 套餐销售统计报表打印。
 *
 * 由 PromotionGroupStatisticsReportDTO 提供数据。
 */
class PromotionGroupReportPrinter(private val report: PromotionGroupStatisticsReportDTO) : BasePrintJob() {

    private fun buildGroupTable(): Collection<String> {
        val result: MutableList<String> = ArrayList()
        // The title row goes through formatRow like the data rows, so the titles line up over the
        // same column widths.
        var tableHeader: String = formatRow(arrayListOf("套餐名称", "总销量", "总应收", "总实收", "总折扣"))
        result.add(tableHeader)

        // With no groups the table is only the title row and the closing solid line.
        if (ListUtils.isNotEmpty(report.groupList)) {
            for (item in report.groupList) {
                var row: String = formatRow(
                    arrayListOf(
                        item.name,
                        item.totalProductNum,
                        item.totalOriginalPrice,
                        item.totalAmount,
                        item.totalDiscountPrice
                    )
                )
                result.add(row)
            }
        }

        result.add(printUtil.solidLine())
        return result
    }

    private fun buildHeader(): Collection<String> {
        val result: MutableList<String> = ArrayList()
        result.addAll(printUtil.emphasizeCentered("套餐销售统计报表"))

        // A missing user still prints the store label with an empty value, so the header keeps the
        // same lines.
        var sdkUser: SdkUser? = RamStatic.sdkUser
        if (sdkUser != null) {
            var company = sdkUser.company
            result.add("门店：" + company + printer.newlineText)
        } else {
            result.add("门店：" + printer.newlineText)
        }

        // Begin and end times pass through DateUtil.convertDateFormat between the two patterns
        // shown before they are printed.
        var startDateTime: String = DateUtil.convertDateFormat(
            report.header.beginDateTime,
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
        )
        var endDateTime: String = DateUtil.convertDateFormat(
            report.header.endDateTime,
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
        )
        result.add("统计开始时间：" + startDateTime + printer.newlineText)
        result.add("统计结束时间：" + endDateTime + printer.newlineText)

        // The print time is read when the header is built, not taken from the report.
        result.add("打印时间：" + DateUtil.getCurrentDateTimeStr() + printer.newlineText)
        var cashierData: CashierData? = RamStatic.cashierData
        if (cashierData != null && cashierData.loginCashier != null) {
            result.add(
                "打印员工：" + RamStatic.cashierData.loginCashier.name
                    + "(" + RamStatic.cashierData.loginCashier.jobNumber
                    + ")" + printer.newlineText
            )
        } else {
            result.add("打印员工：" + printer.newlineText)
        }

        result.add(printUtil.solidLine())
        return result
    }

    // 第一列宽度包含名称和销量, 其余各列右对齐
    private fun formatRow(columns: ArrayList<String>): String {
        var sb = StringBuilder(printUtil.lineWidth * 2)
        var col1Len: Int
        var col2Len: Int
        var col3Len: Int
        var col4Len: Int
        // Column widths sum to 32 on a 32-character printer (17+5+5+5); every other printer gets
        // 24+8+8+8 = 48.
        if (printer.maxLineLength == 32) {
            col1Len = 17
            col2Len = 5
            col3Len = 5
            col4Len = 5
        } else {
            col1Len = 24
            col2Len = 8
            col3Len = 8
            col4Len = 8
        }

        // The first column holds the name and the count together, and the padding is what remains
        // of col1Len after both. Example on a 32-character printer: a name of width 14 and a count
        // of width 1 leave 2 spaces, so the count ends at column 17.
        var row1SpaceCnt: Int = col1Len - StringUtil.getPrintWidth(columns[0], printer) -
            StringUtil.getPrintWidth(columns[1], printer)
        var row2SpaceCnt: Int = col2Len - StringUtil.getPrintWidth(columns[2], printer)
        var row3SpaceCnt: Int = col3Len - StringUtil.getPrintWidth(columns[3], printer)
        var row4SpaceCnt: Int = col4Len - StringUtil.getPrintWidth(columns[4], printer)

        sb.append(columns[0])
        // If the name leaves no room, the count moves to the next line and is right-aligned within
        // col1Len there.
        if (row1SpaceCnt <= 0) {
            sb.append(printer.newlineText)
            row1SpaceCnt = col1Len - StringUtil.getPrintWidth(columns[1], printer)
        }

        // A negative space count makes the loop run zero times, so an over-wide value is not cut
        // off but pushes the following columns to the right.
        for (i in 0 until row1SpaceCnt) {
            sb.append(" ")
        }
        sb.append(columns[1])
        // Columns 2 to 4 are right-aligned because the padding comes before each value; for
        // example, a value of width 4 in a 5-wide column gets 1 leading space.
        for (i in 0 until row2SpaceCnt) {
            sb.append(" ")
        }
        sb.append(columns[2])
        for (i in 0 until row3SpaceCnt) {
            sb.append(" ")
        }
        sb.append(columns[3])
        for (i in 0 until row4SpaceCnt) {
            sb.append(" ")
        }
        sb.append(columns[4])
        sb.append(printer.newlineText)
        return sb.toString()
    }

    private fun buildSummary(): Collection<String> {
        val result: MutableList<String> = ArrayList()
        // Summary totals come straight from report.summary and are printed as given, without
        // reformatting.
        result.add("套餐总销量：" + report.summary.totalPromotionGroupNum + printer.newlineText)
        result.add("套餐总应收：" + report.summary.totalOriginalPrice + printer.newlineText)
        result.add("套餐总实收：" + report.summary.totalAmount + printer.newlineText)
        result.add("套餐总折扣：" + report.summary.discountAmount + printer.newlineText)
        return result
    }

    override fun toPrintStrings(printer: BasePrinter): List<String> {
        // printer and printUtil are assigned before any builder runs, because each builder reads
        // them.
        this.printer = printer
        printUtil = PrintLayout(printer)

        val result: MutableList<String> = ArrayList()
        result.addAll(buildHeader())
        result.addAll(buildGroupTable())
        result.addAll(buildSummary())
        return result
    }
}
