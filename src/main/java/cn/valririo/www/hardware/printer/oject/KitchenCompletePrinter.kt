/*
 * Builds a kitchen completion ticket: an emphasized header, the queue number from the first item,
 * the print time and a solid line. One emphasized line follows for each item, and QR codes from
 * KitchenCodeBuilder are added when that option is on. toPrintStrings sets printer and printUtil
 * before buildPrintStrings runs, because every layout call uses them.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import android.text.TextUtils
import app.display.AppLogger
import app.hang.PrintSettings
import app.printer.BasePrinter
import app.printer.PrintLayout
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.MoneyUtil
import java.math.BigDecimal

/**
 * KDS 出菜小票，可按需在商品列表后附加二维码
 */
class KitchenCompletePrinter: AbstractPrinter() {
    private var header: String? = null
    private var items: List<KitchenProductItem> = listOf()
    private var withCompleteCodes: Boolean = false
    private var scope: KitchenCodeBuilder.OrderScope = KitchenCodeBuilder.OrderScope.ITEM

    /**
     * Uses scaleQty plus the trimmed unit name only when the scale setting is on and scaleQty is
     * positive; otherwise it falls back to qty.
     */
    private fun formatQuantity(item: KitchenProductItem): String {
        if (PrintSettings.printScaleQty) {
            val scaleQty = item.scaleQty
            if (scaleQty != null && scaleQty > BigDecimal.ZERO) {
                return MoneyUtil.dcm2String(scaleQty) + (item.productUnitName?.trim() ?: "")
            }
        }
        return MoneyUtil.dcm2String(item.qty)
    }

    private fun buildPrintStrings(printer: BasePrinter): ArrayList<String> {
        val list = ArrayList<String>()
        // An empty item list yields no output at all, which also guards the items[0] read below.
        if (items.isEmpty()) return list

        //标题，未设置时使用默认标题
        val headerStr = header?.trim()?.takeIf { it.isNotEmpty() } ?: PrintSettings.getDefaultHeader()
        list.addAll(printUtil.emphasizeLines(headerStr))

        //排号
        val numberName = items[0].numberName
        // The queue number is taken from the first item only.
        val numberNameStr = getResourceString(R.string.paihao_str) + "：$numberName"
        list.addAll(printUtil.emphasizeLines(numberNameStr))

        //实时打印时间
        val currenTime = "打印时间：${DateUtils2.getNowDateTime()}"
        list.add(currenTime + printer.newlineText)
        list.add(printUtil.solidLine())

        for (item in items) {
            val attrs = if (TextUtils.isEmpty(item.remarksAndAttributes)) "" else " (${item.remarksAndAttributes})"
            list.addAll(printUtil.emphasizeLines(item.name + "x" + formatQuantity(item) + attrs))
            list.add(printer.newlineText)
        }
        if (withCompleteCodes) {
            appendCompleteCodes(list, printer)
        }

        list.add(printer.newlineText)
        list.add(printer.newlineText)
        return list
    }

    /**
     * 追加二维码；生成多个二维码时，每个二维码前先打印排号和商品摘要。
     */
    private fun appendCompleteCodes(list: MutableList<String>, printer: BasePrinter) {
        // If building the codes fails, the error is logged and the ticket still prints without
        // codes. Each skipped item is logged with its ids, quantity and reason.
        val entries = try {
            KitchenCodeBuilder.buildCodes(items, scope) { item, reason ->
                AppLogger.getInstance().log("kdsCompletePrintCode skipped orderUid=${item.orderUniqueUid}, " +
                    "orderFallback=${item.orderUid}, sourceUid=${item.sortSourceUid}, itemUid=${item.uid}, " +
                    "quantity=${item.qty}, reason=$reason")
            }
        } catch (e: Exception) {
            AppLogger.getInstance().logError("kdsCompletePrintCode build failed", e)
            return
        }
        entries.forEach { entry ->
            if (entries.size > 1) {
                list.addAll(printUtil.emphasizeLines(getResourceString(R.string.paihao_str) + "：${entry.numberName}"))
                list.addAll(printUtil.emphasizeLines(entry.productSummary))
            }
            // The payload is wrapped in a #QRC{...} marker line.
            list.add("#QRC{${entry.payload}}")
            list.add(printer.newlineText)
        }
    }

    override fun toPrintStrings(printer: BasePrinter): MutableList<String> {
        this.printer = printer
        this.printUtil = PrintLayout(printer)
        return ArrayList<String>().apply { addAll(buildPrintStrings(printer)) }
    }
}
