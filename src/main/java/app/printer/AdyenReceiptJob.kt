/*
 * Turns a JSON payment result into printable receipt lines. toPrintStrings parses the string with
 * Gson into AdyenOrderPayResDTO and walks each payment receipt and its output text entries. Each
 * entry's text goes to parseFormField, which splits a URL-encoded form string into key, name and
 * value. The key picks the layout: a centered title, a blank line, or a two-column name/value row.
 * Later receipts are set off by six newlines and a cut mark.
 */
package app.printer

import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.adyen.AdyenOrderPayResDTO
import java.net.URLDecoder

class AdyenReceiptJob(private val payRes: String?) : BasePrintJob() {

    /**
     * The string is split on "&" before each pair is URL-decoded as UTF-8, so an encoded "%26"
     * inside a value stays in its own pair. Empty text, or text without "&", yields three nulls,
     * so a lone "key=x" is ignored. A repeated field overwrites the earlier one. The prefix is
     * stripped with replace, which removes every occurrence of it and not only the leading one.
     */
    private fun parseFormField(outputContent: String?): Triple<String?, String?, String?> {
        if (outputContent.isNullOrEmpty() || !outputContent.contains("&")) {
            return Triple<String?, String?, String?>(null, null, null)
        }
        var key: String? = null
        var name: String? = null
        var value: String? = null
        for (pair in outputContent.split("&")) {
            val decodePair = URLDecoder.decode(pair, "UTF-8")
            if (decodePair.startsWith("key=")) {
                key = decodePair.replace("key=", "")
            } else if (decodePair.startsWith("name=")) {
                name = decodePair.replace("name=", "")
            } else if (decodePair.startsWith("value=")) {
                value = decodePair.replace("value=", "")
            }
        }
        return Triple<String?, String?, String?>(key, name, value)
    }

    override fun toPrintStrings(printer: BasePrinter): List<String> {
        // printUtil is rebuilt on each call from the printer passed in, so the layout calls below
        // use that printer's settings.
        printUtil = PrintLayout(printer)
        val strList: MutableList<String> = ArrayList<String>()
        // Null or empty input returns an empty list and skips the JSON parse.
        if (payRes.isNullOrEmpty()) {
            return strList
        }
        val adyenOrderPayResDTO =
            JsonUtil.getGson().fromJson(payRes, AdyenOrderPayResDTO::class.java)
        val paymentReceipt = adyenOrderPayResDTO?.paymentResponse?.paymentReceipt
        if (!paymentReceipt.isNullOrEmpty()) {
            for (receipt in paymentReceipt) {
                // The separator depends on lines already existing, not on the receipt index. No
                // separator comes before the first receipt that printed anything, and a receipt
                // that printed nothing adds none before the next.
                if (!strList.isEmpty()) {
                    strList.add(printer.newlineText)
                    strList.add(printer.newlineText)
                    strList.add(printer.newlineText)
                    strList.add(printer.newlineText)
                    strList.add(printer.newlineText)
                    strList.add(printer.newlineText)
                    strList.add(BasePrinter.CUT_MARK)
                }
                val outputText = receipt.outputContent?.outputText
                if (!outputText.isNullOrEmpty()) {
                    for (outputData in outputText) {
                        val parseFormField = parseFormField(outputData.text)
                        val key = parseFormField.first as String?
                        val name = parseFormField.second
                        val value = parseFormField.third
                        // Entries without a key are skipped entirely.
                        if (!key.isNullOrEmpty()) {
                            when (key) {
                                "merchantTitle", "cardholderHeader" -> {
                                    strList.addAll(printUtil.centerText(name))
                                    strList.add(printer.newlineText)
                                }
                                "header1", "header2", "filler" -> {
                                    strList.add(printer.newlineText)
                                }
                                else -> {
                                    // All other keys need both name and value; if either is
                                    // missing, the row is dropped.
                                    if (name != null && value != null) {
                                        strList.addAll(
                                            printUtil.formatTwoColumns(
                                                name,
                                                value
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return strList
    }
}
