/*
 * Builds the receipt lines for splitting one product into sub-products. The lines come in three
 * blocks: a header with company, cashier and time, then one row for the source product, then one
 * row per sub-product with its share of the source quantity. All rows go through formatItemRow,
 * which fills a "#{...}" template and wraps long names. toPrintStrings must run first so that
 * printer and printUtil are set before any builder uses them.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import app.common.RamStatic
import app.db.ProductTable
import app.display.AppLogger
import app.printer.BasePrinter
import app.printer.PrintLayout
import cn.valririo.www.mo.Product
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkSeparateProductItem
import java.math.RoundingMode

/**
 * Prints a split receipt for one product and its sub-products. product, items and time are given
 * when the job is built; the column widths match the column titles of the header lines.
 */
class SeparateProductJob(
    private val product: Product,
    private val items: List<SdkSeparateProductItem>,
    private val time: String,
) : BasePrintJob() {
    /**
     * Column widths in printer print-length units; they must stay in line with the spacing of the
     * hard-coded column title lines, or the values drift away from their titles.
     */
    private var nameWidth = 12
    private var unitWidth = 4
    private var qtyWidth = 6
    private var percentWidth = 6

    /**
     * Prints a titled block with a column title line and exactly one row for the source product.
     * Unit and quantity are right-aligned to their widths, and a separator line closes the block.
     */
    private fun buildProductLines(): List<String> {
        val lines = mutableListOf<String>()
        lines.addAll(printUtil.leftWithMarkers(getResourceString(R.string.separate_product)))
        lines.add(printer.newlineText)
        lines.add("商品名称      单位    数量\n")
        var itemStr = "#{商品名称}  #{单位}  #{数量}"
        // Each placeholder is swapped for an already padded value, so the template's fixed spaces
        // plus the widths set where each column starts.
        itemStr = itemStr.replace("#{单位}", StringUtil.flushRight(' ', unitWidth, product.sdkProduct.baseUnitName, printer))
        itemStr = itemStr.replace("#{数量}", StringUtil.flushRight(' ', qtyWidth, MoneyUtil.formatDecimal(product.qty), printer))
        lines.add(formatItemRow(product.sdkProduct.name, itemStr))
        lines.add(printUtil.alternatingLine())
        return lines
    }

    /**
     * The company line comes from the logged-in user and may be null. The cashier line is
     * "name/jobNumber" after the cashier label.
     */
    private fun buildHeaderLines(): List<String> {
        val lines = mutableListOf<String>()
        lines.addAll(printUtil.emphasizeCentered(getResourceString(R.string.separate_product_receipt)))
        lines.addAll(printUtil.emphasizeCentered(RamStatic.sdkUser?.company))
        val loginCashier = RamStatic.cashierData.loginCashier
        lines.add(getResourceString(R.string.cashier_str) + loginCashier.name + "/" + loginCashier.jobNumber + printer.newlineText)
        lines.add(getResourceString(R.string.time_str) + ": " + time + printer.newlineText)
        lines.add(printUtil.alternatingLine())
        return lines
    }

    /**
     * Unlike the product block, this block ends without a separator line.
     */
    private fun buildItemLines(): List<String> {
        val lines = mutableListOf<String>()
        lines.addAll(printUtil.leftWithMarkers(getResourceString(R.string.separate_product_detail)))
        lines.add(printer.newlineText)
        lines.add("商品名称      单位   数量 出肉率\n")

        items.forEach { separateItem ->
            val childProduct = ProductTable.getInstance().findEnabledByUid(separateItem.subProductUid)
                ?: return@forEach
            // Yield percentage is only meaningful when both products are weighed
            val percent = if (childProduct.isWeighting && product.sdkProduct.isWeighting) {
                // Share of the source quantity, rounded half-up to 2 decimals before formatting.
                // For example, 3.5 split from a quantity of 10 gives 3.5 × 100 / 10 = 35.00, shown
                // with a "%".
                MoneyUtil.formatDecimal(separateItem.separateQuantity.multiply(MoneyUtil.HUNDRED).divide(product.qty, 2, RoundingMode.HALF_UP)) + "%"
            } else {
                "/"
            }

            var itemStr = "#{商品名称}  #{单位} #{数量} #{出肉率}"
            itemStr = itemStr.replace("#{单位}", StringUtil.flushRight(' ', unitWidth, childProduct.baseUnitName, printer))
            itemStr = itemStr.replace("#{数量}", StringUtil.flushRight(' ', qtyWidth, MoneyUtil.formatDecimal(separateItem.separateQuantity), printer))
            itemStr = itemStr.replace("#{出肉率}", StringUtil.flushRight(' ', percentWidth, percent, printer))
            lines.add(formatItemRow(childProduct.name, itemStr))
        }

        return lines
    }

    /**
     * A name whose print length fits nameWidth is left-aligned into the name placeholder on one
     * line. A longer name is cut by splitText into nameWidth pieces. The first piece fills the
     * placeholder on the row with the values, and each later piece gets a line of its own padded
     * to maxLineLen - 2. For example, a name of print length 20 gives a row with its first 12
     * units, then a line with the rest.
     */
    private fun formatItemRow(productName: String, itemStr: String): String {
        var result = ""
        if (StringUtil.getPrintLength(productName, printer) > nameWidth) {
            val nameList = printUtil.splitText(productName, nameWidth)
            val nameListSize = nameList.size
            var line = itemStr
            for (i in 0 until nameListSize) {
                if (i == 0) {
                    var tmpName = nameList[0]
                    // A first piece shorter than nameWidth gets one extra space before it is
                    // padded.
                    if (StringUtil.getPrintLength(tmpName, printer) < nameWidth) {
                        tmpName += " "
                    }
                    tmpName = StringUtil.flushLeft(' ', nameWidth, tmpName, printer)
                    line = line.replace("#{商品名称}", tmpName)
                    result += line + printer.newlineText
                } else {
                    val tmpName = StringUtil.flushLeft(' ', maxLineLen - 2, nameList[i], printer)
                    result += tmpName + printer.newlineText
                }
            }
        } else {
            val tmpName = StringUtil.flushLeft(' ', nameWidth, productName, printer)
            result += itemStr.replace("#{商品名称}", tmpName) + printer.newlineText
        }
        return result
    }

    /**
     * Setting printer and printUtil must come first, because every builder reads them. Each line
     * is logged before the list is returned.
     */
    override fun toPrintStrings(printer: BasePrinter?): List<String> {
        this.printer = printer
        printUtil = PrintLayout(printer)

        val lines = arrayListOf<String>()
        lines.addAll(buildHeaderLines())
        lines.addAll(buildProductLines())
        lines.addAll(buildItemLines())
        lines.forEach { line -> AppLogger.i("lucky---->", line) }
        return lines
    }
}
