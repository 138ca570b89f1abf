package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import android.text.TextUtils
import app.common.AppConfig
import app.common.CurrencyConfig
import app.common.RamStatic
import app.config.ApiConfig
import app.db.ProductProduceCipherGroupTable
import app.db.ProductStockManager
import app.db.RestaurantAreaDao
import app.display.AppLogger
import app.table.TableStatusUtil
import cn.garravan.valririo.sync.entity.SyncProductProduceCipher
import cn.garravan.valririo.sync.entity.SyncSelfTakeLocation
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.ClientPrintTemplateMetaData
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.web_order.Productorder
import java.math.BigDecimal
import java.util.Collections
import kotlin.jvm.JvmOverloads

fun PrintContext.fillProductTemplate(sdkProduct: SdkProduct, printStr: String, quantity: BigDecimal?): String {
    val currentTime = DateUtils2.getDateTimeStr()
    var fullScreenStr = printStr.replace("#{销售时间}", currentTime)
    // A shelf life of zero or less removes both shelf-life placeholders.
    fullScreenStr = if (sdkProduct.shelfLife > 0) {
        val shelfLife = sdkProduct.shelfLife
        fullScreenStr.replace("#{保质期}", shelfLife.toString()).replace("#{新保质期}", shelfLifeDate(shelfLife)!!)
    } else {
        fullScreenStr.replace("#{保质期}", "").replace("#{新保质期}", "")
    }
    val currentDate = DateUtils2.getDateStr()
    fullScreenStr = fullScreenStr.replace("#{当前日期}", currentDate)
    val productName =
        if (sdkProduct.name == null) "" else ItemAmountUtil.formatForPrint(ItemAmountUtil.preprocessName(sdkProduct.name))!!
    fullScreenStr = fullScreenStr
        .replace("#{商品名称}", productName)
        .replace("#{品名}", productName)
        .replace("#{品项}", productName)
    fullScreenStr = fullScreenStr.replace(
        "#{价格}",
        CurrencyConfig.symbol + replaceAmountPlaceholder(fullScreenStr, "#{价格}", sdkProduct.sellPrice)
    )
    fullScreenStr = fullScreenStr.replace(
        "#{单价}",
        CurrencyConfig.symbol + replaceAmountPlaceholder(fullScreenStr, "#{单价}", sdkProduct.showSellPrice)
    )
    fullScreenStr = fullScreenStr.replace(
        "#{批发价}",
        CurrencyConfig.symbol + replaceAmountPlaceholder(fullScreenStr, "#{批发价}", sdkProduct.sellPrice2)
    )
    fullScreenStr = fullScreenStr.replace(
        "#{会员价（多级）}",
        CurrencyConfig.symbol + replaceAmountPlaceholder(fullScreenStr, "#{会员价（多级）}", sdkProduct.customerPrice)
    )
    fullScreenStr = fullScreenStr.replace(
        "#{会员价}",
        CurrencyConfig.symbol + replaceAmountPlaceholder(fullScreenStr, "#{会员价}", sdkProduct.customerPrice)
    )
    fullScreenStr = fullScreenStr.replace("#{货号}", sdkProduct.attribute4 ?: "")
    fullScreenStr = fullScreenStr
        .replace("#{商品规格}", sdkProduct.attribute6 ?: "")
        .replace("#{规格}", sdkProduct.attribute6 ?: "")
    fullScreenStr = fullScreenStr.replace("#{单位}", formatUnit(sdkProduct))
    // The barcode placeholders wrap the code in BR### markers, while #{条码} inserts it as plain
    // text.
    fullScreenStr = fullScreenStr
        .replace("#{条码}", sdkProduct.barcode)
        .replace("#{条形码}", "BR###" + sdkProduct.barcode + "###")
    fullScreenStr = fullScreenStr
        .replace("#{自定义1}", sdkProduct.attribute1 ?: "")
        .replace("#{自定义2}", sdkProduct.attribute2 ?: "")
        .replace("#{自定义3}", sdkProduct.attribute3 ?: "")
        .replace("#{自定义4}", sdkProduct.attribute4 ?: "")
        .replace("#{自定义5}", sdkProduct.attribute5 ?: "")
        .replace("#{spu}", sdkProduct.attribute5 ?: "")
    // The values "y" and "n" (any case) are flags and not a colour, so they print as empty. The
    // size field below follows the same rule.
    val color =
        if (sdkProduct.attribute1 != null && !sdkProduct.attribute1.equals("y", ignoreCase = true) && !sdkProduct.attribute1.equals(
                "n", ignoreCase = true
            )
        ) sdkProduct.attribute1 else ""
    val sizeText =
        if (sdkProduct.attribute2 != null && !sdkProduct.attribute2.equals("y", ignoreCase = true) && !sdkProduct.attribute2.equals(
                "n", ignoreCase = true
            )
        ) sdkProduct.attribute2 else ""
    fullScreenStr = fullScreenStr
        .replace("#{颜色}", color)
        .replace("#{尺码}", sizeText)
    fullScreenStr = fullScreenStr.replace("#{拼音码}", sdkProduct.pinyin ?: "")
    fullScreenStr = fullScreenStr.replace("#{生产日期}", sdkProduct.productionDate ?: "")
    fullScreenStr = fullScreenStr.replace("#{商品描述}", sdkProduct.description ?: "")
    fullScreenStr = fullScreenStr
        .replace("#{条码}", sdkProduct.barcode)
        .replace("#{商品条码}", "BR###" + sdkProduct.barcode + "###")
        .replace("#{商品条形码}", "BR###" + sdkProduct.barcode + "###")
    fullScreenStr = fullScreenStr.replace("#{货号}", sdkProduct.attribute4 ?: "")
    fullScreenStr = fullScreenStr.replace("#{spu}", sdkProduct.attribute5 ?: "")
    // The brand lookup queries the database, so it runs only when the template uses the brand
    // placeholder.
    if (fullScreenStr.contains("#{品牌}")) {
        var brandUid = sdkProduct.brandUid
        // A brand uid of null or 0 counts as unset. Then the first stock row with a brand uid is
        // used instead.
        if (brandUid == null || brandUid == 0L) {
            val productStocks = ProductStockManager.getInstance().query(
                "productUid=? AND brandUid IS NOT NULL",
                arrayOf(sdkProduct.uid.toString())
            )
            if (ListUtils.isNotEmpty(productStocks)) {
                brandUid = productStocks[0].brandUid
            }
        }
        // The placeholder is blanked when no loaded brand matches the uid.
        var brandName = ""
        if (brandUid != null && brandUid != 0L) {
            for (productBrand in RamStatic.productBrands) {
                if (productBrand.uid == brandUid) {
                    brandName = productBrand.name
                    break
                }
            }
        }
        fullScreenStr = fullScreenStr.replace("#{品牌}", brandName)
    }

    val supplierName = if (sdkProduct.sdkSupplier == null || sdkProduct.sdkSupplier.name == null) {
        ""
    } else {
        sdkProduct.sdkSupplier.name
    }
    fullScreenStr = fullScreenStr.replace("#{供应商}", supplierName)
    // Member pricing is applied last and is the only step that uses quantity.
    return fillMemberPrice(this, sdkProduct, fullScreenStr, quantity)
}

/**
 * 获取要显示的签号
 */
fun PrintContext.resolveTableNo(clientPrintTemplateMetaData: ClientPrintTemplateMetaData?, sdkRestaurantTables: List<SdkRestaurantTable>?, markNo: String?, sn: String?, daySeq: String?): String? {
    var tableNo = markNo ?: ""

    // 不打印桌号时，优先返回日序号
    if (clientPrintTemplateMetaData != null && clientPrintTemplateMetaData.globalSettings != null) {
        // When table numbers are hidden, the day sequence wins and the mark number is only the
        // fallback.
        if (clientPrintTemplateMetaData.globalSettings.isNotPrintTableNo) {
            return daySeq ?: resolveMarkNo(tableNo, sn)
        }
    }

    // If any tables are linked, their joined names replace the mark number.
    return if (sdkRestaurantTables != null && ListUtils.isNotEmpty(sdkRestaurantTables)) {
        joinTableNames(sdkRestaurantTables, tableNo)
    } else {
        resolveMarkNo(tableNo, sn)
    }
}

private fun appendProduceCiphers(cipherSb: StringBuilder, produceCiphers: List<SyncProductProduceCipher>) {
    val groupSb = StringBuilder(64)
    for (produceCipher in produceCiphers) {
        groupSb.append("'")
        groupSb.append(produceCipher.cipherGroupUid)
        groupSb.append("',")
    }
    // An empty cipher list leaves groupSb empty, so no query runs. For uids 5 and 7 the condition
    // is groupUid IN('5','7') once the trailing comma is dropped.
    if (groupSb.length > 0) {
        groupSb.deleteCharAt(groupSb.length - 1)
        val cipherGroups = ProductProduceCipherGroupTable.instance.query("groupUid IN($groupSb)", null)
        if (cipherGroups.isNotEmpty()) {
            for (group in cipherGroups) {
                // Each cipher keeps a trailing comma, and this method never strips the last one.
                cipherSb.append(group.cipher)
                cipherSb.append(',')
            }
        }
    }
}

/**
 * 开票链接
 */
fun buildInvoiceUrl(ticket: Ticket): String {
    val st = ticket.sdkTicket
    var params = ""
    // Web orders are identified by webOrderNo. The ticket sn is sent only when there is no web
    // order number.
    if (StringUtil.isNotNullOrEmpty(st.webOrderNo)) {
        params += "&webOrderNo=" + st.webOrderNo
    } else {
        params += "&ticketSn=" + st.sn
    }
    return ApiConfig.baseUrl + "invoice/Home/MyInvoice?account=" + RamStatic.valririoAccount.account + params
}

/**
 * 获取桌台名称，没有桌台时返回签号或单号后四位
 */
fun buildTableLabel(ticket: Ticket): String? {
    val ticketMarkNO = ticket.markNO
    val ticketSn = ticket.sdkTicket.sn
    val ticketTables = ticket.sdkRestaurantTables

    var tableStr = ""
    if (ticketTables != null && ticketTables.isNotEmpty()) {
        // This sorts the ticket's own table list in place, so callers see the new order too.
        Collections.sort(ticketTables)
        val stringBuilder = StringBuilder(32)
        var lastAreaName: String? = null
        val len = ticketTables.size
        for (i in 0 until len) {
            val table = ticketTables[i]
            var areaName = table.restaurantAreaName
            // A missing area name is looked up by area uid. If no area is found it becomes "", so
            // no prefix is written.
            if (areaName == null || areaName == "") {
                val areaUid = table.restaurantAreaUid
                val areas = RestaurantAreaDao.getInstance().query("uid=?", arrayOf("$areaUid"))
                if (areas != null && areas.isNotEmpty()) {
                    areaName = areas[0].name
                } else {
                    areaName = ""
                }
            }
            // The area name is written only when it differs from the previous table's, so tables
            // sharing an area get one prefix. For example, area A with tables 1 and 2 and then
            // area B with table 3 gives "A1,2,B3".
            if (i == 0 || lastAreaName != areaName) {
                stringBuilder.append(areaName)
                lastAreaName = areaName
            }
            stringBuilder.append(table.name)
            stringBuilder.append(",")
        }
        if (stringBuilder.length > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length - 1)
        }
        AppLogger.log("SBSBSBSBSSB:$stringBuilder")
        tableStr = stringBuilder.toString()
    } else {
        // Null, empty or "0" marks fall back to the last four characters of the ticket sn.
        tableStr = if (ticketMarkNO == null || ticketMarkNO == "" || ticketMarkNO == "0") {
            var snMark = ticketSn
            snMark = StringUtil.lastChars(snMark, 4)
            snMark
        } else {
            ticketMarkNO
        }
    }
    return tableStr
}

/**
 * 填充自取网点信息
 */
@JvmOverloads
fun fillSelfTakeLocation(
    order: Productorder?,
    printStr: String,
    findLocation: (Long) -> SyncSelfTakeLocation? = SelfTakeLocationFinder::findByUid
): String {
    // If the placeholder is absent, the template is returned before any location lookup.
    if (!printStr.contains("#{网点信息}")) return printStr
    val uid = order?.selfTakelocationUid
    val location = if (uid != null && uid > 0) findLocation(uid) else null
    // A location with an empty name blanks the placeholder. A missing phone or address leaves an
    // empty slot between the spaces.
    val info = location?.takeIf { !it.locationName.isNullOrEmpty() }?.let {
        "${it.locationName} ${it.locationTel ?: ""} ${it.locationAddress ?: ""}"
    }.orEmpty()
    return printStr.replace("#{网点信息}", info)
}

private fun PrintContext.resolveMarkNo(markNO: String, ticketSn: String?): String {
    var markNO = markNO
    // An empty mark or "0" counts as no mark. It becomes the last four characters of the sn when
    // the config allows, and otherwise the null_str resource.
    if (TextUtils.isEmpty(markNO) || markNO == "0") {
        markNO = if (AppConfig.useSnAsMarkNo && ticketSn != null) {
            StringUtil.lastChars(ticketSn, 4)
        } else {
            getResourceString(R.string.null_str)
        }
    }
    return markNO
}

/**
 * 按保质期天数计算到期时间
 */
private fun shelfLifeDate(shelfLife: Int): String? {
    // Only the final multiply is done in Long. For example, 30 days adds 30 * 86400 * 1000 =
    // 2,592,000,000 ms to now.
    return DateUtils2.formatEpochMillisDateTime(System.currentTimeMillis() + shelfLife * 86400 * 1000L)
}

private fun resolveTableAmount(ticket: Ticket): BigDecimal {
    val sdkRestaurantTables = ticket.sdkRestaurantTables
    var status: TableStatus? = null
    if (sdkRestaurantTables != null) {
        // Only the first table that has a status sets the amount, and any later tables are
        // ignored.
        val firstTableWithStatus = sdkRestaurantTables.firstOrNull { it.tableStatus != null }
        if (firstTableWithStatus != null) {
            status = firstTableWithStatus.tableStatus
        }
    }
    // With no table status at all the amount is zero.
    if (status == null) {
        return BigDecimal.ZERO
    }
    return TableStatusUtil.getTableAmount(status)
}
