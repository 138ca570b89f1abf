/*
 * Fills the #{...} tags of receipt, kitchen and label print templates from a ticket, its products
 * and payments, the customer, restaurant tables, store settings and local database tables. Each
 * fill function returns a new string with its tags replaced, and callers chain them, so a tag used
 * up by an earlier step is gone for later ones; fillTicketPlaceholders, for instance, finishes
 * with fillOrderPlaceholders, removeOptionalPlaceholders, replaceStoredValueDetail and
 * fillOpenTableCashier. isAdvancedMode decides whether an unused tag is dropped together with its
 * trailing newline and whether -check<tag> markers are resolved. Most values come from RamStatic,
 * AppSettings and AppConfig; resolveDaySeq caches its result on the ticket and getDayNo inserts
 * rows.
 */
package cn.valririo.www.hardware.printer.oject

import app.db.TakeoutOrderDao
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.PriceUtil
import cn.valririo.www.util.ScaleWeightUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.ClientPrintTemplateMetaData
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketPayment
import app.display.AppLogger
import app.config.ApiConfig
import app.selling.RestaurantTableHelper
import app.common.CurrencyConfig
import app.common.RamStatic
import app.weborder.TakeOutOrderHelper
import java.math.BigDecimal
import java.math.RoundingMode
import cn.valririo.www.android_phone_pos.valririo.R
import android.text.TextUtils
import app.common.AppConfig
import app.db.ProductProduceCipherGroupTable
import app.db.ProductStockManager
import app.db.RestaurantAreaDao
import app.table.TableStatusUtil
import cn.garravan.valririo.sync.entity.SyncProductProduceCipher
import cn.garravan.valririo.sync.entity.SyncSelfTakeLocation
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.vo.web_order.Productorder
import java.util.Collections
import kotlin.jvm.JvmOverloads
import cn.valririo.www.util.BusinessType
import cn.valririo.www.util.NumUtil
import cn.valririo.www.util.RoundingUtil
import cn.valririo.www.util.SettingUtil
import app.common.AppSettings
import app.db.TicketDao
import app.db.CashierDao
import app.db.ProductCustomerPriceManager
import selling.SellingState
import app.weborder.CustomerService
import cn.valririo.www.mo.CustomerCoupon
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.CustomerPromotionCoupon
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONArray
import cn.valririo.www.mo.TicketDiscountDetailDto
import app.db.PromotionRuleDao
import app.printer.PrintLayout
import app.promotion.ListUtil
import app.selling.PaymentDiscountCalculator
import app.weborder.PaymentApi
import cn.valririo.www.app.ManagerApp
import app.db.DbHelper
import db.ProductAttributePackageDao
import app.db.ProductProduceCipherTable
import cn.valririo.www.util.AddressUtils
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.web_order.Item
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2
import org.json.JSONObject
import security.PayloadSigner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import cn.garravan.valririo.checkout.vo.ActivityType
import cn.valririo.www.mo.ticket.CustomerBalanceUsedLog
import cn.valririo.www.util.DiscountNameFormatter
import cn.valririo.www.util.JsonUtil
import parser.BlockParser
import template.PrintTagPatterns
import db.PrintDayNoDao
import app.printer.CategorySorter
import cn.valririo.www.vo.PrintDayNo
import app.db.SelfTakeLocationDao

    /**
     * Keeps only the payments whose payMethodCode is -600, -700 or -701 (isSpecialPayMethod), the
     * same set hasSpecialPayment tests; a ticket without a payment list yields an empty list.
     * getCustomerName, getArrearsAmount and findDebtPayment all read from this filtered list, so a
     * credit name or amount on any other payment is never used.
     */
    private fun validPayments(ticket: Ticket): List<SdkTicketPayment> {
        val allPayments = ticket.sdkTicketpayments ?: return emptyList()
        return allPayments.filter { isSpecialPayMethod(it) }
    }

    /**
     * Builds the five-digit W= weight field of buildSignedPayload. The quantity (zero when null)
     * is converted from productUnitName, or from the base unit name when that is blank, into
     * grams, rounded half up to a whole number and padded by formatZeroPadded5. If the conversion
     * gives 1234.5, the result is 1235 and the text is "01235"; anything above 99999 prints as
     * "99999".
     */
    private fun getQtyText(product: Product): String {
        val qty = product.qty ?: BigDecimal.ZERO
        val unitName = if (StringUtil.isBlank(product.productUnitName)) {
            product.sdkProduct.baseUnitName
        } else {
            product.productUnitName
        }
        val weightInG = ScaleWeightUtil.convertBetweenUnits(unitName, "g", qty)
        return weightInG.setScale(0, RoundingMode.HALF_UP).toLong().let { formatZeroPadded5(it) }
    }

    // First non-empty name from the payments, then the current debt subject, then the ticket's customer
    private fun getCustomerName(ticket: Ticket): String {
        validPayments(ticket).asSequence().map { it.creditConsumerName }
            .firstOrNull { !it.isNullOrEmpty() }
            ?.let { return it }

        // The second source is global session state rather than the ticket, so the same ticket can
        // print a different name depending on the debt subject held at print time.
        RamStatic.sdkUserState?.state?.debtSubject?.name?.let {
            if (it.isNotEmpty()) return it
        }

        // An empty string, not null, means no name was found; resolveTicket relies on this when it
        // checks isNotEmpty to decide whether the current ticket already carries the credit
        // account.
        return ticket.sdkTicket?.sdkCustomer?.name ?: ""
    }

    /**
     * Returns the ticket's own daySeq when it is non-empty, otherwise the one stored in the
     * takeout delivery info for its web order. A non-empty value found in the database is written
     * back to ticket.daySeq, so later calls on the same ticket skip the query. Null is returned
     * when there is no web order number; an empty daySeq from the database is returned as it is
     * but not cached.
     */
    fun resolveDaySeq(ticket: Ticket): String? {
        ticket.daySeq?.let {
            if (it.isNotEmpty()) return it
        }

        val webOrderNo = ticket.sdkTicket?.webOrderNo
        if (webOrderNo.isNullOrEmpty()) return null

        val daySeq = TakeoutOrderDao.getInstance().findDeliveryInfoByOrderNo(webOrderNo).daySeq
        if (!daySeq.isNullOrEmpty()) {
            ticket.daySeq = daySeq
        }
        return daySeq
    }

    // First positive amount from the payments, then the current debt subject, then the ticket's customer
    private fun getArrearsAmount(ticket: Ticket): BigDecimal {
        // Takes the first payment whose credit used amount is present and above zero; the >
        // operator compares by value, so 0.00 counts as zero and is skipped.
        validPayments(ticket).asSequence().map { it.creditUsedAmount }
            .firstOrNull { it != null && it > BigDecimal.ZERO }
            ?.let { return it }

        RamStatic.sdkUserState?.state?.debtSubject?.amountInArrear?.let {
            if (it > BigDecimal.ZERO) return it
        }

        ticket.sdkTicket?.sdkCustomer?.amountInArrear?.let {
            if (it > BigDecimal.ZERO) return it
        }

        // Zero when no payment, no debt subject and no customer carries a positive amount in
        // arrears; calcDebtPayAmount then relies on the debt sum alone.
        return BigDecimal.ZERO
    }

    /**
     * Chooses the display text for the order platform. A ticket whose original web source passes
     * isDouyinDiandan shows that source directly. Otherwise the local orderSource is the default,
     * and when the ticket's web order is found in the takeout table the source is recomputed from
     * its subOrderSource, platType and businessType; a difference from the local text is only
     * logged, and the recomputed value is the one returned.
     */
    fun getOrderSource(ticket: Ticket): String? {
        if (TakeOutOrderHelper.isDouyinDiandan(ticket.webOriginalOrderSource)) {
            return TakeOutOrderHelper.getOrderSourceDisplayName(ticket.webOriginalOrderSource)
        }
        val localSourceText = TakeOutOrderHelper.getOrderSourceDisplayName(ticket.orderSource)

        val webOrderNo = ticket.sdkTicket?.webOrderNo
        if (webOrderNo.isNullOrEmpty()) return localSourceText

        val productOrder = TakeoutOrderDao.getInstance().findByOrderNo(webOrderNo) ?: return localSourceText

        val resolvedSource = TakeOutOrderHelper.getSourceDisplayName(
            productOrder.subOrderSource,
            productOrder.platType,
            productOrder.businessType
        )

        if (resolvedSource != localSourceText) {
            AppLogger.log(
                "打印外卖平台重新解析：原平台=$localSourceText，订单来源=${productOrder.subOrderSource}，" +
                        "平台类型=${productOrder.platType}，业务类型=${productOrder.businessType}，解析结果=$resolvedSource"
            )
        }

        // The recomputed source goes through getOrderSourceDisplayName as the local text did, so
        // both paths return display names of the same form.
        return TakeOutOrderHelper.getOrderSourceDisplayName(resolvedSource)
    }

    /**
     * Builds the abroad invoice page address from the configured base URL, the logged-in account
     * and the ticket serial number; unlike buildInvoiceUrl it never uses the web order number.
     */
    fun getAbroadInvoiceUrl(ticket: Ticket): String {
        val sdkTicket = ticket.sdkTicket
        return ApiConfig.baseUrl + "invoice/Home/abroad?account=" + RamStatic.valririoAccount.account + "&ticketSn=" + sdkTicket.sn
    }

    /**
     * Replaces #{会员价} with the price RamStatic.getProductPrice gives for this customer and
     * product. The rounded, ticket-formatted price is the default text, and formatItemPrice swaps
     * in the item's own decimal format only for label printers with a valid tag template. The
     * currency symbol is prefixed in both cases and every occurrence gets the same text.
     */
    fun replaceMemberPrice(printJob: PrintContext?, sdkCustomer: SdkCustomer?, sdkProduct: SdkProduct?, printStr: String): String {
        var resultStr = printStr

        if (resultStr.contains("#{会员价}")) {
            val memberPrice: BigDecimal = RamStatic.getProductPrice(sdkCustomer, sdkProduct)
            val symbol = CurrencyConfig.symbol
            val priceStr = PriceUtil.customTicketFormatPrice(PriceUtil.roundMoney(memberPrice))
            val replaceContent = formatItemPrice(
                printJob, resultStr,
                "#{会员价}", memberPrice, priceStr
            )
            resultStr = resultStr.replace("#{会员价}", symbol + replaceContent)
        }
        return resultStr
    }

    /**
     * Prefers the product's trimmed barcode, then the trimmed showBarcode, then "00000". Pipes and
     * spaces are removed because buildSignedPayload joins its fields with '|', so a barcode "690
     * 12|3" becomes "690123" and cannot split the payload. The isWeighting argument does not
     * change the result.
     */
    private fun getBarcodeText(product: Product, isWeighting: Boolean): String {
        val sdkBarcode = product.sdkProduct.barcode?.trim() ?: ""
        val showBarcode = product.showBarcode?.trim() ?: ""
        val barcode = if (sdkBarcode.isNotEmpty()) sdkBarcode else showBarcode

        var result = if (barcode.isEmpty()) "00000" else barcode
        result = result.replace("|", "").replace(" ", "")
        return result
    }

    /**
     * Picks the ticket whose payments describe the credit account for the debt tags. With
     * useOriginTicketForPayment set, the original sale wins whenever it is found. Otherwise the
     * current ticket is kept when it has a special payment and a non-empty customer name, the
     * original sale is used when only it has a special payment, and the current ticket is the last
     * fallback. findOriginalTicket runs a database query on every call.
     */
    private fun resolveTicket(ticket: Ticket, useOriginTicketForPayment: Boolean): Ticket {
        val originalTicket = findOriginalTicket(ticket)
        if (useOriginTicketForPayment && originalTicket != null) {
            return originalTicket
        }

        val hasSpecial = hasSpecialPayment(ticket)
        val customerName = if (hasSpecial) getCustomerName(ticket) else ""
        if (hasSpecial && customerName.isNotEmpty()) {
            return ticket
        }

        if (originalTicket != null && hasSpecialPayment(originalTicket)) {
            return originalTicket
        }

        return ticket
    }

    /**
     * When the template's global settings turn table numbers off, the day sequence is returned if
     * present, else the mark number or serial suffix from resolveMarkNo. Otherwise a non-empty
     * table list is searched for the table matching markNo, and an empty or null list also falls
     * back to resolveMarkNo.
     */
    fun getTableNo(printJob: PrintContext, templateMetaData: ClientPrintTemplateMetaData?, tables: List<SdkRestaurantTable>?, markNo: String?, sn: String?, daySeq: String?): String {
        val safeMarkNo = markNo ?: ""

        if (templateMetaData != null && templateMetaData.globalSettings != null && templateMetaData.globalSettings.isNotPrintTableNo) {
            return daySeq ?: resolveMarkNo(printJob, safeMarkNo, sn)
        }

        return if (ListUtils.isNotEmpty(tables)) {
            RestaurantTableHelper.findTableNo(tables, safeMarkNo)
        } else {
            resolveMarkNo(printJob, safeMarkNo, sn)
        }
    }


/**
 * Fills a product label template from an SdkProduct: sale time and date, shelf life, name, the
 * price tags, attributes, barcodes, brand and supplier, then the numbered member price tags. Each
 * tag is replaced by String.replace on the previous step's result, so every occurrence gets the
 * same text. quantity is only used by fillMemberPrice for its subtotal tags.
 */
fun PrintContext.fillProductTemplate(sdkProduct: SdkProduct, printStr: String, quantity: BigDecimal?): String {
    val currentTime = DateUtils2.nowDateTime()
    var fullScreenStr = printStr.replace("#{销售时间}", currentTime)
    // A shelf life of zero or less clears both shelf life tags; a positive one prints the day
    // count and an expiry moment computed from the current time by shelfLifeDate.
    fullScreenStr = if (sdkProduct.shelfLife > 0) {
        val shelfLife = sdkProduct.shelfLife
        fullScreenStr.replace("#{保质期}", shelfLife.toString()).replace("#{新保质期}", shelfLifeDate(shelfLife)!!)
    } else {
        fullScreenStr.replace("#{保质期}", "").replace("#{新保质期}", "")
    }
    val currentDate = DateUtils2.getDateStr()
    fullScreenStr = fullScreenStr.replace("#{当前日期}", currentDate)
    // A null name prints as an empty string; otherwise the name goes through preprocessName and
    // formatForPrint, and the same text fills all three name tags.
    val productName =
        if (sdkProduct.name == null) "" else ItemAmountUtil.formatForPrint(ItemAmountUtil.preprocessName(sdkProduct.name))!!
    fullScreenStr = fullScreenStr
        .replace("#{商品名称}", productName)
        .replace("#{品名}", productName)
        .replace("#{品项}", productName)
    // Each price tag gets the currency symbol plus the amount from replaceAmountPlaceholder, which
    // formats zero for a null price, so a product without a wholesale price shows the symbol and a
    // zero amount rather than an empty field.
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
    // #{条形码} receives the barcode inside a BR###...### wrapper, the same form fillProductLine uses
    // for #{单据商品UID一维码}, while #{条码} gets the bare barcode or an empty string.
    fullScreenStr = fullScreenStr
        .replace("#{条码}", sdkProduct.barcode ?: "")
        .replace("#{条形码}", "BR###" + sdkProduct.barcode + "###")
    fullScreenStr = fullScreenStr
        .replace("#{自定义1}", sdkProduct.attribute1 ?: "")
        .replace("#{自定义2}", sdkProduct.attribute2 ?: "")
        .replace("#{自定义3}", sdkProduct.attribute3 ?: "")
        .replace("#{自定义4}", sdkProduct.attribute4 ?: "")
        .replace("#{自定义5}", sdkProduct.attribute5 ?: "")
        .replace("#{spu}", sdkProduct.attribute5 ?: "")
    // attribute1 and attribute2 stand for color and size only when they are not a y/n flag: "Y",
    // "y", "N" or "n" prints empty, while "Red" prints as it is. The custom attribute tags above
    // still print the raw values, flags included.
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
        .replace("#{条码}", sdkProduct.barcode ?: "")
        .replace("#{商品条码}", "BR###" + sdkProduct.barcode + "###")
        .replace("#{商品条形码}", "BR###" + sdkProduct.barcode + "###")
    fullScreenStr = fullScreenStr.replace("#{货号}", sdkProduct.attribute4 ?: "")
    fullScreenStr = fullScreenStr.replace("#{spu}", sdkProduct.attribute5 ?: "")
    // The brand lookup runs only when the tag is present, so templates without it cost no query. A
    // missing or zero brandUid falls back to the first stock row for this product that has a
    // brandUid; the name is then found by a linear scan of RamStatic.productBrands, and an
    // unresolved uid prints an empty string.
    if (fullScreenStr.contains("#{品牌}")) {
        var brandUid = sdkProduct.brandUid
        if (brandUid == null || brandUid == 0L) {
            val productStocks = ProductStockManager.getInstance().query(
                "productUid=? AND brandUid IS NOT NULL",
                arrayOf(sdkProduct.uid.toString())
            )
            if (ListUtils.isNotEmpty(productStocks)) {
                brandUid = productStocks[0].brandUid
            }
        }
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

    // A missing supplier or a supplier without a name prints empty.
    val supplierName = if (sdkProduct.sdkSupplier == null || sdkProduct.sdkSupplier.name == null) {
        ""
    } else {
        sdkProduct.sdkSupplier.name
    }
    fullScreenStr = fullScreenStr.replace("#{供应商}", supplierName)
    // Numbered tags such as #{会员价-2} are not touched by the #{会员价} replacement above, since the
    // text after the name differs, and are handled last by fillMemberPrice.
    return fillMemberPrice(this, sdkProduct, fullScreenStr, quantity)
}

/**
 * 获取要显示的签号
 */
fun PrintContext.resolveTableNo(clientPrintTemplateMetaData: ClientPrintTemplateMetaData?, sdkRestaurantTables: List<SdkRestaurantTable>?, markNo: String?, sn: String?, daySeq: String?): String? {
    // A null markNo is treated as empty, which resolveMarkNo later turns into the serial suffix or
    // the null_str text.
    var tableNo = markNo ?: ""

    // 不打印桌号时，优先返回日序号
    if (clientPrintTemplateMetaData != null && clientPrintTemplateMetaData.globalSettings != null) {
        if (clientPrintTemplateMetaData.globalSettings.isNotPrintTableNo) {
            return daySeq ?: resolveMarkNo(tableNo, sn)
        }
    }

    // Differs from getTableNo only in the table branch: all tables are joined through
    // joinTableNames and formatTableNames instead of picking the one table that matches markNo.
    return if (sdkRestaurantTables != null && ListUtils.isNotEmpty(sdkRestaurantTables)) {
        joinTableNames(sdkRestaurantTables, tableNo)
    } else {
        resolveMarkNo(tableNo, sn)
    }
}

/**
 * Appends the cipher text of every group referenced by the given cipher rows, each followed by a
 * comma that the caller trims. The group uids are quoted and joined into an IN list, e.g. groups 5
 * and 9 give IN('5','9'); an empty row list adds nothing and runs no query. A group listed twice
 * in the rows still comes back once from the query.
 */
private fun appendProduceCiphers(cipherSb: StringBuilder, produceCiphers: List<SyncProductProduceCipher>) {
    val groupSb = StringBuilder(64)
    for (produceCipher in produceCiphers) {
        groupSb.append("'")
        groupSb.append(produceCipher.cipherGroupUid)
        groupSb.append("',")
    }
    if (groupSb.length > 0) {
        groupSb.deleteCharAt(groupSb.length - 1)
        val cipherGroups = ProductProduceCipherGroupTable.instance.query("groupUid IN($groupSb)", null)
        if (cipherGroups.isNotEmpty()) {
            for (group in cipherGroups) {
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
    // A ticket from a web order is identified by its web order number; every other ticket uses its
    // serial number as ticketSn.
    if (StringUtil.isNotNullOrEmpty(st.webOrderNo)) {
        params += "&webOrderNo=" + st.webOrderNo
    } else {
        params += "&ticketSn=" + st.sn
    }
    return ApiConfig.baseUrl + "invoice/Home/MyInvoice?account=" + RamStatic.valririoAccount.account + params
}

/**
 * The sale's own extra lines: #{电子发票} becomes the e-invoice QR line (#INVOICE{url}) that opens
 * this sale's invoice page.
 */
fun fillTicketExtras(ticket: Ticket, printStr: String): String {
    if (!printStr.contains("#{电子发票}")) {
        return printStr
    }
    // The URL is built only when the tag is present, and every occurrence gets the same
    // #INVOICE{...} wrapper.
    return printStr.replace("#{电子发票}", "#INVOICE{" + buildInvoiceUrl(ticket) + "}")
}

/**
 * 获取桌台名称，没有桌台时返回签号或单号后四位
 */
fun buildTableLabel(ticket: Ticket): String? {
    // Builds a table label, or a mark number when the ticket has no tables. The tables are sorted
    // in place, so the order of the ticket's own list changes. A table without an area name gets
    // it from RestaurantAreaDao, one query per such table, and an unknown area becomes empty.
    val ticketMarkNO = ticket.markNO
    val ticketSn = ticket.sdkTicket.sn
    val ticketTables = ticket.sdkRestaurantTables

    var tableStr = ""
    if (ticketTables != null && ticketTables.isNotEmpty()) {
        Collections.sort(ticketTables)
        val stringBuilder = StringBuilder(32)
        var lastAreaName: String? = null
        val len = ticketTables.size
        for (i in 0 until len) {
            val table = ticketTables[i]
            var areaName = table.restaurantAreaName
            if (areaName == null || areaName == "") {
                val areaUid = table.restaurantAreaUid
                val areas = RestaurantAreaDao.getInstance().query("uid=?", arrayOf("$areaUid"))
                if (areas != null && areas.isNotEmpty()) {
                    areaName = areas[0].name
                } else {
                    areaName = ""
                }
            }
            // The area name is written only when it differs from the previous table's, so
            // consecutive tables of one area share it: tables A1 and A2 in Hall and B1 in Room
            // give "HallA1,A2,RoomB1".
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
        // A mark number that is null, empty or "0" is replaced by the last four characters of the
        // ticket serial number; any other mark number is used as it is.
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
    // findLocation defaults to a database lookup and can be swapped, e.g. in tests; @JvmOverloads
    // also gives Java callers the two-argument form. A null order, a uid that is null or not
    // positive, an unknown location or one without a name print an empty string; otherwise name,
    // phone and address are joined by single spaces, with a missing phone or address leaving an
    // empty slot.
    if (!printStr.contains("#{网点信息}")) return printStr
    val uid = order?.selfTakelocationUid
    val location = if (uid != null && uid > 0) findLocation(uid) else null
    val info = location?.takeIf { !it.locationName.isNullOrEmpty() }?.let {
        "${it.locationName} ${it.locationTel ?: ""} ${it.locationAddress ?: ""}"
    }.orEmpty()
    return printStr.replace("#{网点信息}", info)
}

/**
 * A mark number that is empty or "0" becomes the last four characters of the serial number when
 * AppConfig.useSnAsMarkNo is on and a serial exists, otherwise the null_str resource text; any
 * other mark number is returned unchanged.
 */
private fun PrintContext.resolveMarkNo(markNO: String, ticketSn: String?): String {
    var markNO = markNO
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
    // The day count is multiplied by 86400 as an Int and only widened to Long by the 1000L factor;
    // 3 days add 259,200,000 ms to the current time.
    return DateUtils2.formatEpochMillisDateTime(System.currentTimeMillis() + shelfLife * 86400 * 1000L)
}

/**
 * Returns the amount of the first table that has a status, or zero when there are no tables or
 * none has a status; fillAmountInfo calls it only for deposit receipt jobs.
 */
private fun resolveTableAmount(ticket: Ticket): BigDecimal {
    val sdkRestaurantTables = ticket.sdkRestaurantTables
    var status: TableStatus? = null
    if (sdkRestaurantTables != null) {
        val firstTableWithStatus = sdkRestaurantTables.firstOrNull { it.tableStatus != null }
        if (firstTableWithStatus != null) {
            status = firstTableWithStatus.tableStatus
        }
    }
    if (status == null) {
        return BigDecimal.ZERO
    }
    return TableStatusUtil.getTableAmount(status)
}

    /**
     * Looks up the sale a refund was made from: a sellTicketUid of zero or less returns null
     * without a query, otherwise the first non-reversed ticket with that uid, or null when none is
     * stored.
     */
    private fun Ticket.findSellTicket(): Ticket? {
        if (sellTicketUid <= 0L) {
            return null
        }
        val list = TicketDao.getInstance().queryTickets("uid=? AND reversed=0", arrayOf(sellTicketUid.toString()))
        if (ListUtils.isNotEmpty(list)) {
            return list[0]
        }
        return null
    }

    /**
     * Fills the amount tags of a receipt and ends with the credit account tags of
     * fillHangDebtText. It derives paidAmount (payments plus, for deposit jobs, table amount and
     * deposit), the prepaid coupon saving, discountAmount and the amount still to receive. When
     * isMeiTuanOrder is set every money tag prints empty, while the count tags still print.
     */
    fun PrintContext.fillAmountInfo(
        ticket: Ticket,
        ticketItemCnt: BigDecimal?,
        originalAmount: BigDecimal,
        allNum: BigDecimal?,
        printStr: String
    ): String {
        val sdkTicket = ticket.sdkTicket
        val orderSource = ticket.orderSource
        // Meituan orders print no amounts
        val isMeiTuanOrder = orderSource != null && orderSource.contains("\u7f8e\u56e2")
        val taxFee = sdkTicket.taxFee
        val serviceFee = sdkTicket.serviceFee
        val surchargeAmount = ticket.surchargeAmount
        val tippingAmount = sdkTicket.gratuity
        val packageFee = sdkTicket.packageFee

        // Tax and service fee use dcm2AmountString while surcharge, tip and packaging fee use
        // dcm2PrintString, so the two groups can format the same value differently.
        var result = printStr.replace(
            "#{\u7a0e\u8d39}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(taxFee))
        )
        result = result.replace(
            "#{\u670d\u52a1\u8d39}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(serviceFee))
        )
        result = result.replace(
            "#{\u9644\u52a0\u8d39}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2PrintString(surchargeAmount))
        )
        result = result.replace(
            "#{\u5c0f\u8d39}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2PrintString(tippingAmount))
        )
        result = result.replace(
            "#{\u6253\u5305\u8d39}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2PrintString(packageFee))
        )

        // The goods total leaves out non-zero tax and service fees: a total of 110 with tax 6 and
        // service fee 4 prints 100.
        var totalAmountWithoutTaxFee = ticket.sdkTicket.totalAmount
        if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            totalAmountWithoutTaxFee = totalAmountWithoutTaxFee.subtract(taxFee)
        }
        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
            totalAmountWithoutTaxFee = totalAmountWithoutTaxFee.subtract(serviceFee)
        }
        result = result.replace(
            "#{\u5546\u54c1\u552e\u4ef7\u5408\u8ba1}",
            if (isMeiTuanOrder) "" else NumUtil.dcm2AmountString(totalAmountWithoutTaxFee)
        )

        // Deposit receipt jobs start the paid amount at the table amount plus the deposit
        // received; other jobs start at zero. Every payment amount is added afterwards, e.g.
        // deposit 50 and payments of 30 and 20 give 100.
        val isDepositJob = this is DepositReceiptJob
        val tableAmount = if (isDepositJob) resolveTableAmount(ticket) else BigDecimal.ZERO
        val depositAmount = if (this is DepositReceiptJob) depositReceived() else BigDecimal.ZERO
        var paidAmount = tableAmount.add(depositAmount)
        val paymentDiscountAmount = ticket.paymentDiscountAmount
        val sdkTicketpayments = ticket.sdkTicketpayments
        if (ListUtils.isNotEmpty(sdkTicketpayments)) {
            for (payment in sdkTicketpayments) {
                paidAmount = paidAmount.add(payment.amount)
            }
        }
        // Only one coupon version is counted: the first list when it is non-empty, otherwise the
        // V2 list, which yields zero when it is empty too.
        val prepareCouponAmount = if (ListUtils.isNotEmpty(ticket.usePrepareCoupons)) {
            sumPrepareCouponSaving(ticket.usePrepareCoupons)
        } else {
            sumPrepareCouponSavingV2(ticket.usePrepareCouponV2s)
        }
        val originalAmountStr = NumUtil.formatMoneyText(NumUtil.dcm2AmountString(originalAmount))
        val allCnt = NumUtil.dcm2String(allNum)
        // discountAmount starts as total plus prepaid coupon saving plus payment discount. Outside
        // the EvvoVel business, and except full amount receipt jobs under business type 6, a paid
        // amount below the total with coupons adds paid minus payment discount: total 100, no
        // coupon, payment discount 5 and 40 paid give 105, then 105 + 40 - 5 = 140.
        val amountWithCoupon = sdkTicket.totalAmount.add(prepareCouponAmount)
        var discountAmount = amountWithCoupon.add(paymentDiscountAmount)
        if (!BusinessType.isEvvoVel() && (!BusinessType.isType(6) || this !is FullAmountReceiptJob)
            && paidAmount.compareTo(amountWithCoupon) < 0
        ) {
            discountAmount = discountAmount.add(paidAmount).subtract(paymentDiscountAmount)
        }
        val discountAmountStr = NumUtil.formatMoneyText(NumUtil.dcm2AmountString(discountAmount))
        // The received amount prints takeMoney plus the coupon saving and the payment discount; a
        // null takeMoney passes null on to dcm2AmountString.
        val takeMoney = ticket.takeMoney
        val takeMoneyStr = NumUtil.formatMoneyText(
            NumUtil.dcm2AmountString(takeMoney?.add(prepareCouponAmount)?.add(paymentDiscountAmount))
        )
        val changeMoneyStr = NumUtil.formatMoneyText(NumUtil.dcm2AmountString(ticket.changeMoney))
        val changeSaveStr = NumUtil.formatMoneyText(NumUtil.dcm2PrintString(ticket.changeSave))
        val totalOriginalMoneyWithTaxStr = NumUtil.dcm2AmountString(ticket.sdkTicket.totalOriginalMoneyWithTax)
        // Only for an EvvoVel hang receipt printed by a pre-order or sub print job is the paid
        // amount taken off discountAmount, floored at zero by getShouldReceiveMoney: 140 with 40
        // paid gives 100, 30 with 40 paid gives 0. A ticket whose web order is found then takes
        // the web order's totalAmount instead.
        val isHangPayPrint = isChineseHangPayPrint(
            BusinessType.isEvvoVel(),
            ticket.isHangReceipt == 1,
            isPayInfoJob()
        )
        var shouldReceiveAmount = subtractPaidFromDiscount(discountAmount, paidAmount, isHangPayPrint)
        val webOrderNo = sdkTicket.webOrderNo
        if (StringUtil.isNotEmpty(webOrderNo)) {
            val webOrder = TakeoutOrderDao.getInstance().findByOrderNo(webOrderNo)
            if (webOrder != null) {
                shouldReceiveAmount = webOrder.totalAmount
            }
        }

        result = result.replace("#{\u603b\u8ba1}", if (isMeiTuanOrder) "" else originalAmountStr)
        result = result.replace("#{\u539f\u4ef7}", if (isMeiTuanOrder) "" else originalAmountStr)
        result = result.replace("#{\u603b\u6570}", allCnt)

        var shouldReceiveMoneyStr = NumUtil.formatMoneyText(NumUtil.dcm2AmountString(shouldReceiveAmount))
        // When a deposit was received, the text to receive gets a comma, the deposit and received
        // resource texts and the formatted deposit amount appended.
        if (depositAmount.signum() > 0) {
            shouldReceiveMoneyStr = shouldReceiveMoneyStr + ", " + getResourceString(R.string.str_deposit) +
                getResourceString(R.string.deposit_status_received) +
                NumUtil.formatMoneyText(NumUtil.dcm2AmountString(depositAmount))
        }
        result = result.replace("#{\u5e94\u6536}", if (isMeiTuanOrder) "" else shouldReceiveMoneyStr)
        result = result.replace("#{\u603b\u91d1\u989d}", if (isMeiTuanOrder) "" else discountAmountStr)
        result = result.replace("#{\u5b9e\u6536}", if (isMeiTuanOrder) "" else takeMoneyStr)
        result = result.replace("#{\u627e\u96f6}", if (isMeiTuanOrder) "" else changeMoneyStr)
        result = result.replace("#{\u5b58\u96f6}", if (isMeiTuanOrder) "" else changeSaveStr)

        // With a positive paid amount the paid tags show paidAmount and the balance tags
        // discountAmount minus paidAmount, e.g. 140 - 40 = 100. With nothing paid, the paid tags
        // print a zero that skips formatMoneyText and the balance tags print the full
        // discountAmount text.
        if (paidAmount.signum() > 0) {
            val finalAmount = discountAmount.subtract(paidAmount)
            result = result.replace(
                "#{\u5df2\u4ed8}",
                if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(paidAmount))
            )
            result = result.replace(
                "#{\u5c3e\u6b3e}",
                if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(finalAmount))
            )
            result = result.replace(
                "#{\u5df2\u652f\u4ed8}",
                if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(paidAmount))
            )
            result = result.replace(
                "#{\u5f85\u652f\u4ed8}",
                if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(NumUtil.dcm2AmountString(finalAmount))
            )
        } else {
            result = result.replace(
                "#{\u5df2\u4ed8}",
                if (isMeiTuanOrder) "" else NumUtil.dcm2AmountString(BigDecimal.ZERO)
            )
            result = result.replace("#{\u5c3e\u6b3e}", if (isMeiTuanOrder) "" else discountAmountStr)
            result = result.replace(
                "#{\u5df2\u652f\u4ed8}",
                if (isMeiTuanOrder) "" else NumUtil.dcm2AmountString(BigDecimal.ZERO)
            )
            result = result.replace("#{\u5f85\u652f\u4ed8}", if (isMeiTuanOrder) "" else discountAmountStr)
        }

        val buyCountStr = getResourceString(R.string.buy_count_cnt, NumUtil.dcm2String(ticketItemCnt))
        result = result.replace("#{\u603b\u4ef6\u6570}", buyCountStr)
        result = result.replace(
            "#{\u542b\u7a0e\u603b\u8ba1}",
            if (isMeiTuanOrder) "" else NumUtil.formatMoneyText(totalOriginalMoneyWithTaxStr)
        )

        // The whole-order discount tag is cleared when the ticket's discount equals NO_DISCOUNT;
        // otherwise it prints toDisplayDiscount of the discount followed by %. A flagged order
        // empties the tag either way.
        val discount = sdkTicket.discount
        result = if (!isMeiTuanOrder && discount != null && discount.compareTo(NumUtil.NO_DISCOUNT) == 0) {
            result.replace("#{\u6574\u5355\u6298\u6263}", "")
        } else {
            val discountStr = NumUtil.dcm2String(SettingUtil.toDisplayDiscount(discount)) + "%"
            result.replace("#{\u6574\u5355\u6298\u6263}", if (isMeiTuanOrder) "" else discountStr)
        }

        // Savings are computed only when the tag is present. discountAmount is rounded by the
        // payment-matched rule, by roundAmount when rules exist but the payments do not match, or
        // just scaled when there are no rules, and subtracted from originalAmount. Fees are added
        // back: tax only when prices exclude tax, service fee, tip, and the surcharge when the
        // first payment has code -205 or a surcharge method. Original 120, rounded 100 and service
        // fee 5 give 25.
        if (result.contains("#{\u8282\u7701\u91d1\u989d}")) {
            val roundedDiscountAmount = if (ListUtils.isNotEmpty(AppSettings.roundingRules)) {
                if (RoundingUtil.matchesRoundingPayments(sdkTicketpayments)) {
                    RoundingUtil.roundByPayment(discountAmount)
                } else {
                    NumUtil.roundAmount(discountAmount)
                }
            } else {
                NumUtil.scaleAmount(discountAmount)
            }
            var saveAmount = originalAmount.subtract(roundedDiscountAmount)
            if (!AppSettings.taxIncluded && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                saveAmount = saveAmount.add(taxFee)
            }
            if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                saveAmount = saveAmount.add(serviceFee)
            }
            if (tippingAmount != null && tippingAmount.compareTo(BigDecimal.ZERO) != 0) {
                saveAmount = saveAmount.add(tippingAmount)
            }
            if (ListUtils.isNotEmpty(ticket.sdkTicketpayments)) {
                val payMethodCode = ticket.sdkTicketpayments[0].payMethodCode
                if (payMethodCode == -205 || PaymentDiscountCalculator.hasSurcharge(payMethodCode)) {
                    if (surchargeAmount != null) {
                        saveAmount = saveAmount.add(surchargeAmount)
                    }
                }
            }
            val saveAmountValueStr = NumUtil.dcm2AmountString(saveAmount)
            val webOriginalOrderSource = ticket.webOriginalOrderSource
            // When the original web source is a delivery platform, the savings text is
            // formatMoneyText of an empty string; both savings tags share this text.
            val saveAmountStr = NumUtil.formatMoneyText(
                if (!TextUtils.isEmpty(webOriginalOrderSource)
                    && TakeOutOrderHelper.isDeliveryPlatform(webOriginalOrderSource)
                ) "" else saveAmountValueStr
            )
            result = result.replace("#{\u8282\u7701\u91d1\u989d}", if (isMeiTuanOrder) "" else saveAmountStr)
            result = result.replace("#{\u4f18\u60e0\u91d1\u989d}", if (isMeiTuanOrder) "" else saveAmountStr)
        }

        // Lists every payment with a positive couponFee as its method name, " -" and the fee,
        // separated by a single character whose trailing copy is dropped below; payments without
        // such a fee leave the tag empty.
        if (result.contains("#{\u652f\u4ed8\u4f18\u60e0}")) {
            val sb = StringBuilder(32)
            val payments = ticket.sdkTicketpayments
            if (payments != null) {
                for (payment in payments) {
                    val couponFee = payment.couponFee
                    if (couponFee != null && couponFee.compareTo(BigDecimal.ZERO) > 0) {
                        sb.append(getPayMethodName(payment))
                        sb.append(" -")
                        sb.append(NumUtil.dcm2AmountString(couponFee))
                        sb.append("\uff0c")
                    }
                }
            }
            result = if (sb.isNotEmpty()) {
                // drop the trailing separator
                sb.deleteCharAt(sb.length - 1)
                result.replace("#{\u652f\u4ed8\u4f18\u60e0}", if (isMeiTuanOrder) "" else sb.toString())
            } else {
                result.replace("#{\u652f\u4ed8\u4f18\u60e0}", "")
            }
        }

        // A null rounding prints "0"; otherwise the amount prints as stored or negated, depending
        // on SettingUtil.isRoundingShownNegated.
        val roundingAmount = sdkTicket.rounding
        result = if (roundingAmount != null) {
            if (SettingUtil.isRoundingShownNegated()) {
                result.replace(
                    "#{\u6574\u5355\u62b9\u96f6}",
                    if (!isMeiTuanOrder) NumUtil.dcm2PrintString(roundingAmount.negate()) else ""
                )
            } else {
                result.replace(
                    "#{\u6574\u5355\u62b9\u96f6}",
                    if (!isMeiTuanOrder) NumUtil.dcm2PrintString(roundingAmount) else ""
                )
            }
        } else {
            result.replace("#{\u6574\u5355\u62b9\u96f6}", if (!isMeiTuanOrder) "0" else "")
        }
        return fillHangDebtText(ticket, result)
    }

/**
 * Case-insensitive membership test against ScaleWeightUtil.BaseUnitNames; an empty name returns
 * false without the search.
 */
private fun isBaseUnitName(unitName: String): Boolean {
    if (TextUtils.isEmpty(unitName)) {
        return false
    }
    return ScaleWeightUtil.BaseUnitNames.any { it.equals(unitName, ignoreCase = true) }
}

//小票打印
fun PrintContext.fillTicket(ticket: Ticket, printStr: String?, isRePrint: Boolean): String? {
    //===================交易相关==================//
    return fillTicketBalances(ticket, printStr, isRePrint, false)
}

/** A label's printer-image placeholders (#{name} of a stored printer image) become the image's address. */
fun fillImages(printJob: PrintContext?, printStr: String): String {
    var result = printStr
    // Each stored printer image replaces its own #{imageName} tag with the image base URL joined
    // to the image path; images whose tags are absent leave the template as it was. printJob is
    // not read.
    for (image in AppConfig.printerImages) {
        result = result.replace("#{" + image.imageName + "}", AppConfig.imageBaseUrl + image.imagePath)
    }
    return result
}

/**
 * Replaces the special price QR tag and the prepackaged barcode tag of a label. The signed payload
 * is built once, so every QR field in this template carries the same payload and timestamp.
 */
fun fillProductCode(printStr: String, product: Product): String {
    val signedPayload = buildSignedPayload(product)
    return runCatching {
        // The template is tried as a JSON array of print items first. If it does not parse, or no
        // item carries the special QR or the prepackaged barcode, the tag is replaced as plain text.
        val parsed = JSONArray(printStr)
        var replaced = false
        for (index in 0 until parsed.length()) {
            val item = parsed.optJSONObject(index) ?: continue
            if (item.optString("Key") == "#{预包装条形码}") {
                // the prepackaged barcode prints the product's barcode instead of the template's sample
                item.put("ShowText", getBarcodeText(product, product.sdkProduct.isWeighting))
                replaced = true
            }
            if (!hasSpecialQrInJson(item)) {
                continue
            }
            // A matched QR item is switched to CodeType "2" and every content field is overwritten
            // with the payload; DrawStandardType and WidthSpecification default to "1" only when
            // the template left them empty, so set values are kept.
            item.put("CodeType", "2")
            item.put("Key", signedPayload)
            item.put("ShowText", signedPayload)
            item.put("ParamValue", signedPayload)
            if (item.optString("DrawStandardType").isEmpty()) {
                item.put("DrawStandardType", "1")
            }
            if (item.optString("WidthSpecification").isEmpty()) {
                item.put("WidthSpecification", "1")
            }
            item.put("Value", signedPayload)
            item.put("Data", signedPayload)
            item.put("Content", signedPayload)
            item.put("CodeData", signedPayload)
            item.put("QrContent", signedPayload)
            replaced = true
        }
        // The JSON is re-serialized only when an item changed; otherwise the original text is kept
        // and the QR tag replaced as plain text. getOrElse catches any exception raised while
        // parsing or editing, not only a parse failure.
        if (replaced) parsed.toString() else printStr.replace("#{特价二维码}", signedPayload)
    }.getOrElse {
        printStr.replace("#{特价二维码}", signedPayload)
    }
}

/**
 * Fills arrears, stored value balance, points, subsidy balance and credit tags. When
 * customerInfoAlreadySettled is false, the stored customer figures are treated as the values
 * before this ticket and adjusted by its payments and points, so the receipt shows the state after
 * it. A ticket without a customer (null or uid 0) has all balance tags stripped or emptied.
 */
fun PrintContext.fillTicketBalances(
    ticket: Ticket,
    printStr: String?,
    isRePrint: Boolean,
    customerInfoAlreadySettled: Boolean,
): String {
    val showLabel = !isAdvancedMode
    val sdkTicket = ticket.sdkTicket
    val sdkCustomer = sdkTicket.sdkCustomer
    var result = if (sdkCustomer != null && sdkCustomer.uid != 0L) {
        val skipRefundSettlement = isCustomerInfoNotSettled(customerInfoAlreadySettled)
        // Before settlement, a ticket whose first payment has code -600 adds takeMoney to the
        // stored arrears: 200 in arrears with takeMoney 50 prints 250.
        val amountInArrear = (sdkCustomer.amountInArrear ?: BigDecimal.ZERO)
            .let { if (skipRefundSettlement && ListUtils.isNotEmpty(ticket.sdkTicketpayments) && ticket.sdkTicketpayments[0].payMethodCode != null && ticket.sdkTicketpayments[0].payMethodCode == -600) it.add(ticket.takeMoney) else it }
        val balanceStr = "${if (showLabel) getResourceString(R.string.amount_arrear) else ""}${MoneyUtil.formatMoney(amountInArrear)}"
        var originPrintStr = printStr!!.replace("#{欠款金额}", balanceStr)

        var money = sdkCustomer.money
        var point = sdkCustomer.point
        var subsidyMoney = sdkCustomer.subsidyBalance ?: BigDecimal.ZERO
        val ticketPayments = ticket.sdkTicketpayments
        // Before settlement each stored value payment (code 2 or the stored value method name)
        // moves the balance: a non-reversed sale or refund type 2 subtracts, another non-reversed
        // refund adds back, a reversed refund type 1 subtracts, and other reversed tickets add
        // back unless reprinting. A balance of 100 with a 30 stored value sale prints 70. Code
        // -2003 payments lower the subsidy balance on non-reversed tickets only.
        if (skipRefundSettlement && ticketPayments != null) {
            for (ticketpayment in ticket.sdkTicketpayments) {
                if (ticketpayment.payMethodCode != null && ticketpayment.payMethodCode == 2 || "储值卡" == ticketpayment.payMethod) {
                    if (sdkTicket.reversed == 0) {
                        money = if (sdkTicket.refund == 0 || sdkTicket.refund == 2) {
                            money.subtract(ticketpayment.amount)
                        } else {
                            money.add(ticketpayment.amount)
                        }
                    } else {
                        if (sdkTicket.refund == 1) {
                            money = money.subtract(ticketpayment.amount)
                        } else if (!isRePrint) {
                            money = money.add(ticketpayment.amount)
                        }
                    }
                } else if (null != ticketpayment.payMethodCode && ticketpayment.payMethodCode == -2003) {
                    if (sdkTicket.reversed == 0) {
                        subsidyMoney = subsidyMoney.subtract(ticketpayment.amount)
                    }
                }
            }
        }

        // Refunds linked to a sale print "--" for points earned and, before settlement, give back
        // used points and remove the reward. Otherwise negate is (reversed == 0) xor (refund 0 or
        // 2): a plain sale gives true xor true = false, so the reward prints positive and points
        // become point - used + reward, e.g. 500 - 100 + 20 = 420; a reversed sale gives true,
        // prints the reward negated and reverses that change.
        val rewardPoint = ticket.customerRewardPoint
        var pointStr = if (point != null) {
            if (sdkTicket.refund != 0 && ticket.sellTicketUid != 0L) {
                if (skipRefundSettlement) {
                    point = point.add(ticket.customerPoint ?: BigDecimal.ZERO).subtract(rewardPoint ?: BigDecimal.ZERO)
                }
                "--"
            } else {
                val negate = (sdkTicket.reversed == 0) xor (sdkTicket.refund == 0 || sdkTicket.refund == 2)
                val customerPoint = ticket.customerPoint ?: BigDecimal.ZERO
                val rewardPoint = rewardPoint ?: BigDecimal.ZERO

                if (skipRefundSettlement) {
                    if (negate)
                        point = point.add(customerPoint).subtract(rewardPoint)
                    else
                        point = point.subtract(customerPoint).add(rewardPoint)
                }

                MoneyUtil.dcm2String(if (negate) rewardPoint.negate() else rewardPoint)
            }
        } else {
            "--"
        }

        originPrintStr = originPrintStr.replace("#{本次积分}", pointStr)

        if (FeatureSwitch.isSubsidyEnabled()) {
            originPrintStr = originPrintStr.replace("#{补贴余额}", "${if (showLabel) getResourceString(R.string.subsidy_balance_str) else ""}$subsidyMoney")
        }

        //替换余额
        val bs = MoneyUtil.formatBalance(MoneyUtil.toMoneyScale(money))
        originPrintStr = originPrintStr.replace("#{余额}", "${if (showLabel) getResourceString(R.string.balance_str) else ""}$bs")
            .replace("#{预付款余额}", "${if (showLabel) getResourceString(R.string.advance_balance) else ""}$bs")


        // 判断是否是退货小票
        if ((sdkTicket.refund != 0 && (ticket.sellTicketUid != 0L || point == null))) {
            // Refunds linked to a sale, or any refund when the customer has no points, strip the
            // points tag; every other ticket shows the points after the adjustment above.
            originPrintStr = stripBlockUnlessAdvanced(originPrintStr, "#{积分}")!!
        } else {
            pointStr = MoneyUtil.dcm2String(point)
            originPrintStr = originPrintStr.replace("#{积分}", "${if (showLabel) getResourceString(R.string.point_str) else ""}$pointStr")
        }
        // 欠款金额
        val creditAmount = sdkTicket.creditAmount
        // Reversed tickets and refunds of type 1 print a dash for this ticket's credit amount
        // instead of a figure.
        if (sdkTicket.reversed == 1 || sdkTicket.refund == 1) {
            originPrintStr = originPrintStr.replace("#{本单欠款}", "${if (showLabel) getResourceString(R.string.credit_amount) else ""}-")
        } else {
            originPrintStr = originPrintStr.replace("#{本单欠款}", "${if (showLabel) getResourceString(R.string.credit_amount) else ""}${MoneyUtil.formatMoney(creditAmount)}")
        }
        //消耗积分
        pointStr = when {
            // Points consumed prefer ticket.customerPoint, then the ticket's usedPoint, each only
            // when positive, and print zero otherwise.
            ticket.customerPoint != null && ticket.customerPoint.compareTo(BigDecimal.ZERO) > 0 -> ticket.customerPoint
            sdkTicket.usedPoint != null && sdkTicket.usedPoint.compareTo(BigDecimal.ZERO) > 0 -> sdkTicket.usedPoint
            else -> BigDecimal.ZERO
        }.let { MoneyUtil.dcm2String(it) }
        originPrintStr = originPrintStr.replace("#{消耗积分}", pointStr)
        originPrintStr
    } else {
        //tag到对应值为空
        var printStr = printStr
        printStr = stripBlockUnlessAdvanced(printStr, "#{余额}")
        printStr = stripBlockUnlessAdvanced(printStr, "#{积分}")
        printStr = stripBlockUnlessAdvanced(printStr, "#{欠款金额}")
        printStr = stripBlockUnlessAdvanced(printStr, "#{预付款余额}")
        printStr = stripBlockUnlessAdvanced(printStr, "#{本单欠款}")
        printStr = stripBlockUnlessAdvanced(printStr, "#{补贴余额}")
        printStr!!.replace("#{本次积分}", "")
            .replace("#{消耗积分}", "")
    }
    // A template that only became blank through the replacements prints nothing
    result = if (printStr!!.matches("\\s+".toRegex()) || !result.matches("\\s+".toRegex())) {
        result
    } else {
        ""
    }
    // A whitespace-only template keeps its result; any other template whose result is only
    // whitespace returns "". For example " #{积分} " without a customer becomes two spaces and so
    // returns "".
    return result
}

/**
 * 开台员工
 */
fun fillOpenTableCashier(ticket: Ticket, printStr: String): String {
    // Works only in restaurant mode with open-table enabled and the tag present. A positive
    // openTableCashierUid on the ticket prints that cashier as name(jobNumber), or empty when not
    // found. Otherwise the ticket's tables are sorted in place, the cashier of each table status
    // is looked up with one query per table, and the names are joined by commas; two tables opened
    // by one cashier list that cashier twice.
    var str = printStr
    if (FeatureSwitch.isRestaurantMode() && FeatureSwitch.isOpenTableEnabled()) {
        if (str.contains("#{开台员工}")) {
            val cashierName = if (ticket.openTableCashierUid > 0) {
                val cashier = CashierDao.getInstance().query(
                    "uid=?", arrayOf(ticket.openTableCashierUid.toString())
                )
                if (cashier != null && cashier.isNotEmpty()) {
                    val sdkCashier = cashier[0]
                    val name = sdkCashier.name
                    val jobNumber = sdkCashier.jobNumber
                    "$name($jobNumber)"
                } else {
                    ""
                }
            } else {
                //获取所有关联的台位
                val restTables = ticket.sdkRestaurantTables
                if (restTables != null && restTables.isNotEmpty()) {
                    restTables.sort()
                    val cashierNames = restTables.mapNotNull { table ->
                        table.tableStatus?.openTableCashierUid?.takeIf { it > 0 }?.let { openCashierUid ->
                            CashierDao.getInstance().query("uid=?", arrayOf(openCashierUid.toString()))
                                ?.firstOrNull()?.let { cashier ->
                                    "${cashier.name}(${cashier.jobNumber})"
                                }
                        }
                    }
                    cashierNames.joinToString(",")
                } else {
                    ""
                }
            }
            str = str.replace("#{开台员工}", cashierName)
        }
    }
    return str
}

/**
 * Lists the customer's remaining coupons. Every early exit (no tag, no customer, no coupons, none
 * valid, all used, no printable name) removes the tag through removeTargetString, and a null
 * template returns null.
 */
fun PrintContext.fillCustomerCoupons(sdkCustomer: SdkCustomer?, printStr: String?, customerCoupons: List<CustomerCoupon>?, usedCoupons: List<CustomerPromotionCoupon>?): String? {
    if (printStr == null) {
        return null
    }

    if (!printStr.contains("#{会员剩余优惠券}")) {
        return printStr
    }

    if (sdkCustomer == null || sdkCustomer.uid == 0L) {
        return removeTargetString(printStr, "#{会员剩余优惠券}")
    }

    if (customerCoupons.isNullOrEmpty()) {
        return removeTargetString(printStr, "#{会员剩余优惠券}")
    }

    // The validity filter receives fresh CustomerCoupon objects built by copyCustomerCoupons,
    // carrying only the copied fields, so the caller's own list and objects are not passed to it.
    val remainCoupons = CustomerService.filterValidCouponsDefault(copyCustomerCoupons(customerCoupons))
    if (remainCoupons.isNullOrEmpty()) {
        return removeTargetString(printStr, "#{会员剩余优惠券}")
    }

    // Coupons used on this ticket are removed one for one by promotion coupon uid and code, so the
    // count shown is what remains after the sale.
    removeUsedCoupons(remainCoupons, usedCoupons)

    if (remainCoupons.isEmpty()) {
        return removeTargetString(printStr, "#{会员剩余优惠券}")
    }

    val couponText = buildRemainCouponText(remainCoupons)
    if (couponText.isEmpty()) {
        return removeTargetString(printStr, "#{会员剩余优惠券}")
    }

    return replaceTargetText(printStr, "#{会员剩余优惠券}", couponText)
}

/**
 * #{会员价-N} prints the customer price for price level N, and #{会员价小计-N} that price times quantity,
 * scaled by AppSettings.amountScale: price 3.50 at quantity 2 gives 7.00. A missing price record,
 * a null quantity for a subtotal, or an N too large for Long prints an empty string; the last case
 * is also logged.
 */
fun fillMemberPrice(
    printJob: PrintContext?,
    sdkProduct: SdkProduct,
    printStr: String,
    quantity: BigDecimal?,
): String {
    if (!printStr.contains("#{会员价-") && !printStr.contains("#{会员价小计-")) {
        return printStr
    }

    // Group 1 is present only for the subtotal form and group 2 holds the level digits; text such
    // as #{会员价-abc} does not match and stays in the template.
    val pattern = Pattern.compile("#\\{会员价(小计)?-(\\d+)\\}")
    val matcher = pattern.matcher(printStr)
    val sb = StringBuffer()

    while (matcher.find()) {
        var replaceText = ""

        try {
            val customerPriceTagIndex = matcher.group(2).toLong()
            val memberPriceRecord = ProductCustomerPriceManager.getInstance().queryCustomerPrice(
                sdkProduct.uid,
                customerPriceTagIndex,
                0L
            )

            var memberPrice = memberPriceRecord?.price
            if (memberPrice != null) {
                if (matcher.group(1) != null) {
                    memberPrice = if (quantity != null) SellingState.scaleAmount(AppSettings.amountScale, memberPrice.multiply(quantity)) else null
                }
                if (memberPrice != null) {
                    val tag = ReceiptTagHelper.findItemInText(printJob, printStr, matcher.group())
                    replaceText = ReceiptTagHelper.formatPrice(memberPrice, tag?.isDecimalFormat ?: false)
                }
            }
        } catch (e: NumberFormatException) {
            AppLogger.getInstance().log("[" + sdkProduct.name + "]会员价出错: " + e.message)
        }

        // quoteReplacement keeps a $ or backslash in the formatted price from being read as a
        // group reference by appendReplacement.
        matcher.appendReplacement(sb, Matcher.quoteReplacement(replaceText))
    }

    matcher.appendTail(sb)
    return sb.toString()
}

/**
 * 会员信息
 */
fun PrintContext.fillCustomerInfo(sdkCustomer: SdkCustomer?, printStr: String?): String? = fillCustomerInfo(sdkCustomer, printStr, false)

    // ─────────────────────────────────────────────────────────────────────────
    // 优惠券使用明细
    // ─────────────────────────────────────────────────────────────────────────

    fun PrintContext.fillCouponUsage(printStr: String?, ticket: Ticket): String? {
        // Lists the discount details whose promotion rule has useType 1, one rule query per
        // detail, each as two-column rows of name with times and the negative amount at two
        // decimals. The header line is always added, so the check marker resolves as passed even
        // when no detail qualifies. A ticket without details strips the tag.
        val discountDetails = ticket.sdkTicket.discountDetails
        return if (!discountDetails.isNullOrEmpty()) {
            val sb = StringBuilder(256)
            sb.append("* 本单使用优惠券信息： ${printer.newlineText}")
            for (dto: TicketDiscountDetailDto in discountDetails) {
                val list = PromotionRuleDao.getInstance()
                    .query("uid=?", arrayOf(dto.promotionRuleUid.toString()))
                if (list.isNotEmpty()) {
                    val rule = list[0]
                    val useType = rule.useType
                    if (useType == null || useType != 1) continue
                    // 优惠券名 + 抵扣次数 + 金额，两端对齐
                    val left = "[${dto.activityName}]x ${dto.discountTimes}"
                    val right = "-${CurrencyConfig.symbol}${MoneyUtil.toAmountStr(dto.discountTotalAmount.setScale(2, RoundingMode.HALF_UP))}"
                    for (row in printUtil.formatTwoColumns(left, right)) {
                        sb.append(row)
                    }
                }
            }
            val block = sb.toString()
            val marked = replaceCheckMark(printStr, "#{优惠券使用明细}", block)
            marked!!.replace("#{优惠券使用明细}", block)
        } else {
            stripBlockUnlessAdvanced(printStr, "#{优惠券使用明细}")
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 客户信息
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * 填充客户信息占位符
     *
     * @param sdkCustomer  当前客户，null 或 uid=0 视为无客户
     * @param printStr     模板字符串
     * @param prefix       是否显示标签前缀（如 "会员姓名："）
     */
    fun PrintContext.fillCustomerInfo(sdkCustomer: SdkCustomer?, printStr: String?, prefix: Boolean): String {
        // prefix puts resource labels, such as the name or phone label, before each value. Without
        // a customer the name, number, address, phone, customer name and balance tags are
        // stripped, and the other phone tags and the level tag are emptied.
        val nullPlaceholder = "#{地址}"
        val filled = if (sdkCustomer == null || sdkCustomer.uid == 0L) {
            var p = printStr
            p = stripBlockUnlessAdvanced(p, "#{会员姓名}")
            p = stripBlockUnlessAdvanced(p, "#{会员号}")
            p = stripBlockUnlessAdvanced(p, "#{地址}")
            p = stripBlockUnlessAdvanced(p, "#{会员电话}")
            p = stripBlockUnlessAdvanced(p, "#{客户姓名}")
            p = stripBlockUnlessAdvanced(p, "#{余额}")
            p!!.replace("#{电话}", "")
                .replace("#{模糊手机号}", "")
                .replace("#{会员模糊手机号}", "")
                .replace("#{会员等级}", "")
        } else {
            var p = printStr!!.replace("#{会员姓名}", (if (prefix) getResourceString(R.string.customer_str) else "") + sdkCustomer.name)
                .replace("#{客户姓名}", (if (prefix) getResourceString(R.string.the_customer) else "") + sdkCustomer.name)
                .replace("#{会员号}", (if (prefix) getResourceString(R.string.customer_num_str) else "") + sdkCustomer.number)
            // A customer without a category prints an empty level, while a category with a null
            // name prints the null_str resource text.
            val categoryName = if (sdkCustomer.sdkCustomerCategory != null) {
                sdkCustomer.sdkCustomerCategory.name ?: getResourceString(R.string.null_str)
            } else {
                ""
            }
            p = p.replace("#{会员等级}", (if (prefix) getResourceString(R.string.customer_category_str) else "") + categoryName)
            val tel = sdkCustomer.tel
            if (tel != null) {
                p = p.replace("#{会员电话}", (if (prefix) getResourceString(R.string.tel_str) else "") + tel)
                    .replace("#{电话}", (if (prefix) getResourceString(R.string.tel_str) else "") + tel)
                // Masks the middle four digits of each run of eleven digits: 13812345678 prints as
                // 138****5678, and a number of another length prints unmasked. A null phone leaves
                // all four phone tags in the template.
                val fuzzyTel = tel.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")
                p = p.replace("#{模糊手机号}", (if (prefix) getResourceString(R.string.tel_str) else "") + fuzzyTel)
                    .replace("#{会员模糊手机号}", (if (prefix) getResourceString(R.string.tel_str) else "") + fuzzyTel)
            }
            // The address is filled only when #{地址} is present; #{会员地址} is replaced in the same
            // step and stays in a template that has only that tag. Text before the tag on its line
            // is wrapped together with the address so the first line's width includes it, and the
            // combined text replaces both: "Addr:#{地址}" wraps "Addr:" plus the address. The last
            // wrapped line loses its newline marker so the template's own line break follows.
            val addrIdx = p.indexOf(nullPlaceholder)
            if (addrIdx > -1) {
                var addr = sdkCustomer.address
                if (addr != null) {
                    if (addr.contains("台湾省")) addr = addr.replace("台湾省", "")
                    addr = addr.replace("\n", " ").trim { it <= ' ' }
                    // lastIndexOf returns -1 when the tag is on the first line, so newlineIdx + 1
                    // is 0 and the header starts at the beginning of the template.
                    val newlineIdx = p.lastIndexOf("\n", addrIdx)
                    // 地址占位符所在行中位于其前面的文字
                    val header = if (newlineIdx + 1 != addrIdx) p.substring(newlineIdx + 1, addrIdx) else null
                    if (addr != "") {
                        val sb = StringBuilder(maxLineLen * 2)
                        val parts = if (header == null) {
                            printUtil.wrapText(addr)
                        } else {
                            printUtil.wrapText(header + addr)
                        }
                        for (i in parts.indices) {
                            var s = parts[i]
                            if (i == parts.size - 1) s = s.replace(printer.newlineText, "")
                            sb.append(s)
                        }
                        val addressKey = if (header != null) "$header$nullPlaceholder" else nullPlaceholder
                        val addressMemberKey = if (header != null) "${header}#{会员地址}" else "#{会员地址}"
                        p = p.replace(addressKey, sb.toString())
                            .replace(addressMemberKey, sb.toString())
                    } else {
                        p = p.replace("#{地址}", getResourceString(R.string.null_str))
                            .replace("#{会员地址}", getResourceString(R.string.null_str))
                    }
                } else {
                    p = p.replace("#{地址}", getResourceString(R.string.null_str))
                        .replace("#{会员地址}", getResourceString(R.string.null_str))
                }
            }
            p
        }
        // 模板原本不全是空白、填充后却只剩空白时，返回空串
        return if (Regex("\\s+").matches(printStr!!) || !Regex("\\s+").matches(filled)) filled else ""
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 商品行填充
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * 填充商品行所有占位符：
     * 标签、备注、备注-换行、导购员、数量、重量、总价、特价小计、促销总价、促销价、
     * 小计、折后价、折扣价、折扣、特价二维码、总额、单据商品UID一维码、单据商品UID二维码、
     * 特价、制作暗码
     */
    fun PrintContext.fillProductLine(product: Product, printStr: String?): String {
        val sdkProduct = product.sdkProduct
        val qty = product.qty
        val isWeighting = sdkProduct.isWeighting

        // 标签
        val tags = ListUtil.toList(product.tags)
        // Tag placeholders are filled first from the product's tag attributes; the same list later
        // feeds the remark text and the cipher lookup.
        var s: String? = fillTagPlaceholders(printStr, tags)

        // 属性标签
        val attributeSb = RamStatic.formatAttributes(tags)
        // Remarks are the product remark and these formatted attribute names joined by a comma,
        // e.g. "less ice,large"; when both are empty both remark tags are stripped instead.
        val attributeNames = attributeSb.toString()

        // 备注
        if (TextUtils.isEmpty(product.remarks) && TextUtils.isEmpty(attributeNames)) {
            s = stripBlockUnlessAdvanced(s, "#{备注}")
            s = stripBlockUnlessAdvanced(s, "#{备注-换行}")
        } else {
            val remarks = StringBuilder()
            if (!TextUtils.isEmpty(product.remarks)) {
                remarks.append(product.remarks)
            }
            if (!TextUtils.isEmpty(attributeNames)) {
                if (remarks.isNotEmpty()) {
                    remarks.append(",").append(attributeNames)
                } else {
                    remarks.append(attributeNames)
                }
            }
            val remarksStr = remarks.toString()
            s = s!!.replace("#{备注}", remarksStr)
            // The wrapped remark tag sits inside a block marker naming its font type; the
            // formatted lines replace the whole marker, not only the tag.
            if (s.contains("#{备注-换行}")) {
                val fontType = PrintLayout.findBlockType(s, "#{备注-换行}")
                val wrappedRemarks = printUtil.formatBlock(fontType, remarksStr)
                val remarksReplaceStr = PrintLayout.wrapBlock(fontType, "#{备注-换行}")
                s = s.replace(remarksReplaceStr, wrappedRemarks)
            }
        }

        // 导购员
        s = s!!.replace("#{导购员}", guiderNames(product.sdkGuiders))

        // 数量 / 重量
        val qtyStr: String
        // A weighted product with a positive modified total prints its quantity as a weight and
        // also fills #{重量}; in every other case the quantity prints as a count and #{重量} stays for
        // later steps.
        if (isWeighting && product.modifiedTotalAmount != null && product.modifiedTotalAmount.compareTo(BigDecimal.ZERO) > 0) {
            val safeNumber = product.qty ?: BigDecimal.ZERO
            qtyStr = MoneyUtil.toWeightStr(safeNumber)
        } else {
            qtyStr = MoneyUtil.toQtyStr(product.qty)
        }
        s = s.replace("#{数量}", qtyStr)
        if (isWeighting && product.modifiedTotalAmount != null && product.modifiedTotalAmount.compareTo(BigDecimal.ZERO) > 0) {
            s = s.replace("#{重量}", qtyStr)
        }

        // 总价
        var originalAmount: BigDecimal?
        if (product.modifiedTotalAmount != null && product.modifiedTotalAmount.compareTo(BigDecimal.ZERO) > 0) {
            originalAmount = product.originalAmount
            if (originalAmount == null) originalAmount = product.amount
        } else {
            originalAmount = product.amount
        }
        // With a positive modified total the line's originalAmount is shown, falling back to
        // amount when it is null; otherwise amount. Weighted products scale it by the weighing
        // setting and use the precise amount text.
        val totalPrice = if (isWeighting) {
            SellingState.scaleAmount(AppSettings.weighingSetting, originalAmount)
        } else {
            originalAmount
        }
        val totalPriceStr = if (isWeighting) {
            MoneyUtil.formatPrice(MoneyUtil.toPreciseAmountStr(totalPrice))
        } else {
            MoneyUtil.formatPrice(MoneyUtil.toAmountStr(totalPrice))
        }
        val totalAmountPlaceholder = "#{总价}"
        s = s.replace(totalAmountPlaceholder, CurrencyConfig.symbol + formatItemPrice(s, totalAmountPlaceholder, totalPrice, totalPriceStr))

        // 特价类金额
        if (product.modifiedTotalAmount != null && product.modifiedTotalAmount.compareTo(BigDecimal.ZERO) > 0) {
            // The three special price tags are filled only when a positive modified total exists;
            // otherwise they stay in the template.
            s = s.replace("#{特价小计}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{特价小计}", product.modifiedTotalAmount))
            s = s.replace("#{促销总价}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{促销总价}", product.modifiedTotalAmount))
            s = s.replace("#{促销价}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{促销价}", product.modifiedTotalAmount))
        }

        // 小计
        val subtotalPlaceholder = "#{小计}"
        // A weighted line's subtotal is its amount scaled by the weighing setting; other lines go
        // through calcSubtotal with the quantity.
        val subtotal: BigDecimal? = if (isWeighting) {
            SellingState.scaleAmount(AppSettings.weighingSetting, product.amount)
        } else {
            MoneyUtil.calcSubtotal(product.amount, qty)
        }
        val subtotalText = if (isWeighting) {
            MoneyUtil.formatPrice(MoneyUtil.toPreciseAmountStr(subtotal))
        } else {
            MoneyUtil.formatPrice(MoneyUtil.toAmountStr(subtotal))
        }
        s = s.replace(subtotalPlaceholder, CurrencyConfig.symbol + formatItemPrice(s, subtotalPlaceholder, subtotal, subtotalText))

        // 单价（折后价）
        val unitPrice = calcUnitPrice(product, qty)
        // calcUnitPrice gives a price only for lines with a positive modified total and a sell
        // price; otherwise both discounted price tags show priceAfterDiscount, or zero when that
        // is null.
        s = if (unitPrice != null) {
            s.replace("#{折后价}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{折后价}", unitPrice))
        } else {
            s.replace("#{折后价}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{折后价}", product.priceAfterDiscount))
        }

        // 折扣价
        s = if (unitPrice != null) {
            s.replace("#{折扣价}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{折扣价}", unitPrice))
        } else {
            s.replace("#{折扣价}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{折扣价}", product.priceAfterDiscount))
        }

        // 折扣
        val discountOfferStr = MoneyUtil.formatPrice(MoneyUtil.toDiscountStr(product.promotionDiscount))
        s = s.replace("#{折扣}", discountOfferStr)

        // 特价二维码
        val signedPayload = buildSignedPayload(product)
        // The QR payload carries a timestamp taken now, so two prints of the same line give
        // different payloads and signatures.
        s = s.replace("#{特价二维码}", signedPayload)

        // 总额
        val originalTotal: BigDecimal? = product.originalAmount
        // Unlike the other price tags, #{总额} gets no currency symbol, and its default text always
        // uses the precise amount format.
        val originalTotalText = MoneyUtil.formatPrice(MoneyUtil.toPreciseAmountStr(product.originalAmount))
        val priceStr = "#{总额}"
        s = s.replace(priceStr, formatItemPrice(s, priceStr, originalTotal, originalTotalText))

        // 单据商品UID 一维码 / 二维码
        s = s.replace("#{单据商品UID一维码}", "BR###${product.ticketItemUid}###")
            .replace("#{单据商品UID二维码}", "#QRC{${product.ticketItemUid}}")

        // 特价
        if (s.contains("#{特价}")) {
            // The special price prefers the computed unit price, then product.specialPrice, and
            // prints empty when neither exists.
            s = if (unitPrice != null) {
                s.replace("#{特价}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{特价}", unitPrice))
            } else {
                val specialPrice: BigDecimal? = product.specialPrice
                if (specialPrice != null) {
                    s.replace("#{特价}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{特价}", specialPrice))
                } else {
                    s.replace("#{特价}", "")
                }
            }
        }

        // 制作暗码
        s = s.replace("#{制作暗码}", fillCipherCode(s, sdkProduct, tags))

        return s
    }


/**
 * Fills pickup type, numbers, payment summary, cashier, consignee, times, party size and dining
 * duration, then passes the text through fillOrderPlaceholders, removeOptionalPlaceholders,
 * replaceStoredValueDetail and fillOpenTableCashier in that order. When orderSource contains the
 * platform name checked below, the payment tags print empty.
 */
fun PrintContext.fillTicketPlaceholders(ticket: Ticket, danHao: String?, printStr: String): String {
    var printStr = printStr
    val sdkTicket = ticket.sdkTicket

    var meiTuanOrder = false
    if (ticket.orderSource != null && ticket.orderSource.contains("美团")) {
        meiTuanOrder = true
    }

    var pickUpTypeStr = ""
    val pickType = ticket.pickupType
    // A positive pickupType maps 1 and 2 to the two fixed texts and any other value to empty; zero
    // or less uses the ticket's delivery type name when one is set.
    if (pickType > 0) {
        when (pickType) {
            1 -> pickUpTypeStr = "自提"
            2 -> pickUpTypeStr = "配送"
            else -> {
            }
        }
    } else {
        val deliveryType = sdkTicket.sdkTicketDeliveryType
        if (deliveryType != null) {
            pickUpTypeStr = deliveryType.name
        }
    }

    printStr = printStr.replace("#{点送方式}", pickUpTypeStr)
            .replace("#{单号}", danHao ?: "")

    val ticketUid = sdkTicket.uid
    val ticketUidStr = ticketUid.toString()
    // #{单据号} prints the serial number and #{牌号} the mark number; #{取餐码} is filled afterwards and
    // prefers daySeq, so the two tags can differ. #{流水号} prints the web order number when there is
    // one, otherwise the serial number.
    var markNo = sdkTicket.sn
    var takeOutCode = ticket.markNO
    var webOrderNo = sdkTicket.sn
    printStr = printStr.replace("#{ticketuid}", ticketUidStr)
            .replace("#{ticketUid}", ticketUidStr)
            .replace("#{单据号}", markNo ?: "")
            .replace("#{牌号}", takeOutCode ?: "")


    if (ticket.daySeq != null) {
        takeOutCode = ticket.daySeq
    }

    printStr = printStr.replace("#{取餐码}", takeOutCode ?: "")


    if (!TextUtils.isEmpty(sdkTicket.webOrderNo)) {
        webOrderNo = sdkTicket.webOrderNo
    }
    printStr = printStr.replace("#{流水号}", webOrderNo ?: "")

    // The payment summary is built only when a payment tag is present; the coupon variant prices
    // coupon payments at their selling price.
    if (printStr.contains("#{支付方式}") || printStr.contains("#{付款方式}")) {
        val moneyStr = buildPaymentSummary(ticket, false)
        printStr = printStr.replace("#{支付方式}", (if (meiTuanOrder) "" else moneyStr))
                .replace("#{付款方式}", (if (meiTuanOrder) "" else moneyStr))
    }

    if (printStr.contains("#{支付方式券售价}")) {
        val moneyStr = buildPaymentSummary(ticket, true)
        printStr = printStr.replace("#{支付方式券售价}", (if (meiTuanOrder) "" else moneyStr))
    }

    val sdkCashier = sdkTicket.sdkCashier
    printStr = printStr.replace("#{收银员}", if (sdkCashier == null) "" else sdkCashier.name)
            .replace("#{收银员姓名}", if (sdkCashier == null) "" else sdkCashier.name)
            .replace("#{收银员工号}", if (sdkCashier == null) "" else sdkCashier.jobNumber)
    printStr = printStr.replace("#{下单人员姓名}", ticket.orderOperationName ?: "")

    printStr = printStr.replace("#{收货人姓名}", ticket.orderName ?: "")
            .replace("#{收货人电话}", ticket.orderTel ?: "")
            .replace("#{收货人地址}", ticket.orderAddress ?: "")

    // Sale time uses the web order's own datetime when the order is found. For hang receipts the
    // order time and the dining start prefer hangDatetime, then inStoreTime; when both are empty
    // the order time falls back to the sale time and the dining start stays the ticket datetime.
    var dateTime = sdkTicket.datetime
    if (!TextUtils.isEmpty(sdkTicket.webOrderNo)) {
        val productorder = TakeoutOrderDao.getInstance().findByOrderNo(sdkTicket.webOrderNo)
        if (productorder != null) {
            dateTime = DateUtils2.formatDateTime(productorder.datetime)
        }
    }

    var sellingDate = sdkTicket.datetime
    var hangRecord = dateTime
    if (ticket.isHangReceipt == 1) {
        if (StringUtil.isNotEmpty(ticket.hangDatetime)) {
            hangRecord = ticket.hangDatetime
            sellingDate = ticket.hangDatetime
        } else {
            hangRecord = ticket.inStoreTime
            if (StringUtil.isNotEmpty(hangRecord)) {
                sellingDate = hangRecord
            } else {
                hangRecord = dateTime
            }
        }
    }

    // #{结账时间} and #{时间} always print the ticket's own datetime, even when #{销售时间} shows the web
    // order time.
    printStr = printStr.replace("#{下单时间}", hangRecord)
            .replace("#{销售时间}", dateTime)
            .replace("#{结账时间}", sdkTicket.datetime)
            .replace("#{时间}", sdkTicket.datetime)
            .replace("#{打印时间}", DateUtils2.getNowDateTime())

    val ticketReservationTime = ticket.reservationTime ?: ""
    printStr = printStr.replace("#{预约时间}", ticketReservationTime)

    val ticketInStoreTime = ticket.inStoreTime ?: ""
    printStr = printStr.replace("#{到店时间}", ticketInStoreTime)

    // A missing or non-positive party size prints the null_str text in both tags.
    val peopleNum = sdkTicket.peopleNum
    if (peopleNum != null && peopleNum > 0) {
        printStr = printStr.replace("#{人数}", "" + peopleNum)
                .replace("#{就餐人数}", "" + peopleNum)
    } else {
        printStr = printStr.replace("#{人数}", getResourceString(R.string.null_str))
                .replace("#{就餐人数}", getResourceString(R.string.null_str))
    }

    // The duration is taken between sellingDate and the ticket datetime, or the current time when
    // the ticket has no datetime; a negative result prints as zero minutes.
    val minutes = if (StringUtil.isNotEmpty(sdkTicket.datetime)) DateUtils2.minutesBetweenDateTimes(DateUtils2.normalizeDateTimeMillis(sdkTicket.datetime), DateUtils2.normalizeDateTimeMillis(sellingDate)) else DateUtils2.minutesBetweenDateTimes(DateUtils2.nowDateTime(), DateUtils2.normalizeDateTimeMillis(sellingDate))
    printStr = printStr.replace("#{就餐时长}", DateUtils2.formatDurationText(if (minutes < 0) 0 else minutes))

    // fillOrderPlaceholders fills the day sequence, reservation time and platform first, so
    // removeOptionalPlaceholders only clears what is left, such as #{每日序号} and #{订单备注}, which this
    // path never fills.
    printStr = fillOrderPlaceholders(ticket, printStr)
    printStr = removeOptionalPlaceholders(printStr)
    printStr = replaceStoredValueDetail(ticket, printStr)
    printStr = fillOpenTableCashier(ticket, printStr)
    val dishDelReason = ticket.dishDelReason ?: ""
    printStr = printStr.replace("#{退菜原因}", dishDelReason)
    return printStr
}

/**
 * Builds "name:symbolamount" entries for each payment joined by commas, plus a points exchange
 * entry. A null ticket or empty payment list returns "" before the final trim, which needs at
 * least one entry to cut.
 */
private fun PrintContext.buildPaymentSummary(
    ticket: Ticket?,
    useCouponSellPrice: Boolean
): String {
    if (ticket == null || !ListUtils.isNotEmpty(ticket.sdkTicketpayments)) {
        return ""
    }

    var returnTicket = false
    val sdkTicketPayments = ticket.sdkTicketpayments
    // An exchange-mode refund treats payments as refunds when there is a single payment, or when
    // the last payment has code -119 and is less than the ticket total.
    if (ticket.isExchangeMode && ticket.sdkTicket.refund == 1) {
        val pay = sdkTicketPayments[sdkTicketPayments.size - 1]
        returnTicket = sdkTicketPayments.size == 1 || pay.payMethodCode != null && pay.payMethodCode == -119 && pay.getAmount().compareTo(ticket.sdkTicket.getTotalAmount()) < 0
    }

    val sb = StringBuilder()
    val size = sdkTicketPayments.size
    // With feature 6 on and a TicketReceiptRenderer, a copy of its per-method amounts is taken;
    // each method's amount is removed on first use, so a method appearing twice adds it only once,
    // and the renderer's own map stays unchanged.
    val payMethodAmountCopy = if (FeatureSwitch.isFeatureEnabled(6) && this is TicketReceiptRenderer) {
        (this as TicketReceiptRenderer).payMethodAmounts.toMutableMap()
    } else {
        null
    }

    for (i in 0 until size) {
        val pay = sdkTicketPayments[i]
        val name = getPayMethodName(pay)
        var payAmount = pay.amount
        if (pay.isCoupon) {
            val couponAmount = if (ListUtils.isNotEmpty(ticket.usePrepareCoupons)) {
                sumPrepareCouponSaving(ticket.usePrepareCoupons)
            } else {
                sumPrepareCouponSavingV2(ticket.usePrepareCouponV2s)
            }
            // The coupon saving is added to a local amount, so the payment object keeps its own
            // amount.
            payAmount = payAmount.add(couponAmount)
        }

        // For the coupon-price summary, coupon payments and code -201 print their selling price
        // instead, zero when it is null; this replaces the coupon saving added above.
        if (useCouponSellPrice && (pay.isCoupon || (pay.payMethodCode != null && pay.payMethodCode == -201))) {
            if (pay.paySellingPrice == null) {
                payAmount = BigDecimal.ZERO
            } else {
                payAmount = pay.paySellingPrice
            }
        }

        val sdkTicket = ticket.sdkTicket
        var totalPrice = payAmount
        if (payMethodAmountCopy != null) {
            val surcharge = payMethodAmountCopy.remove(pay.payMethodCode) ?: BigDecimal.ZERO
            totalPrice = totalPrice.add(surcharge)
        } else if (!FeatureSwitch.isFeatureEnabled(6) || size == 1) {
            // Without the per-method map, the ticket-level payment discount is added to a
            // surcharge method only when feature 6 is off or there is a single payment; with
            // several payments and the feature on, none of them gets it.
            if (PaymentDiscountCalculator.hasSurcharge(pay.payMethodCode)) {
                totalPrice = totalPrice.add(ticket.paymentDiscountAmount)
            }
        }

        // 设置退款金额
        if (returnTicket && (size == 1 || i < size - 1)) {
            // For refunds the amounts print with a minus sign, except the last one when there are
            // several payments: payments of 30 and 20 print "-30" then "20".
            sb.append(name).append(":").append(CurrencyConfig.symbol).append('-').append(MoneyUtil.formatMoney(MoneyUtil.roundMoney(totalPrice))).append(",")
        } else {
            // 收款明细
            sb.append(name).append(":").append(CurrencyConfig.symbol).append(MoneyUtil.formatMoney(MoneyUtil.roundMoney(totalPrice))).append(",")
        }
    }

    val appliedMoneyFromCustomerPoint = ticket.appliedMoneyFromCustomerPoint
    if (appliedMoneyFromCustomerPoint != null && appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {
        sb.append(getResourceString(R.string.point_ex_money_str)).append(CurrencyConfig.symbol).append(appliedMoneyFromCustomerPoint).append(",")
    }

    // Removes the comma after the last entry.
    return sb.substring(0, sb.length - 1)
}

/**
 * Five in-store and platform names map to localized strings, compared case-insensitively. Other
 * payments passing isLandiErpMethod keep their raw name, and the rest take the displayName of the
 * configured customer pay method with the same code, or the cash resource text for code 1; when
 * several match the last one wins, and with no match the raw name stays.
 */
fun getPayMethodName(pay: SdkTicketPayment): String {
    val context = ManagerApp.getInstance()
    var name = pay.payMethod
    if ("alipayInStore".equals(name, ignoreCase = true)) {
        name = context.getString(R.string.alipay)
    } else if ("wxpayInStore".equals(name, ignoreCase = true)) {
        name = context.getString(R.string.wxpay)
    } else if ("jdpayInStore".equals(name, ignoreCase = true)) {
        name = context.getString(R.string.jdpay)
    } else if ("posScanJdPay".equals(name, ignoreCase = true)) {
        name = context.getString(R.string.jdpay)
    } else if ("PlatformBalance".equals(name, ignoreCase = true)) {
        name = context.getString(R.string.order_source_ziying_platform_pay)
    } else {
        val code = pay.payMethodCode
        if (PaymentApi.isLandiErpMethod(code)) {
            return name
        }
        for (method in RamStatic.customerPayMethods) {
            if (method.code == code) {
                name = if (code == 1) context.getString(R.string.pay_type_cash_space) else method.displayName
            }
        }
    }
    return name
}

/**
 * The source prints inside 【】, as 【POS】 when none is known. A source containing the platform name
 * empties the tax and service fee tags. The guaranteed-order tag prints its resource text only for
 * guaranteedOrder 1 when the source equals one platform's resource text. resolveDaySeq may query
 * the database and cache on the ticket.
 */
fun fillOrderPlaceholders(ticket: Ticket, printStr: String): String {
    val daySeqStr = resolveDaySeq(ticket)
    val orderSourceName = getOrderSource(ticket)
    var result = printStr.replace("#{派单序号}", daySeqStr ?: "")
            .replace("#{预约时间}", ticket.reservationTime ?: "")
            .replace("#{外卖平台}", orderSourceName ?: "")
            .replace("#{订单来源}", if (orderSourceName == null) "【POS】" else "【$orderSourceName】")
    // 美团订单不打印税费和服务费
    if (orderSourceName != null && orderSourceName.contains("美团")) {
        result = result.replace("#{税费}", "")
                .replace("#{服务费}", "")
    }
    if (result.contains("#{平台包销}")) {
        result = result.replace("#{平台包销}",
                if (ticket.guaranteedOrder == 1 && ItemAmountUtil.getStringRes(R.string.order_source_jingdong) == orderSourceName) ItemAmountUtil.getStringRes(R.string.jingdong_zhenxuan) else "")
    }
    return result
}

// Helpers that fill placeholders in print strings (guiders, addresses, cipher
// codes, tickets, web orders and amounts).

private fun guiderNames(guiders: List<SdkGuider>?): String {
    // Joins guider names with commas; a null or empty list gives an empty string, and guiders Ann
    // and Bo give "Ann,Bo".
    var nameStr = ""
    if (ListUtils.isNotEmpty(guiders)) {
        val sb = StringBuilder()
        for (guider in guiders!!) {
            sb.append(guider.name).append(",")
        }
        val s = sb.toString()
        nameStr = s.substring(0, s.length - 1)
    }
    return nameStr
}

/**
 * Fills #{店址} with the store address, newlines turned into spaces. Text before the tag on its line
 * is formatted together with the address and replaces both, so a header such as "Address:" is not
 * printed twice. Raw or single-line address settings insert the formatted text as it is; otherwise
 * it is split into maxLineLen lines, with newline markers turned into \n and the last one dropped.
 * A null or blank address prints null_str.
 */
fun PrintContext.fillWrappedAddress(src: String): String {
    var text = src
    val markerIndex = text.indexOf("#{店址}")
    if (markerIndex > -1) {
        val address = RamStatic.sdkUser.address
        if (address != null) {
            val placeholder = address.replace("\n", " ").trim()
            // Text in front of the placeholder on the same line is wrapped together with the address
            val lineStart = text.lastIndexOf("\n", markerIndex) + 1
            val currentLine = if (lineStart != markerIndex) text.substring(lineStart, markerIndex) else null
            if ("" == placeholder) {
                text = text.replace("#{店址}", getResourceString(R.string.null_str))
            } else {
                val sb = StringBuilder(maxLineLen * 2)
                val addressToUse = if (currentLine != null) "$currentLine$placeholder" else placeholder
                val formatted = AddressUtils.formatAddress(addressToUse)
                if (AppConfig.useRawAddress || AppConfig.useSingleLineAddress) {
                    text = text.replace(
                        if (currentLine != null) "$currentLine#{店址}" else "#{店址}",
                        formatted
                    )
                } else {
                    val lines = printUtil.splitLines(formatted, maxLineLen, false)
                    for (i in lines.indices) {
                        val line = lines[i]
                        val content = if (i == lines.size - 1) {
                            line.replace(printer.newlineText, "")
                        } else {
                            line.replace(printer.newlineText, "\n")
                        }
                        sb.append(content)
                    }
                    if (currentLine != null) {
                        text = text.replace("$currentLine#{店址}", sb.toString())
                    } else {
                        text = text.replace("#{店址}", sb.toString())
                    }
                }
            }
        } else {
            text = text.replace("#{店址}", getResourceString(R.string.null_str))
        }
    }

    return text
}

/**
 * Resolves the kitchen cipher names for a product and its chosen attributes. For attributes
 * outside any existing attribute package, it first looks for a type-3 cipher group whose rows
 * cover exactly those attributes and returns that group's names. Otherwise it combines the
 * product's default type-1 group with the type-2 groups of each attribute, comma-separated.
 */
fun getProductCipherNames(sdkProduct: SdkProduct, tags: List<SdkProductAttribute>): String {
    val cipherSb = StringBuilder(32)

    // 判断是否存在属性组
    val inClause = StringBuilder(512)
    val delAttributeUids = ArrayList<Long>(tags.size)
    for (tag in tags) {
        val count = ProductAttributePackageDao.getInstance().exists(
            "productAttributePackageUid=?",
            arrayOf("" + tag.packageUid)
        )
        if (!count) {
            inClause.append("'").append(tag.uid).append("',")
            delAttributeUids.add(tag.uid)
        }
    }

    if (inClause.isNotEmpty()) {
        inClause.deleteCharAt(inClause.length - 1)
        val ciphers: List<SyncProductProduceCipher> =
            ProductProduceCipherTable.instance.query(
                "type=? AND productUid=? AND productAttributeUid IN (" + inClause + ")",
                arrayOf("3", "" + sdkProduct.uid)
            )
        if (ListUtils.isNotEmpty(ciphers)) {
            // Only consecutive rows of one group are skipped, so the query order decides how often
            // a group is checked. A group qualifies when its total row count equals the number of
            // collected attributes and its rows remove each of them: attributes 11 and 12 match a
            // group with exactly two rows for 11 and 12, and its ciphers are returned at once.
            var lastCipherGroupUid: Long = 0
            for (pc in ciphers) {
                val groupUid = pc.cipherGroupUid
                if (lastCipherGroupUid == groupUid) {
                    continue
                }
                lastCipherGroupUid = groupUid
                if (DbHelper.count(
                        "productProduceCipher",
                        "cipherGroupUid=?",
                        arrayOf("" + groupUid)
                    ) != delAttributeUids.size
                ) {
                    continue
                }
                val attributeUids = ArrayList(delAttributeUids)
                val subCiphers = ArrayList<SyncProductProduceCipher>(ciphers.size)
                for (spc in ciphers) {
                    val groupUid = spc.cipherGroupUid
                    if (groupUid == lastCipherGroupUid) {
                        attributeUids.remove(spc.productAttributeUid)
                        subCiphers.add(spc)
                    }
                }
                if (attributeUids.isEmpty()) {
                    appendProduceCiphers(cipherSb, subCiphers)
                    if (cipherSb.isNotEmpty() && cipherSb[cipherSb.length - 1] == ',') {
                        cipherSb.deleteCharAt(cipherSb.length - 1)
                    }
                    return cipherSb.toString()
                }
            }
        }
    }

    // 判断产品是否设置了默认的标签
    var ciphers: List<SyncProductProduceCipher> =
        ProductProduceCipherTable.instance.query(
            "productUid=? AND type=?",
            arrayOf("" + sdkProduct.uid, "1")
        )
    // Only the group of the first default row is used, even when several type-1 rows exist.
    if (ciphers.isNotEmpty()) {
        val sgs = ProductProduceCipherGroupTable.instance.query(
            "groupUid=?",
            arrayOf("" + ciphers[0].cipherGroupUid)
        )
        if (sgs.isNotEmpty()) {
            for (cpg in sgs) {
                cipherSb.append(cpg.cipher).append(',')
            }
        }
    }
    for (tag in tags) {
        ciphers = ProductProduceCipherTable.instance.query(
            "type=? AND productAttributeUid=?",
            arrayOf("2", "" + tag.uid)
        )
        appendProduceCiphers(cipherSb, ciphers)
    }
    // Removes the comma appendProduceCiphers leaves after the last name; a product with no ciphers
    // returns "".
    if (cipherSb.isNotEmpty() && cipherSb[cipherSb.length - 1] == ',') {
        cipherSb.deleteCharAt(cipherSb.length - 1)
    }

    return cipherSb.toString()
}

/**
 * Unlike fillWrappedAddress, puts the raw store address into every #{店址} without wrapping or
 * header handling.
 */
fun PrintContext.fillAddress(src: String): String {
    var text = src
    val markerIndex = text.indexOf("#{店址}")
    if (markerIndex > -1) {
        val address = RamStatic.sdkUser.address
        if (address != null) {
            text = text.replace("#{店址}", address)
        } else {
            text = text.replace("#{店址}", getResourceString(R.string.null_str))
        }
    }
    return text
}

/**
 * Weighted products print the base unit's sync name only when it is a known weight unit, then the
 * base unit name under the same test, else the scale's current unit. Other products print the sync
 * name, then the base unit name; a null product or one with neither prints the cnt_fen resource
 * text.
 */
fun PrintContext.getProductUnitName(product: SdkProduct?): String {
    if (product != null) {
        val unit = product.getBaseUnit()
        val syncUnit = unit?.getSyncProductUnit()
        var result = syncUnit?.getName()
        if (product.isWeighting) {
            //称重产品
            if (result != null && !TextUtils.isEmpty(result) && isBaseUnitName(result)) {
                return result
            } else {
                result = product.getBaseUnitName()
                return if (result != null && !TextUtils.isEmpty(result) && isBaseUnitName(result)) {
                    result
                } else {
                    ScaleWeightUtil.getCurrentUnitName()
                }
            }
        } else {
            //非称重标品
            if (!TextUtils.isEmpty(result)) {
                return result ?: ""
            } else if (!TextUtils.isEmpty(product.getBaseUnitName())) {
                return product.getBaseUnitName() ?: ""
            }
        }
    }

    return getResourceString(R.string.cnt_fen)
}

/**
 * Fills the warehouse name and the stock-out type: 1 and 2 map to two resource texts and any other
 * value prints empty.
 */
fun fillTicketStock(ticket: Ticket, printStr: String): String {
    var tempStr = printStr
    tempStr = tempStr.replace("#{仓库}", ticket.warehouseUserName ?: "")
    val stockFlowTypeName = if (1 == ticket.stockFlowType) {
        ManagerApp.getInstance().getString(R.string.normal_billing)
    } else if (2 == ticket.stockFlowType) {
        ManagerApp.getInstance().getString(R.string.picking_billing)
    } else {
        ""
    }
    tempStr = tempStr.replace("#{出库方式}", stockFlowTypeName)
    return tempStr
}

/**
 * Last four characters of the serial number, e.g. "T12340042" gives "0042"; a blank serial or one
 * shorter than four prints null_str, and a null ticket gives "".
 */
fun PrintContext.getTicketSnSuffix(ticket: Ticket?): String {
    return if (ticket != null) {
        val sdkTicket = ticket.getSdkTicket()
        val sn = sdkTicket.sn
        if (StringUtil.isBlank(sn) || sn.length < 4) {
            getResourceString(R.string.null_str)
        } else {
            sn.substring(sn.length - 4)
        }
    } else {
        ""
    }
}

/**
 * Clears four web order tags that a ticket may not have filled, so they never print as raw tags.
 */
fun removeOptionalPlaceholders(src: String): String {
    var text = src
    text = text.replace("#{每日序号}", "")
    text = text.replace("#{外卖平台}", "")
    text = text.replace("#{预约时间}", "")
    text = text.replace("#{订单备注}", "")
    return text
}

/**
 * Same pattern as getTableCodes, getTableSeats and getTableAreas: a non-empty list goes to the
 * matching RestaurantTableHelper join, an empty or null list returns defaultStr.
 */
fun getTableNames(sdkRestaurantTables: List<SdkRestaurantTable>?, defaultStr: String?): String? {
    return if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
        RestaurantTableHelper.joinNames(sdkRestaurantTables, defaultStr)
    } else {
        defaultStr
    }
}

/**
 * The unit cost is calcUnitPrice of the line total and quantity and fills every price tag except
 * #{总价}, which prints the line total. The taste tag prints the item comment and a separator before
 * the attribute options; the remark tag does the same with line breaks removed from the comment;
 * each is stripped when comment and its text are empty. The guider tag is always emptied.
 */
fun PrintContext.fillWebOrderItem(sdkSocketOrderItem: Item, src: String?): String {
    var text = src
    val productTotalAmount = sdkSocketOrderItem.productTotalAmount
    val qty = sdkSocketOrderItem.productQuantity
    val cost = MoneyUtil.calcUnitPrice(productTotalAmount, qty)
    val attributes = ListUtil.toAttributeList(sdkSocketOrderItem.attributes)

    text = fillTagPlaceholders(text, attributes)

    // 口味
    val tasteStr = RamStatic.formatAttributesWithOption(attributes, false).toString()
    text = if (TextUtils.isEmpty(sdkSocketOrderItem.comment) && TextUtils.isEmpty(tasteStr)) {
        stripBlockUnlessAdvanced(text, "#{口味}")
    } else {
        val left = if (TextUtils.isEmpty(sdkSocketOrderItem.comment)) {
            ""
        } else {
            sdkSocketOrderItem.comment + "，"
        }
        text.replace("#{口味}", left + tasteStr)
    }

    // 备注
    val remarkStr = RamStatic.formatAttributes(attributes).toString()
    text = if (TextUtils.isEmpty(sdkSocketOrderItem.comment) && TextUtils.isEmpty(remarkStr)) {
        stripBlockUnlessAdvanced(text, "#{备注}")
    } else {
        // 备注中不允许手动加换行
        val cp = if (!TextUtils.isEmpty(sdkSocketOrderItem.comment)) {
            sdkSocketOrderItem.comment?.replace("\n", "")
        } else {
            ""
        }
        text!!.replace(
            "#{备注}",
            (if (!TextUtils.isEmpty(cp)) {
                "$cp，"
            } else {
                ""
            }) + remarkStr
        )
    }

    text = text!!.replace("#{导购员}", "")

    // 数量
    text = text.replace("#{数量}", MoneyUtil.toQtyString(qty))
    // 总价
    text = text.replace("#{总价}", CurrencyConfig.symbol + replaceAmountPlaceholder(text, "#{总价}", productTotalAmount))
    // 小计
    text = text.replace("#{小计}", CurrencyConfig.symbol + replaceAmountPlaceholder(text, "#{小计}", cost))
    // 价格
    text = text.replace("#{价格}", CurrencyConfig.symbol + replaceAmountPlaceholder(text, "#{价格}", cost))
    // 单价
    text = text.replace("#{单价}", CurrencyConfig.symbol + replaceAmountPlaceholder(text, "#{单价}", cost))
    // 折后价
    text = text.replace("#{折后价}", CurrencyConfig.symbol + replaceAmountPlaceholder(text, "#{折后价}", cost))
    // 折扣价
    text = text.replace("#{折扣价}", CurrencyConfig.symbol + replaceAmountPlaceholder(text, "#{折扣价}", cost))

    // 折扣
    text = text.replace("#{折扣}", MoneyUtil.toDiscountString(sdkSocketOrderItem.productDiscount))

    return text
}

fun getTableCodes(sdkRestaurantTables: List<SdkRestaurantTable>?, defaultStr: String): String {
    return if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
        RestaurantTableHelper.joinCodes(sdkRestaurantTables, defaultStr)
    } else {
        defaultStr
    }
}

/**
 * Every value except the source is required, and a null one throws at its !! check; a source
 * without a display name prints empty.
 */
fun fillWebOrderHeader(webOrderDate: String?, webOrderDaySeq: String?, webOrderSource: String?, reservationTime: String?
                       , webOrderRemark: String?, sendWord: String?, src: String): String {
    var text = src
    text = text.replace("#{销售时间}", webOrderDate!!)
    text = text.replace("#{每日序号}", webOrderDaySeq!!)
    text = text.replace("#{外卖平台}", TakeOutOrderHelper.getOrderSourceDisplayName(webOrderSource) ?: "")
    text = text.replace("#{预约时间}", reservationTime!!)
    text = text.replace("#{订单备注}", webOrderRemark!!)
    text = text.replace("#{寄语}", sendWord!!)

    return text
}

fun getTableSeats(sdkRestaurantTables: List<SdkRestaurantTable>?, defaultStr: String?): String? {
    return if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
        RestaurantTableHelper.joinSeats(sdkRestaurantTables, defaultStr)
    } else {
        defaultStr
    }
}

fun getTableAreas(sdkRestaurantTables: List<SdkRestaurantTable>?, defaultStr: String?): String? {
    return if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
        RestaurantTableHelper.joinAreas(sdkRestaurantTables, defaultStr)
    } else {
        defaultStr
    }
}

fun joinTableNames(tables: List<SdkRestaurantTable>?, defaultStr: String): String {
    if (!ListUtils.isNotEmpty(tables)) {
        return defaultStr
    }
    return RestaurantTableHelper.formatTableNames(tables, defaultStr)
}

/**
 * Sums prepaid coupon savings by AppSettings.prepareCouponDiscountType: type 1 takes totalAmount
 * minus actualBuyPrice, type 2 originalPrice minus actualBuyPrice, and any other type or an empty
 * list gives zero. Two coupons worth 50 bought for 40 give 20 under type 1.
 */
fun sumPrepareCouponSaving(list: List<UsePrepareCoupon>?): BigDecimal {
    val target = BigDecimal.ZERO
    if (list == null || list.isEmpty()) {
        return target
    }
    val couponDiscountType = AppSettings.prepareCouponDiscountType
    if (couponDiscountType == 1) {
        var totalDiscountPrice = BigDecimal.ZERO
        for (it in list) {
            val prepareCoupon = it.prepareCoupon
            val discountPrice = prepareCoupon.totalAmount.subtract(prepareCoupon.actualBuyPrice)
            totalDiscountPrice = totalDiscountPrice.add(discountPrice)
        }
        return totalDiscountPrice
    } else if (couponDiscountType == 2) {
        var totalDiscountPrice = BigDecimal.ZERO
        for (it in list) {
            val prepareCoupon = it.prepareCoupon
            val discountPrice = prepareCoupon.originalPrice.subtract(prepareCoupon.actualBuyPrice)
            totalDiscountPrice = totalDiscountPrice.add(discountPrice)
        }
        return totalDiscountPrice
    }
    return target
}

/**
 * The V2 form of sumPrepareCouponSaving: type 1 uses couponUseAmount minus bookAmount, type 2
 * couponSellPrice minus bookAmount, other types zero.
 */
fun sumPrepareCouponSavingV2(list: List<UsePrepareCouponV2>?): BigDecimal {
    val target = BigDecimal.ZERO
    if (list == null || list.isEmpty()) {
        return target
    }
    val couponDiscountType = AppSettings.prepareCouponDiscountType
    if (couponDiscountType == 1) {
        var totalDiscountPrice = BigDecimal.ZERO
        for (it in list) {
            val prepareCoupon = it.prepareCoupon
            val discountPrice = prepareCoupon.couponUseAmount.subtract(prepareCoupon.bookAmount)
            totalDiscountPrice = totalDiscountPrice.add(discountPrice)
        }
        return totalDiscountPrice
    } else if (couponDiscountType == 2) {
        var totalDiscountPrice = BigDecimal.ZERO
        for (it in list) {
            val prepareCoupon = it.prepareCoupon
            val discountPrice = prepareCoupon.couponSellPrice.subtract(prepareCoupon.bookAmount)
            totalDiscountPrice = totalDiscountPrice.add(discountPrice)
        }
        return totalDiscountPrice
    }
    return target
}

/**
 * 替换导购员和订单备注
 */
fun BasePrintJob.fillGuiderAndRemark(ticket: Ticket, printStr: String): String {
    var str = printStr

    // A missing guider or uid 0 prints the guider_null text for the number tag and null_str for
    // the name; otherwise the name tag shows name/jobNumber, e.g. "Ann/007".
    val sdkGuider = ticket.sdkGuider
    AppLogger.log("sdkGuider = $sdkGuider")
    if (sdkGuider == null || sdkGuider.uid == 0L) {
        str = str.replace("#{导购员编号}", getResourceString(R.string.guider_null))
        str = str.replace("#{导购员}", getResourceString(R.string.null_str))
    } else {
        str = str.replace("#{导购员}", sdkGuider.name + "/" + sdkGuider.jobNumber)
        str = str.replace("#{导购员编号}", sdkGuider.jobNumber)
    }

    val remark = ticket.remark
    // The remark loses its newlines so it stays on one line, and outside advanced mode the remark
    // label is prefixed; an empty or null remark strips the tag.
    if (remark != null && remark != "") {
        val filterStr = remark.replace("\n", "")
        str = str.replace("#{备注}", "${if (isAdvancedMode) "" else getResourceString(R.string.mark_str)}${filterStr}")
        str = str.replace("#{备注}\n", """
                ${if (!isAdvancedMode) getResourceString(R.string.mark_str) else ""}${filterStr}
                
                """.trimIndent())
    } else {
        str = stripBlockUnlessAdvanced(str, "#{备注}")!!
    }

    return str
}

/**
 * 祝福语
 */
fun fillGreetings(ticket: Ticket, printStr: String): String {
    var str = printStr
    if (str.contains("#{祝福语}")) {
        str = str.replace("#{祝福语}", ticket.greetings ?: "")
    }
    return str
}

/**
 * 获取剩余优惠券字符串
 */
private fun BasePrintJob.buildRemainCouponText(remainCoupons: List<CustomerPromotionCoupon>): String {
    // Groups the remaining coupons by promotionCouponUid in first-seen order, counting each and
    // keeping the first name; coupons without a name are skipped. Coupons A, A and B print the
    // header, "A x 2" and "B x 1", with the final newline marker removed; no named coupons give
    // "".
    val couponCountMap = LinkedHashMap<Long, Int>()
    val couponNameMap = LinkedHashMap<Long, String?>()
    for (coupon in remainCoupons) {
        val promotionName = coupon.promotionCoupon?.name
        if (promotionName.isNullOrEmpty()) continue
        val promotionCouponUid = coupon.promotionCouponUid
        if (!couponNameMap.containsKey(promotionCouponUid)) {
            couponNameMap[promotionCouponUid] = promotionName
        }
        couponCountMap[promotionCouponUid] = (couponCountMap[promotionCouponUid] ?: 0) + 1
    }

    if (couponCountMap.isEmpty()) return ""

    val builder = StringBuilder()
    builder.append("* 会员剩余优惠券信息：").append(printer.newlineText)
    for ((id, count) in couponCountMap) {
        builder.append(couponNameMap[id]).append(" x ").append(count).append(printer.newlineText)
    }
    return builder.toString().removeSuffix(printer.newlineText)
}

/**
 * 口味/分离
 */
private fun BasePrintJob.fillTagPlaceholders(printStr: String?, tags: List<SdkProductAttribute>): String {
    // The taste tag gets the attribute options on one line. The separated taste tag gets one
    // option per line: label jobs with a text widget take the raw lines, other jobs format each
    // line in the block's font type with trailing empty lines dropped. When there are no options
    // the tag is removed together with its newline.
    val tasteWords = RamStatic.formatAttributesWithOption(tags, false).toString()
    var str = printStr!!.replace("#{口味}", tasteWords)

    if (str.contains("#{口味-分离}")) {
        val content = RamStatic.formatAttributeList(tags, true, "\n", false).toString()
        if (content.isNotEmpty()) {
            val blockExpr = PrintLayout.findBlockType(str, "#{口味-分离}")
            if (this is PrintJobBase && ReceiptTagHelper.isShowTextWidget(str)) {
                val placeholder = PrintLayout.wrapBlock(blockExpr, "#{口味-分离}")
                str = str.replace(placeholder, content)
            } else {
                val allLines = content.split("\n".toRegex())
                // 清除内容末尾的空行
                val lastRealLine = allLines.indexOfLast { it.isNotEmpty() }
                val resultLines =
                    if (allLines.isNotEmpty() && lastRealLine >= 0)
                        allLines.slice(0..lastRealLine)
                    else
                        listOf<String>()
                val builder = StringBuilder(resultLines.size * (maxLineLen + 1) * 2)
                for ((i, line) in resultLines.withIndex()) {
                    builder.append(printUtil.formatBlock(blockExpr, line))
                    if (i != resultLines.size - 1) builder.append("\n")
                }
                val placeholder = PrintLayout.wrapBlock(blockExpr, "#{口味-分离}")
                str = str.replace(placeholder, builder.toString())
            }
        } else {
            str = str.replace("#{口味-分离}\n", "")
            str = str.replace("#{口味-分离}", "")
        }
    }
    return str
}

/**
 * 构建带签名的商品二维码内容，各字段以 | 分隔。
 */
private fun buildSignedPayload(product: Product): String {
    // Layout: DQ1|T=W or S|B=barcode|A=amount in cents|TS=yyyyMMddHHmmss|W=grams or
    // Q=count|SIG=signature, e.g. DQ1|T=S|B=690123|A=350|TS=...|Q=00002|SIG=.... The signature
    // covers everything before |SIG=. The timestamp uses the current time and the device's default
    // locale.
    val isWeighting = product.sdkProduct.isWeighting
    val tag = (if (isWeighting) "W" else "S")
    val barcode = getBarcodeText(product, isWeighting)
    val amount = priceInCents(product, isWeighting)
    val tradeTime = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())

    val parts = ArrayList<String>(8)
    parts.add("DQ1")
    parts.add("T=$tag")
    parts.add("B=$barcode")
    parts.add("A=$amount")
    parts.add("TS=$tradeTime")
    if (isWeighting) {
        parts.add("W=" + getQtyText(product))
    } else {
        parts.add("Q=" + formatQuantity(product))
    }
    val base = parts.joinToString("|")
    return "$base|SIG=" + computeSignature(base)
}

private fun computeSignature(payloadWithoutSig: String): String {
    val signature = PayloadSigner.sign(payloadWithoutSig)
    // 签名为空时返回5个0
    return if (signature.isEmpty()) "00000" else signature
}

/**
 * 判断订单是否包含支付方式代码为 -600/-700/-701 的支付。
 */
private fun Ticket.hasSpecialPayment(): Boolean {
    val payments = sdkTicketpayments
    if (payments.isNullOrEmpty()) {
        return false
    }
    for (payment in payments) {
        if (payment.isSpecialPayMethod()) {
            return true
        }
    }
    return false
}

/**
 * 商品二维码内容
 */
fun buildProductQrCode(product: Product): String {
    return buildSignedPayload(product)
}

/**
 * 判断字段值中是否包含特价二维码占位符。
 */
fun containsSpecialQrField(fieldValues: Iterable<String>): Boolean {
    // A field counts only when, once trimmed, it equals the QR tag exactly; a field with other
    // text around the tag does not match.
    for (value in fieldValues) {
        if (value.trim() == "#{特价二维码}") {
            return true
        }
    }
    return false
}

/**
 * A null payMethodCode matches none of the three codes.
 */
private fun SdkTicketPayment.isSpecialPayMethod(): Boolean {
    return payMethodCode == -600 || payMethodCode == -700 || payMethodCode == -701
}

/**
 * 需要扣除已付金额时，返回扣除后的应收金额，最小为0。
 */
fun getShouldReceiveMoney(discountAmount: BigDecimal, paidAmount: BigDecimal, subtractPaidAmount: Boolean): BigDecimal {
    // Discount 100 with 30 paid gives 70 and 20 with 30 paid gives 0; with subtractPaidAmount
    // false or nothing paid the discount amount is returned unchanged.
    var shouldReceiveMoney = discountAmount
    if (subtractPaidAmount && paidAmount.signum() > 0) {
        shouldReceiveMoney = shouldReceiveMoney.subtract(paidAmount)
        if (shouldReceiveMoney.signum() < 0) {
            shouldReceiveMoney = BigDecimal.ZERO
        }
    }
    return shouldReceiveMoney
}

/**
 * 退货单，或未退货的反结账单
 */
private fun Ticket.isRefundOrReversed(): Boolean {
    // && binds tighter than ||: a refund of type 1, or a reversed ticket with refund 0; a reversed
    // ticket with another refund value is neither.
    return sdkTicket.refund == 1 || sdkTicket.reversed == 1 && sdkTicket.refund == 0
}

/**
 * 移除模板中的目标占位符。
 */
private fun BasePrintJob.removeTargetString(printStr: String, targetStr: String): String? {
    // Removes a tag in three steps: the check marker resolves to -check<> since the replacement is
    // empty, the tag is stripped with its newline outside advanced mode, and any remaining
    // occurrence is removed. A null from the first two steps keeps the previous text.
    var processed = replaceCheckMark(printStr, targetStr, "") ?: printStr
    processed = stripBlockUnlessAdvanced(processed, targetStr) ?: processed
    return processed.replace(targetStr, "")
}

/**
 * 检测条码项的各字段中是否含特价二维码占位符。
 */
private fun hasSpecialQrInJson(item: JSONObject): Boolean {
    // org.json's optString gives "" for a missing key, so absent fields never match the tag.
    val candidates = ArrayList<String>(9)
    candidates.add(item.optString("Text"))
    candidates.add(item.optString("Key"))
    candidates.add(item.optString("ShowText"))
    candidates.add(item.optString("ParamValue"))
    candidates.add(item.optString("Value"))
    candidates.add(item.optString("Data"))
    candidates.add(item.optString("Content"))
    candidates.add(item.optString("CodeData"))
    candidates.add(item.optString("QrContent"))
    return containsSpecialQrField(candidates)
}

/**
 * 替换门店信息
 */
fun fillStoreInfo(printStr: String): String {
    // Store name and phone print empty without a user; the print dates and times come from
    // DateUtils2, and the account name and user id (under two spellings) from the logged-in
    // account.
    val sdkUser = RamStatic.sdkUser
    val storeName = if (sdkUser == null) "" else sdkUser.company
    val storeTel = if (sdkUser != null) sdkUser.tel else ""

    var str = printStr
    str = str.replace("#{店名}", storeName)
    str = str.replace("#{联系电话}", storeTel)
    str = str.replace("#{打印日期无时间}", DateUtils2.getTodayDateByRegion())
    str = str.replace("#{打印日期}", DateUtils2.getNowDateTimeByRegion())
    str = str.replace("#{打印时间}", DateUtils2.getNowDateTime())
    str = str.replace("#{当前日期}", DateUtils2.getTodayDate())
    str = str.replace("#{用户信息}", RamStatic.valririoAccount.account)

    val userId = RamStatic.valririoAccount.userId.toString()
    str = str.replace("#{UserId}", userId)
    str = str.replace("#{userid}", userId)

    return str
}

/**
 * Copies only the listed fields into new CustomerCoupon objects; every other field keeps its
 * default value in the copy.
 */
private fun copyCustomerCoupons(customerCoupons: List<CustomerCoupon>): ArrayList<CustomerCoupon> {
    val copiedList = ArrayList<CustomerCoupon>(customerCoupons.size)

    customerCoupons.forEach { coupon ->
        val copy = CustomerCoupon()
        copy.code = coupon.code
        copy.promotionCouponUid = coupon.promotionCouponUid
        copy.createdDateTime = coupon.createdDateTime
        copy.startDate = coupon.startDate
        copy.expiredDate = coupon.expiredDate
        copy.isValid = coupon.isValid
        copy.type = coupon.type
        copy.sourceType = coupon.sourceType
        copy.originalCouponNo = coupon.originalCouponNo
        copy.from = coupon.from
        copiedList.add(copy)
    }

    return copiedList
}

/**
 * The day number is fetched only when the tag is present, because getDayNo may insert a new row.
 */
fun replaceOrderNo(ticket: Ticket, printStr: String): String {
    return if (printStr.contains("#{订单序号}")) {
        printStr.replace("#{订单序号}", obtainDayNo(ticket))
    } else {
        printStr
    }
}

/**
 * Each used coupon removes at most one remaining coupon with the same uid and code; remaining
 * coupons with no used match stay in the list.
 */
private fun removeUsedCoupons(
    remainCoupons: MutableList<CustomerPromotionCoupon>,
    usedCoupons: List<CustomerPromotionCoupon>?
) {
    if (usedCoupons.isNullOrEmpty()) {
        return
    }
    for (coupon in usedCoupons) {
        val index = remainCoupons.indexOfFirst {
            it.promotionCouponUid == coupon.promotionCouponUid && it.code == coupon.code
        }
        if (index >= 0) {
            remainCoupons.removeAt(index)
        }
    }
}

/**
 * Round discounts and, with feature 6, payment-rule discounts are left out. When orderSource
 * contains the platform name, the tag is stripped before building. Without details and without a
 * non-zero rounding the tag is stripped and nothing else is built.
 */
fun BasePrintJob.fillDiscountDetails(printStr: String?, ticket: Ticket): String {
    val isMeituanWaiMai = ticket.orderSource?.contains("美团") == true
    val ticketDiscountDetails = ticket.sdkTicket.discountDetails?.filterNot {
        it.activityType == ActivityType.ROUND_DISCOUNT.type ||
                (FeatureSwitch.isEnabled(6) && DiscountAllocator.isPaymentRuleDiscount(it, ticket.sdkTicketpayments))
    }
    val rounding = ticket.sdkTicket.rounding
    val hasRounding = rounding != null && NumUtil.normalize(rounding).compareTo(BigDecimal.ZERO) != 0
    var result = if (isMeituanWaiMai) {
        stripBlockUnlessAdvanced(printStr, "#{订单优惠}")
    } else {
        printStr
    }
    if (ticketDiscountDetails.isNullOrEmpty() && !hasRounding) {
        return stripBlockUnlessAdvanced(result, "#{订单优惠}")!!
    }
    val builder = StringBuilder(256)
    var discountPrefix: String?
    if (isAdvancedMode) {
        // In advanced mode the line starting with the [?#{订单优惠}?] marker may carry -prefix<title>;
        // the whole matched line is kept as discountPrefix and the title replaces the default
        // header. The -prefix<title> part is removed from both the template and discountPrefix, so
        // the later replace still finds the line.
        val regex = Regex(
            "^\\[\\?#\\{订单优惠\\}\\?\\].*?-prefix<(.*?)>(?=\\r?\\n|$)",
            setOf(RegexOption.MULTILINE)
        )
        val matchResult = regex.find(result!!)
        discountPrefix = matchResult?.groupValues?.getOrNull(0)
        val customName = matchResult?.groupValues?.getOrNull(1)
        if (customName.isNullOrEmpty()) {
            builder.append("* ${getResourceString(R.string.bill_discount_info)}:\n")
        } else {
            builder.append("$customName\n")
            result = result.replace("-prefix<$customName>", "")
            discountPrefix = discountPrefix?.replace("-prefix<$customName>", "")
        }
        builder.append(printUtil.tableDefinition(2).replace(printer.newlineText, "\n"))
    } else {
        discountPrefix = ""
        builder.append("* ${getResourceString(R.string.bill_discount_info)}:\n")
    }

    val usedCoupons = mutableListOf<String>()
    ticketDiscountDetails?.forEach { detail ->
        var itemName = DiscountNameFormatter.format(
            printUtil.localizeLabel(detail.activityName),
            detail.activityType,
            ticket.sdkTicket.discount
        )
        var itemAmount = detail.discountTotalAmount
        // A detail applied several times prints " xN". A single detail paid with several coupon
        // codes prints the code count and the summed amount of all details with that name, e.g.
        // two details of 5 with two codes print "x2" and -10; the name is remembered so the second
        // detail is skipped.
        if (detail.discountTimes > 1) {
            itemName += " x" + detail.discountTimes
        } else {
            if (usedCoupons.contains(detail.activityName)) {
                return@forEach
            }
            val consumeCoupons = ticket.sdkTicketpayments?.find {
                it.isCoupon && it.name == detail.activityName
            }
            val consumeCouponTimes = consumeCoupons?.consumeCoupons?.sumOf { it.couponCodes.size } ?: 1
            if (consumeCouponTimes > 1) {
                itemName += " x" + consumeCouponTimes
                itemAmount = ticketDiscountDetails.orEmpty().filter {
                    it.activityName == detail.activityName
                }.fold(BigDecimal.valueOf(0)) { acc, dto ->
                    acc.add(dto.discountTotalAmount)
                }
                usedCoupons.add(detail.activityName)
            }
        }
        // Amounts print with a minus sign and two decimals rounded half up; the rounding line
        // below prints its own sign.
        val amountStr = "-${CurrencyConfig.symbol}${NumUtil.dcm2AmountString(itemAmount.setScale(2, RoundingMode.HALF_UP))}"

        if (isAdvancedMode) {
            // The first 11 characters are the "[?#{订单优惠}?]" marker; the rest carries the font type
            val prefixStr = if (discountPrefix != null && discountPrefix.length > 11) PrintTagPatterns.fontTypeCleanupRegex().replace(discountPrefix.substring(11), "") else ""
            builder.append(printUtil.formatTwoColumnCommandWithSeparator(itemName, amountStr, prefixStr).replace(printer.newlineText, "\n"))
        } else {
            for (line in printUtil.formatTwoColumns(itemName, amountStr)) {
                builder.append(line)
            }
        }
    }
    if (hasRounding) {
        val roundingName = getResourceString(R.string.rounding)
        val amountStr = "${CurrencyConfig.symbol}${NumUtil.dcm2AmountString(rounding)}"

        if (isAdvancedMode) {
            val prefixStr = if (discountPrefix != null && discountPrefix.length > 11) PrintTagPatterns.fontTypeCleanupRegex().replace(discountPrefix.substring(11), "") else ""
            builder.append(printUtil.formatTwoColumnCommandWithSeparator(roundingName, amountStr, prefixStr).replace(printer.newlineText, "\n"))
        } else {
            for (line in printUtil.formatTwoColumns(roundingName, amountStr)) {
                builder.append(line)
            }
        }
    }
    if (isAdvancedMode) {
        builder.append("#table:end\n")
    }

    // Cuts the section at its last line break: the newline after #table:end in advanced mode,
    // otherwise the last printer newline marker, dropping anything after it.
    val builderStr = builder.substring(0, builder.lastIndexOf(if (isAdvancedMode) "\n" else printer.newlineText))
    result = replaceCheckMark(result, "#{订单优惠}", builderStr)
    // In advanced mode the whole prefix line, or the bare marker when none matched, becomes the
    // section; otherwise only the tag is replaced.
    result = if (isAdvancedMode) result!!.replace(
        discountPrefix ?: "[?#{订单优惠}?]",
        builderStr
    ) else result!!.replace("#{订单优惠}", builderStr)
    return result
}

/**
 * The block runs from the start marker line to the next #{:end} line, and the end index adds 8,
 * the length of "#{:end}\n", so the end marker is included. With a usage log, a non-reversed
 * ticket and non-empty content, the block's tags are filled from the first log entry and the
 * markers removed; otherwise the whole block, markers included, is cut out.
 */
fun replaceStoredValueDetail(ticket: Ticket, printStr: String): String {
    var result = printStr
    val keyStart = "#{:start}-check<储值卡支付明细>"
    val startIndex = result.indexOf("$keyStart\n")
    if (startIndex > -1) {
        val endIndex = result.indexOf("#{:end}\n", startIndex) + 8
        val strWithTag = result.substring(startIndex, endIndex)
        val blockContent = BlockParser.extractContent(strWithTag)
        val customerBalanceUsedLog: Array<CustomerBalanceUsedLog>? =
            (if (ticket.customerBalanceUsedLog != null) JsonUtil.getGson()
                .fromJson(
                    ticket.customerBalanceUsedLog,
                    Array<CustomerBalanceUsedLog>::class.java
                ) else null)
        val sdkTicket = ticket.sdkTicket
        if (StringUtil.isNotEmpty(ticket.customerBalanceUsedLog) && sdkTicket != null
            && sdkTicket.reversed != 1
            && !blockContent.isNullOrEmpty() && customerBalanceUsedLog != null
            && customerBalanceUsedLog.isNotEmpty() && customerBalanceUsedLog[0] != null
        ) {
            val builder = StringBuilder(768)
            val log = customerBalanceUsedLog[0]
            // Before-payment values add used and remaining amounts, and principal is total minus
            // gift money. Used 30 (gift 10) with 70 left (gift 20) gives a balance before of 100,
            // gift 30, principal 70, this payment's principal 20 and remaining principal 50.
            val replaceAll =
                blockContent.replace(
                    "#{支付前卡余额}",
                    log.usedMoney.add(log.afterUsedMoney).toString()
                )
                    .replace(
                        "#{支付前本金}",
                        log.usedMoney.add(log.afterUsedMoney)
                            .subtract(log.usedGiftMoney.add(log.afterUsedGiftMoney)).toString()
                    )
                    .replace(
                        "#{支付前赠金}",
                        log.usedGiftMoney.add(log.afterUsedGiftMoney).toString()
                    )
                    .replace(
                        "#{本次支付卡余额}",
                        log.usedMoney.toString()
                    )
                    .replace("#{本次支付本金}", log.usedMoney.subtract(log.usedGiftMoney).toString())
                    .replace("#{本次支付赠金}", log.usedGiftMoney.toString())
                    .replace("#{支付后卡余额}", log.afterUsedMoney.toString())
                    .replace(
                        "#{支付后本金}",
                        log.afterUsedMoney.subtract(log.afterUsedGiftMoney).toString()
                    )
                    .replace("#{支付后赠金}", log.afterUsedGiftMoney.toString())

            builder.append(replaceAll)
            result = result.replaceRange(
                startIndex,
                endIndex,
                strWithTag.replace(blockContent, builder.toString())
                    .replace("$keyStart\n", "")
                    .replace("#{:end}\n", "")
            )
        } else {
            result = result.replaceRange(startIndex, endIndex, "")
        }
    }
    return result
}

/**
 * Clamps to 0..99999 and pads to five ASCII digits: 42 gives "00042", 123456 gives "99999", -5
 * gives "00000".
 */
private fun formatZeroPadded5(value: Long): String {
    val padded = value.coerceIn(0L, 99999L)
    return String.format(Locale.US, "%05d", padded)
}

/**
 * Resolves the check marker, then in advanced mode the tag wrapped in its font-type block, then
 * any bare tag, all with the same text.
 */
private fun BasePrintJob.replaceTargetText(
    printStr: String,
    targetStr: String,
    replaceStr: String
): String {
    var result = replaceCheckMark(printStr, targetStr, replaceStr) ?: printStr
    if (isAdvancedMode) {
        val advancedTag = PrintLayout.findBlockType(result, targetStr)
        result = result.replace(PrintLayout.wrapBlock(advancedTag, targetStr), replaceStr)
    }
    result = result.replace(targetStr, replaceStr)
    return result
}

// a product without a wholesale or member price (null) fills its placeholder with zero
private fun BasePrintJob.replaceAmountPlaceholder(
    printStr: String,
    placeholderKey: String,
    price: BigDecimal?
): String {
    val amount = price ?: BigDecimal.ZERO
    // The plain amount text is the fallback; formatItemPrice replaces it only for label printers
    // whose template item is found.
    val fallback = NumUtil.formatPrice(NumUtil.dcm2AmountString(amount))
    return formatItemPrice(this, printStr, placeholderKey, amount, fallback)
}

/**
 * 判断客户信息是否尚未结算。
 */
fun isCustomerInfoNotSettled(customerInfoAlreadySettled: Boolean): Boolean {
    return !customerInfoAlreadySettled
}

/**
 * 标签打印时按打印项设置格式化金额，否则返回默认文本。
 */
private fun formatItemPrice(printJob: BasePrintJob?, printStr: String, printItemName: String, price: BigDecimal, defaultStr: String): String {
    // Only label printers with a valid tag template use the item's own decimal setting; a missing
    // item or any other job returns defaultStr.
    return if (printJob is AbstractLabelPrinter && ReceiptTagHelper.isValidTagJson(printStr)) {
        val element = ReceiptTagHelper.findItemInText(printJob, printStr, printItemName)
            ?: return defaultStr
        val priceStr = ReceiptTagHelper.formatPrice(price, element.isDecimalFormat)
        MoneyUtil.formatDisplayPrice(priceStr)
    } else {
        defaultStr
    }
}

/**
 * 处理挂账模板字段。
 */
private fun fillHangDebtText(ticket: Ticket, printStr: String): String {
    // The account name prints when the resolved ticket or the ticket itself has a special payment;
    // the amount prints only for non-refund tickets with such a payment, floored at zero. Refunds
    // resolve to the original sale when it is found.
    val isRefund = isRefundedTicket(ticket)
    val target = resolveTicket(ticket, isRefund)
    val hasSpec = hasSpecialPayment(target) || hasSpecialPayment(ticket)
    val debtAmount = calcDebtPayAmount(target)

    var result = printStr.replace("#{挂账账户名}", if (hasSpec) getCustomerName(target) else "")
    result = result.replace("#{已挂账金额}", if (isRefund || !hasSpec) "" else MoneyUtil.formatAmount(debtAmount.coerceAtLeast(BigDecimal.ZERO)))
    return result
}

/**
 * 判断打印任务是否属于挂单付款小票。
 */
private fun isPayInfoJob(printJob: BasePrintJob): Boolean {
    return printJob is PreOrderPrintObject || printJob is SubPrintJob
}

/**
 * 判断是否为中餐挂单的付款信息打印任务。
 */
fun isChineseHangPayPrint(isEvvoVel: Boolean, isHangReceipt: Boolean, isHangPayInfoPrintJob: Boolean): Boolean {
    return isEvvoVel && isHangReceipt && isHangPayInfoPrintJob
}

/**
 * 非高级打印模式下删除指定占位块，高级模式仅移除占位标记。
 */
fun BasePrintJob.stripBlockUnlessAdvanced(originalStr: String?, targetStr: String): String? {
    // Outside advanced mode the tag is removed together with a newline right after it, so a tag
    // alone on its line removes the whole line: "A\n#{积分}\nB" becomes "A\nB"; other occurrences
    // lose only the tag. Advanced mode removes only the tag.
    if (originalStr == null) {
        return null
    }

    if (!isAdvancedMode) {
        val pattern = """
                $targetStr
                
                """.trimIndent()
        return originalStr.replace(pattern, "").replace(targetStr, "")
    }

    return originalStr.replace(targetStr, "")
}

/**
 * 高级打印模式下把校验标记替换为是否通过的结果。
 */
fun BasePrintJob.replaceCheckMark(originalStr: String?, targetStr: String, replaceStr: String): String? {
    // -check<#{订单优惠}> becomes -check<PASSED> when the replacement has visible text and -check<>
    // otherwise; outside advanced mode the text is returned unchanged.
    if (originalStr == null) {
        return null
    }

    if (!isAdvancedMode) {
        return originalStr
    }

    val checkStr = if (replaceStr.isNotBlank()) "-check<PASSED>" else "-check<>"
    return originalStr.replace("-check<$targetStr>", checkStr)
}

/**
 * 用替换文本替换占位符；非高级模式下先替换整块占位内容。
 */
fun BasePrintJob.replaceBlock(originalStr: String?, targetStr: String, replaceStr: String?): String? {
    // Like stripBlockUnlessAdvanced but inserting text: outside advanced mode "tag\n" is replaced
    // first, so the replacement takes the tag's line break. A null replaceStr throws at the !!
    // check.
    if (originalStr == null) {
        return null
    }

    var result: String = originalStr
    if (!isAdvancedMode) {
        val pattern = """
                $targetStr
                
                """.trimIndent()
        result = result.replace(pattern, replaceStr!!)
    }

    return result.replace(targetStr, replaceStr!!)
}

/**
 * 填充商品制作暗码占位符。
 */
fun fillCipherCode(printStr: String, sdkProduct: SdkProduct, tags: List<SdkProductAttribute>?): String {
    // Returns only the cipher text, not the filled template; null tags or a template without the
    // tag give "".
    if (tags == null) {
        return ""
    }

    return if (printStr.contains("#{制作暗码}")) {
        getProductCipherNames(sdkProduct, tags)
    } else {
        ""
    }
}

/**
 * 替换溯源二维码占位符。
 */
fun fillTraceQrCode(printStr: String, traceSourceUrl: String): String {
    return printStr
        .replace("#{溯源二维码}", traceSourceUrl)
        .replace("#{溯源码二维码}", traceSourceUrl)
}

/**
 * 按用户和商品条码生成溯源地址并填入溯源二维码占位符。
 */
fun fillTraceSourceQrCode(printStr: String, sdkProduct: SdkProduct): String {
    // The trace URL template gets the login user id and the product barcode, each empty when
    // missing, and the result fills both trace QR tags.
    if (!printStr.contains("#{溯源二维码}") && !printStr.contains("#{溯源码二维码}")) {
        return printStr
    }

    val userId = AppSettings.loginAccount?.userId?.toString() ?: ""
    val traceSourceUrl = ApiConfig.URL_TRACE_TO_SOURCE
        .replace("#{userId}", userId)
        .replace("#{barcode}", sdkProduct.barcode ?: "")
    return fillTraceQrCode(printStr, traceSourceUrl)
}

/**
 * 按模板类型和纸宽查找客户端打印模板，返回模板 JSON。
 */
fun BasePrintJob.getClientPrintTemplateJson(
    templateType: Int,
    initClientPrintTemplateMetaData: ((String) -> Unit)? = null
): String? {
    // 32 列为 0，64 列为 2，其余为 1
    val templateSize = when (maxLineLen) {
        32 -> 0
        64 -> 2
        else -> 1
    }
    // The first template matching both type and size wins; its metadata goes to the callback
    // before initClientPrintTemplateOtherData runs. A 48-column printer looks for size 1, and null
    // is returned when nothing matches.
    if (ListUtils.isNotEmpty(AppSettings.printTemplates)) {
        for (printTemplate in AppSettings.printTemplates) {
            if (printTemplate.templateType == templateType && printTemplate.templateSize == templateSize) {
                val jsonData = printTemplate.jsonData
                initClientPrintTemplateMetaData?.invoke(printTemplate.metaData)
                initClientPrintTemplateOtherData(printTemplate)
                return jsonData
            }
        }
    }
    return null
}

/**
 * 取小票的当日流水号；没有记录时生成新的流水号并保存。
 */
fun getDayNo(ticket: Ticket): String {
    // A hang order's existing record is used first, then a record found by ticket uid, web order
    // number and hang receipt uid; otherwise the next sequence number is saved, so the next print
    // of the same ticket finds and reuses it.
    val hangOrderTempUids = ticket.hangOrderTempUids
    if (!hangOrderTempUids.isNullOrEmpty()) {
        val list = PrintDayNoDao.instance.queryByHangOrderTempUids(hangOrderTempUids)
        if (list.isNotEmpty()) {
            return list[0].dayNo.toString()
        }
    }

    val printDayNo = PrintDayNo()
    val sdkTicket = ticket.sdkTicket
    if (sdkTicket != null) {
        printDayNo.ticketUid = sdkTicket.uid
        printDayNo.webOrderNo = sdkTicket.webOrderNo
    }
    printDayNo.hangReceiptUid = ticket.sellTicketUid
    val dao = PrintDayNoDao.instance
    val list = dao.queryDayNo(printDayNo)
    return if (list.isNotEmpty()) {
        list[0].dayNo.toString()
    } else {
        val dayNo = CategorySorter.nextPrintSequence().toString()
        printDayNo.dayNo = dayNo
        dao.insert(printDayNo)
        dayNo.toString()
    }
}

/**
 * 商品金额换算为分，非正时为 0。
 */
private fun priceInCents(product: Product, isWeighting: Boolean): String {
    // Without a positive modified total the sell price is used, times the quantity for weighted
    // products: 12.345 at 0.5 gives 6.1725, then 617.25 cents rounded half up to 617. Zero or
    // negative prints "0".
    var total = product.modifiedTotalAmount
    if (total == null || total.compareTo(BigDecimal.ZERO) <= 0) {
        total = product.sdkProduct.sellPrice ?: BigDecimal.ZERO
        if (isWeighting) {
            total = total.multiply(product.qty ?: BigDecimal.ZERO)
        }
    }
    // 转换为分并四舍五入
    val cents = total.multiply(BigDecimal(100)).setScale(0, RoundingMode.HALF_UP)
    return if (cents.compareTo(BigDecimal.ZERO) <= 0) "0" else cents.toPlainString()
}

/**
 * 商品数量取整后格式化。
 */
private fun formatQuantity(product: Product): String {
    // Rounded half up, clamped at zero and padded: 2.5 gives "00003".
    val qty = (product.qty ?: BigDecimal.ZERO)
        .setScale(0, RoundingMode.HALF_UP)
        .toLong()
        .coerceAtLeast(0)
    return formatZeroPadded5(qty)
}

/**
 * 计算商品单价：有促销折扣时按折扣价，否则按改价总额除以数量。
 */
private fun calcUnitPrice(product: Product, qty: BigDecimal?): BigDecimal? {
    // Null when the line has no positive modified total or no sell price. A positive promotion
    // discount works on a scale of ten: 20 × 8.5 / 10 = 17.00. Otherwise the modified total is
    // divided by the quantity, 25 / 2 = 12.50, and a missing or non-positive quantity divides by
    // one.
    val lineTotal = product.modifiedTotalAmount
    if (lineTotal == null || lineTotal.compareTo(BigDecimal.ZERO) <= 0) {
        return null
    }

    val sellPrice = product.sdkProduct.sellPrice ?: return null
    val promotionDiscount = product.promotionDiscount
    val unitPrice = if (promotionDiscount != null && promotionDiscount.compareTo(BigDecimal.ZERO) > 0) {
        sellPrice.multiply(promotionDiscount).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP)
    } else {
        val divisor = if (qty == null || qty.compareTo(BigDecimal.ZERO) <= 0) {
            BigDecimal.ONE
        } else {
            qty
        }
        lineTotal.divide(divisor, 2, RoundingMode.HALF_UP)
    }
    return unitPrice
}

/**
 * 找出欠款支付项，优先带挂账名称，其次正金额，再次已用额度。
 */
private fun findDebtPayment(ticket: Ticket): SdkTicketPayment? {
    // Searches only the special-code payments; when none has a name, a positive amount or a used
    // amount, the first special payment is returned, and null only when there is none.
    val payments = validPayments(ticket)
    if (payments.isEmpty()) {
        return null
    }
    return payments.firstOrNull { !it.paymentContent?.creditPaymentContent?.creditConsumerName.isNullOrEmpty() }
        ?: payments.firstOrNull { (it.amount ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) > 0 }
        ?: payments.firstOrNull { (it.paymentContent?.creditPaymentContent?.usedAmount ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) > 0 }
        ?: payments.first()
}

/**
 * 计算挂账已用金额加本次挂账金额。
 */
private fun calcDebtPayAmount(ticket: Ticket): BigDecimal {
    // A found payment with a positive amount gives its credit used amount plus that amount, e.g.
    // 200 + 50 = 250. Otherwise the special payments' sum is added to the arrears; without a
    // positive sum only positive arrears count, else zero.
    val pay = findDebtPayment(ticket)
    if (pay != null) {
        val amount = pay.amount ?: BigDecimal.ZERO
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            val usedAmount = pay.paymentContent?.creditPaymentContent?.usedAmount ?: BigDecimal.ZERO
            return usedAmount.add(amount)
        }
    }

    val debtSum = sumDebtAmount(ticket)
    val arrears = getArrearsAmount(ticket)
    return if (debtSum.compareTo(BigDecimal.ZERO) <= 0) {
        if (arrears.compareTo(BigDecimal.ZERO) > 0) arrears else BigDecimal.ZERO
    } else {
        arrears.add(debtSum)
    }
}

/**
 * 按支付项求挂账部分金额。
 */
private fun sumDebtAmount(ticket: Ticket): BigDecimal {
    // Sums the amounts of special-code payments only, counting a null amount as zero.
    val payments = ticket.sdkTicketpayments
    if (payments.isNullOrEmpty()) {
        return BigDecimal.ZERO
    }
    return payments.fold(BigDecimal.ZERO) { acc, p ->
        if (isSpecialPayMethod(p)) acc.add(p.amount ?: BigDecimal.ZERO) else acc
    }
}

/**
 * Reads the nested credit payment content; a missing level at any depth gives null.
 */
private object CreditUsedAmountMapper : (SdkTicketPayment) -> BigDecimal? {
    override fun invoke(payment: SdkTicketPayment): BigDecimal? =
        payment.paymentContent?.creditPaymentContent?.usedAmount
}

private object CreditConsumerNameMapper : (SdkTicketPayment) -> String? {
    override fun invoke(payment: SdkTicketPayment): String? =
        payment.paymentContent?.creditPaymentContent?.creditConsumerName
}

/**
 * Queries by uid and keeps only a row whose uid matches, the first when several do.
 */
private object SelfTakeLocationFinder : (Long) -> SyncSelfTakeLocation? {
    override fun invoke(uid: Long): SyncSelfTakeLocation? = findByUid(uid)

    fun findByUid(uid: Long): SyncSelfTakeLocation? =
        SelfTakeLocationDao.instance.query("uid=?", arrayOf(uid.toString())).firstOrNull { it.uid == uid }
}

// The slices call some shared helpers in another form than the one written (a plain call for an
// extension, or another name); these forward to the written helper.

@JvmName("isSpecialPayMethodOf")
private fun isSpecialPayMethod(payment: SdkTicketPayment): Boolean = payment.isSpecialPayMethod()

@JvmName("hasSpecialPaymentOf")
private fun hasSpecialPayment(ticket: Ticket): Boolean = ticket.hasSpecialPayment()

/** The sale a refund ticket was made from (null when the ticket is no refund). */
private fun findOriginalTicket(ticket: Ticket): Ticket? = ticket.findSellTicket()

private fun isRefundedTicket(ticket: Ticket): Boolean = ticket.isRefundOrReversed()

@JvmName("resolveMarkNoFor")
private fun resolveMarkNo(printJob: PrintContext, markNO: String, ticketSn: String?): String =
    printJob.resolveMarkNo(markNO, ticketSn)

@JvmName("isPayInfoJobThis")
private fun PrintContext.isPayInfoJob(): Boolean = isPayInfoJob(this)

/** A missing amount has nothing to format: the default text stays. */
@JvmName("formatItemPriceOrDefault")
private fun PrintContext.formatItemPrice(printStr: String, printItemName: String, price: BigDecimal?, defaultStr: String): String =
    if (price == null) defaultStr else formatItemPrice(this, printStr, printItemName, price, defaultStr)

private fun PrintContext.formatUnit(product: SdkProduct?): String = getProductUnitName(product)

private fun subtractPaidFromDiscount(discountAmount: BigDecimal, paidAmount: BigDecimal, subtractPaidAmount: Boolean): BigDecimal =
    getShouldReceiveMoney(discountAmount, paidAmount, subtractPaidAmount)

private fun obtainDayNo(ticket: Ticket): String = getDayNo(ticket)

/**
 * getCustomerName and getArrearsAmount read these through the mapper objects above.
 */
private val SdkTicketPayment.creditConsumerName: String?
    get() = CreditConsumerNameMapper(this)

private val SdkTicketPayment.creditUsedAmount: BigDecimal?
    get() = CreditUsedAmountMapper(this)

/**
 * A label template made ready for one item: its #{field+N}/#{field-N} date offsets expanded and
 * the store fields (store name, phone, print dates, user) filled, as the price label does before
 * its item fields.
 */
fun prepareLabelTemplate(template: String): String {
    return fillStoreInfo(LabelTemplate.expandPlaceholders(template))
}
