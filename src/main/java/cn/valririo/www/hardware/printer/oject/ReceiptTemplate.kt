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

object ReceiptTemplate {

    private fun validPayments(ticket: Ticket): List<SdkTicketPayment> {
        val allPayments = ticket.sdkTicketpayments ?: return emptyList()
        // Keeps only payments that pass isSpecialPayMethod; a ticket with no payment list gives an
        // empty list.
        return allPayments.filter { isSpecialPayMethod(it) }
    }

    private fun getQtyText(product: Product): String {
        // A missing quantity counts as zero, and a blank unit name falls back to the product's
        // base unit.
        val qty = product.qty ?: BigDecimal.ZERO
        val unitName = if (StringUtil.isBlank(product.productUnitName)) {
            product.sdkProduct.baseUnitName
        } else {
            product.productUnitName
        }
        val weightInG = ScaleWeightUtil.convertBetweenUnits(unitName, "g", qty)
        // Weight is rounded half-up to whole grams, e.g. 1234.5 g becomes 1235.
        return weightInG.setScale(0, RoundingMode.HALF_UP).toLong().let { formatZeroPadded5(it) }
    }

    // First non-empty name from the payments, then the current debt subject, then the ticket's customer
    private fun getCustomerName(ticket: Ticket): String {
        validPayments(ticket).asSequence().map { it.creditConsumerName }
            .firstOrNull { !it.isNullOrEmpty() }
            ?.let { return it }

        RamStatic.sdkUserState?.state?.personDebtSubject?.name?.let {
            if (it.isNotEmpty()) return it
        }

        return ticket.sdkTicket?.sdkCustomer?.name ?: ""
    }

    fun resolveDaySeq(ticket: Ticket): String? {
        ticket.daySeq?.let {
            if (it.isNotEmpty()) return it
        }

        val webOrderNo = ticket.sdkTicket?.webOrderNo
        if (webOrderNo.isNullOrEmpty()) return null

        // Only a non-empty value is cached on the ticket, so later calls skip this lookup; an
        // empty result is still returned as is.
        val daySeq = TakeoutOrderDao.getInstance().findDeliveryInfoByOrderNo(webOrderNo).daySeq
        if (!daySeq.isNullOrEmpty()) {
            ticket.daySeq = daySeq
        }
        return daySeq
    }

    // First positive amount from the payments, then the current debt subject, then the ticket's customer
    private fun getArrearsAmount(ticket: Ticket): BigDecimal {
        // Zero and negative amounts are skipped at every step, so the result is zero when no
        // source holds a positive arrear.
        validPayments(ticket).asSequence().map { it.creditUsedAmount }
            .firstOrNull { it != null && it > BigDecimal.ZERO }
            ?.let { return it }

        RamStatic.sdkUserState?.state?.personDebtSubject?.amountInArrear?.let {
            if (it > BigDecimal.ZERO) return it
        }

        ticket.sdkTicket?.sdkCustomer?.amountInArrear?.let {
            if (it > BigDecimal.ZERO) return it
        }

        return BigDecimal.ZERO
    }

    fun getOrderSource(ticket: Ticket): String {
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

        // The log is written only when the stored order resolves to a different platform than the
        // ticket's own source.
        if (resolvedSource != localSourceText) {
            AppLogger.log(
                "打印外卖平台重新解析：原平台=$localSourceText，订单来源=${productOrder.subOrderSource}，" +
                        "平台类型=${productOrder.platType}，业务类型=${productOrder.businessType}，解析结果=$resolvedSource"
            )
        }

        return TakeOutOrderHelper.getOrderSourceDisplayName(resolvedSource)
    }

    fun getAbroadInvoiceUrl(ticket: Ticket): String {
        val sdkTicket = ticket.sdkTicket
        return ApiConfig.baseUrl + "invoice/Home/abroad?account=" + RamStatic.valririoAccount.account + "&ticketSn=" + sdkTicket.sn
    }

    fun replaceMemberPrice(printJob: PrintContext?, sdkCustomer: SdkCustomer?, sdkProduct: SdkProduct?, printStr: String): String {
        var resultStr = printStr

        // The price is looked up only when the placeholder is present, and every occurrence gets
        // the same text.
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

    private fun getBarcodeText(product: Product, isWeighting: Boolean): String {
        val sdkBarcode = product.sdkProduct.barcode?.trim() ?: ""
        val showBarcode = product.showBarcode?.trim() ?: ""
        // The product's own barcode wins over the shown one. When both are empty, "00000" is used.
        val barcode = if (sdkBarcode.isNotEmpty()) sdkBarcode else showBarcode

        var result = if (barcode.isEmpty()) "00000" else barcode
        result = result.replace("|", "").replace(" ", "")
        return result
    }

    /**
     * Order of precedence: the original ticket when the caller asks for it and one exists; then
     * this ticket if it has a special payment with a non-empty customer name; then the original
     * ticket if it has a special payment; otherwise this ticket.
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

    fun getTableNo(printJob: PrintContext, templateMetaData: ClientPrintTemplateMetaData?, tables: List<SdkRestaurantTable>?, markNo: String?, sn: String?, daySeq: String?): String {
        val safeMarkNo = markNo ?: ""

        // With table numbers turned off, the day sequence takes precedence over the mark number.
        if (templateMetaData != null && templateMetaData.globalSettings != null && templateMetaData.globalSettings.isNotPrintTableNo) {
            return daySeq ?: resolveMarkNo(printJob, safeMarkNo, sn)
        }

        return if (ListUtils.isNotEmpty(tables)) {
            RestaurantTableHelper.findTableNo(tables, safeMarkNo)
        } else {
            resolveMarkNo(printJob, safeMarkNo, sn)
        }
    }

}
