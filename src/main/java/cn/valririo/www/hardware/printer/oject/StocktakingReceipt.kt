/*
 * Builds stocktaking receipt body lines from the client's cloud print template. Each public
 * builder passes renderLines a lambda that fills a StocktakeSheet with rows. renderLines fetches
 * template mode 21 and renders the sheet's summary and rows through TemplateRenderer. It then
 * splits the result into printer lines. formatQty gives quantities a plain form with no trailing
 * zeros.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import app.common.RamStatic
import app.display.AppLogger
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Product
import cn.valririo.www.util.normalizeTemplate
import cn.valririo.www.vo.SdkCashier
import java.math.BigDecimal

/**
 * Stocktaking check list receipts (check list and product lists).
 *
 * The shared renderer returns the template lines on success or null to fall back.
 */

fun PrintContext.buildCheckList(
    items: List<Triple<String, String, String>>,
    cashier: SdkCashier,
    time: String,
    receiptDetails: List<Map<String, String>>
): ArrayList<String>? = run {
    // The sheet is built only after a template is found, and the check list passes no remark to
    // the summary.
    renderLines(null) {
        StocktakeSheet(
            templateName = ManagerApp.getInstance().getString(R.string.check_list),
            cashier = cashier,
            time = time
        ).also { sheet ->
            items.forEachIndexed { index, (barcode, name, qty) ->
                val detail = receiptDetails.getOrNull(index)
                // Details are matched to items by index, so a shorter receiptDetails list leaves
                // spec, unit and category null. Stock is null when qty is not a number, and
                // takingStock is always null here.
                sheet.addRow(
                    name = name,
                    barcode = barcode,
                    spec = detail?.get("\u89c4\u683c"),
                    unit = detail?.get("\u5355\u4f4d"),
                    category = detail?.get("\u5206\u7c7b"),
                    stock = qty.toBigDecimalOrNull(),
                    takingStock = null
                )
            }
        }
    }
}

fun PrintContext.buildProductReceipt(
    products: List<Product>,
    cashier: SdkCashier,
    isEmpty: Boolean,
    total: Int,
    remark: String?,
    time: String
): ArrayList<String>? = run {
    renderLines(remark) {
        val app = ManagerApp.getInstance()
        // isEmpty takes priority over total. Otherwise total 1 and 2 pick their own titles, and
        // any other value uses the generic data title.
        val templateName = app.getString(
            if (isEmpty) R.string.check_zero_data
            else if (total == 1) R.string.check_patch_and_adjust_receipt
            else if (total == 2) R.string.check_finish_receipt
            else R.string.check_data
        )
        // Maps category uid to name over the top-level options and every mapped sub-option list.
        // associate keeps the last name when a uid repeats.
        StocktakeSheet(templateName, cashier, time).also { sheet ->
            val categoryNames = (RamStatic.categoryOptions + RamStatic.categoryOptionMap.values.flatten())
                .mapNotNull { it.sdkCategory }
                .associate { it.uid to it.name }
            products.forEach { product ->
                val sdkProduct = product.sdkProduct
                // Product row; attributes other than blank, "y" or "n" are appended as tags.
                listOf(sdkProduct.attribute1, sdkProduct.attribute2)
                    .filter { !it.isNullOrBlank() && !it.equals("y", true) && !it.equals("n", true) }
                    .let { tags ->
                    val productName = (sdkProduct.name ?: "") +
                        if (tags.isEmpty()) "" else tags.joinToString(",", "(", ")")
                    // The previous stock is converted from the base unit into the product's
                    // counting unit, with 0L passed for a missing uid. A null oldStock leaves the
                    // stock column empty.
                    val takingQty = product.oldStock?.let {
                        sdkProduct.getConvertUnitQty(
                            sdkProduct.baseUnitUid ?: 0L,
                            product.productUnitUid ?: 0L,
                            it
                        )
                    }
                    // For this flag value the counted quantity is left blank and the row is tagged
                    // with the recovery string.
                    val mainStock = if (product.flag == -993684) null else product.qty
                    val mainTag = when {
                        product.flag == -993684 -> app.getString(R.string.recovery)
                        // With total == 1, a tag appears only when adjustType is 1. It shows the
                        // formatted quantity plus the unit, for example 5.500 and "kg" become
                        // "5.5kg".
                        total == 1 -> product.adjustType?.takeIf { it == 1 }?.let {
                            app.getString(
                                R.string.check_patch_ph,
                                "${formatQty(mainStock)}${product.productUnitName ?: sdkProduct.baseUnitName ?: ""}"
                            )
                        }
                        else -> null
                    }
                    sheet.addRow(
                        name = productName,
                        barcode = sdkProduct.barcode,
                        spec = sdkProduct.attribute6,
                        unit = product.productUnitName ?: sdkProduct.baseUnitName,
                        category = categoryNames[sdkProduct.categoryUid],
                        stock = takingQty,
                        takingStock = mainStock,
                        tag = mainTag
                    )
                    // Per-batch rows.
                    product.batchStockItems?.forEach { item ->
                        val batchTakingQty = item.oldStock?.let {
                            // Batch stock is converted into the batch's own counting unit, not the
                            // product's unit.
                            sdkProduct.getConvertUnitQty(
                                sdkProduct.baseUnitUid ?: 0L,
                                item.takingStockUnitUid ?: 0L,
                                it
                            )
                        }
                        // The unit name is looked up by the batch unit uid and falls back to the
                        // product's base unit.
                        val batchUnit = (RamStatic.productUnitMap[item.takingStockUnitUid ?: 0L]?.name
                            ?: sdkProduct.baseUnitName)
                        // The batch row reuses the product name plus the batch number, for example
                        // "Milk [B01]", and omits the category column.
                        sheet.addRow(
                            name = "$productName [${item.productBatchNo ?: ""}]",
                            barcode = sdkProduct.barcode,
                            spec = sdkProduct.attribute6,
                            unit = batchUnit,
                            category = categoryNames[sdkProduct.categoryUid],
                            stock = batchTakingQty,
                            takingStock = item.takingStock,
                            tag = if (total == 1 && item.adjustType == 1)
                                app.getString(
                                    R.string.check_patch_ph,
                                    "${formatQty(item.takingStock)}${batchUnit ?: ""}"
                                ) else null,
                            withCategory = false
                        )
                    }
                }
            }
        }
    }
}

/** Template mode id 21 = stocktaking check list. Returns body lines or null. */
private fun PrintContext.renderLines(
    remark: String?,
    buildData: () -> StocktakeSheet
): ArrayList<String>? {
    // This stays null unless rendering completes, so any caught failure returns null.
    var lines: ArrayList<String>? = null
    try {
        val tpl = getClientPrintTemplateJson(21)
        // A missing or blank template returns before buildData runs.
        if (tpl.isNullOrBlank()) return null
        val sheet = buildData()
        // The rendered text is split on "\n", and each line gets the printer's own newline text
        // appended.
        lines = TemplateRenderer
            .renderSections(tpl.normalizeTemplate(), sheet.buildSummary(remark), sheet.rows)
            .split("\n")
            .mapTo(arrayListOf()) { it + printer.newlineText }
    } catch (e: Exception) {
        AppLogger.log("Stocktaking cloud receipt failed; using legacy receipt: $e")
    } catch (e: LinkageError) {
        AppLogger.log("Stocktaking template initialization failed; using legacy receipt: $e")
    }
    return lines
}

/**
 * For example, 12.500 gives "12.5", 1E+2 gives "100" and null gives "".
 */
fun formatQty(decimal: BigDecimal?): String = decimal.printValue()

private fun BigDecimal?.printValue(): String = this?.stripTrailingZeros()?.toPlainString().orEmpty()
