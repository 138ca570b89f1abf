/*
 * Turns per-product nutrient records into either a fixed-width receipt table or a JSON table. Both
 * paths query the repository with product uid and quantity and merge records that share a nonzero
 * nutrientUid by summing their quantities. NRV is the quantity divided by the standard quantity to
 * two decimals, times percentFactor, and is left blank when there is no positive standard.
 * mergeNutrientsByUid edits both the list it receives and the records in it.
 */
@file:JvmName("ProductNutrientPrinter")

package cn.valririo.www.hardware.printer.oject

import app.common.AppConfig
import db.NutrientRepository
import cn.valririo.www.mo.SdkProductNutrient
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import app.display.AppLogger
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 生成小票上的营养成分表文本
 * @return 表格文本，没有商品或明细时为 null
 */
fun TicketReceiptRenderer.buildNutrientTable(): String? {
    val productNutrients = ArrayList<SdkProductNutrient>()
    if (products.isNullOrEmpty() && ticketItems.isNullOrEmpty()) {
        return null
    }
    // Products take precedence; ticketItems are read only when products is null or empty, and they
    // are non-empty there because the check above returned when both were empty.
    if (!products.isNullOrEmpty()) {
        products.forEach { product ->
            val list = NutrientRepository.get().queryProductNutrients(product.sdkProduct.uid, product.qty)
            if (list.size > 0) {
                productNutrients.addAll(list)
            }
        }
    } else {
        ticketItems!!.forEach { item ->
            val list = NutrientRepository.get().queryProductNutrients(item.sdkProduct.uid, item.quantity)
            if (list.size > 0) {
                productNutrients.addAll(list)
            }
        }
    }
    // When every query came back empty, the function falls through to return null.
    if (productNutrients.size > 0) {
        // 合并相同营养标签的含量
        mergeNutrientsByUid(productNutrients)
        val nutrientTables = StringBuilder()
        val maxLineLen: Int = maxLineLen
        var nameLen = 12
        var valueLen = 8
        var header: String? = null
        var tableFormat: String? = null

        // Widths up to 32 use the narrow layout; every wider width uses the 48-column layout, so
        // tableFormat is always set for the tableFormat!! below.
        when {
            maxLineLen <= 32 -> {
                if (FeatureSwitch.isFoodMode()) {
                    header = "用品成份             数值   单位\n"
                } else {
                    header = "项目             含量 每日摄入量\n"
                }
                tableFormat = "#{项目} #{含量} #{每日摄入量}\n"
                nameLen = 12
            }

            else -> {
                if (FeatureSwitch.isFoodMode()) {
                    header = "用品成份                            数值    单位\n"
                } else {
                    header = "项目                            含量  每日摄入量\n"
                }
                tableFormat = "#{项目}  #{含量}  #{每日摄入量}\n"
                nameLen = 22
                valueLen = 12
            }
        }
        nutrientTables.append(header)
        for (productNutrient in productNutrients) {
            // Names are fitted to nameLen and amounts with their unit are right-aligned in
            // valueLen (12 and 8 narrow, 22 and 12 wide), so the rows line up under the header.
            val name = StringUtil.fitToWidth(nameLen, productNutrient.nutrientName, printer)
            val qty: String = StringUtil.flushRight(
                ' ',
                valueLen,
                MoneyUtil.formatQuantity(productNutrient.quantity) + productNutrient.nutrientUnitName,
                printer
            )

            // NRV%：含量相对标准值的比例
            var qtyDayStr = ""
            val standardQty = productNutrient.standardQuantity
            if (standardQty != null && standardQty.compareTo(BigDecimal.ZERO) > 0) {
                // Example: quantity 3 with standard 8 divides to 0.375, rounds HALF_UP to 0.38,
                // then is multiplied by percentFactor; a null or non-positive standard leaves the
                // column an empty string with no padding.
                val dayRatio = productNutrient.quantity
                    .divide(standardQty, 2, RoundingMode.HALF_UP)
                    .multiply(MoneyUtil.percentFactor)
                qtyDayStr = StringUtil.flushRight(
                    ' ', 10, MoneyUtil.formatQuantity(dayRatio) + "%", printer
                )
                AppLogger.debug("chl", "=====qtyDayStr ===" + qtyDayStr)
            }
            val table = tableFormat!!
                .replace("#{" + "项目" + "}", name)
                .replace("#{" + "含量" + "}", qty)
                .replace("#{" + "每日摄入量" + "}", qtyDayStr)
            nutrientTables.append(table)
        }
        return nutrientTables.toString()
    }
    return null
}

/**
 * 把产品的营养表设置等转换为JSON
 * @param productUid 产品UID
 * @param quantity    数量，用来计算营养成分的含量
 * @return JSON 字符串，没有营养成分时为 null
 */
fun toNutrientJson(productUid: Long, quantity: BigDecimal): String? {
    val sdkProductNutrients = queryNutrients(productUid, quantity)
    if (sdkProductNutrients.isEmpty()) {
        return null
    }
    // 合并相同营养标签的含量
    mergeNutrientsByUid(sdkProductNutrients)
    // Rows mirror the receipt columns: amount plus unit, and NRV with a percent sign, or an empty
    // string when there is no positive standard.
    val insideList = sdkProductNutrients.map { nutrient ->
        val val0 = MoneyUtil.formatQuantity(nutrient.quantity) + nutrient.nutrientUnitName
        val std = nutrient.standardQuantity
        val val1 = if (std != null && std.compareTo(BigDecimal.ZERO) > 0) {
            MoneyUtil.formatQuantity(
                nutrient.quantity.divide(std, 2, RoundingMode.HALF_UP)
                    .multiply(MoneyUtil.percentFactor)
            ) + "%"
        } else {
            ""
        }
        val nutrientName = nutrient.nutrientName ?: ""
        ProductNutrientTableRow(nutrientName, val0, val1)
    }
    val guiJieItem = ProductNutrientTable(
        "项目", "含量", "NRV%", insideList
    )
    // Gson writes the SerializedName keys: NameTitle, QuantityTitle, NrvTitle and Rows, with each
    // row holding Name, Quantity and NrvValue.
    return AppConfig.gson.toJson(guiJieItem)
}

//查询营养标签
private fun queryNutrients(productUid: Long, qty: BigDecimal): MutableList<SdkProductNutrient> {
    // A non-positive uid skips the repository and yields an empty list, which makes toNutrientJson
    // return null; the result is wrapped in an ArrayList so the merge can clear and refill it.
    if (productUid <= 0) {
        return ArrayList()
    }
    return ArrayList(NutrientRepository.get().queryProductNutrients(productUid, qty))
}

/**
 * 合并产品关联的营养标签列表，当 nutrientUid 相同时累加含量，nutrientUid 为 0 时原样保留。
 *
 * @param list 待合并的营养标签列表（会被原地修改）
 */
private fun mergeNutrientsByUid(list: MutableList<SdkProductNutrient>) {
    // Order follows first appearance. For example, uid 5 qty 2, uid 0 qty 1 and uid 5 qty 3 become
    // uid 5 qty 5 then uid 0 qty 1; the kept record's quantity is changed in place, so the
    // caller's objects see the sum.
    val merged = HashMap<Long, SdkProductNutrient>()
    val noUidList = ArrayList<SdkProductNutrient>()
    for (item in list) {
        if (item.nutrientUid == 0L) {
            noUidList.add(item)
            continue
        }
        val existing = merged[item.nutrientUid]
        if (existing != null) {
            existing.quantity = existing.quantity.add(item.quantity)
        } else {
            merged[item.nutrientUid] = item
            noUidList.add(item)
        }
    }
    list.clear()
    list.addAll(noUidList)
}
