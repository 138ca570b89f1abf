package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import android.text.TextUtils
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.TicketDiscountDetailDto
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.SdkCustomer
import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic
import app.db.PromotionRuleDao
import app.printer.PrintLayout
import app.promotion.ListUtil
import selling.SellingManager
import java.math.BigDecimal
import java.math.RoundingMode

object ReceiptTemplate {

    // ─────────────────────────────────────────────────────────────────────────
    // 优惠券使用明细
    // ─────────────────────────────────────────────────────────────────────────

    @JvmStatic
    fun PrintContext.fillCouponUsage(printStr: String?, ticket: Ticket): String? {
        val discountDetails = ticket.sdkTicket.discountDetails
        return if (!discountDetails.isNullOrEmpty()) {
            val sb = StringBuilder(256)
            sb.append("* 本单使用优惠券信息： ${printer.LF}")
            for (dto: TicketDiscountDetailDto in discountDetails) {
                val list = PromotionRuleDao.getInstance()
                    .query("uid=?", arrayOf(dto.promotionRuleUid.toString()))
                if (list.isNotEmpty()) {
                    val rule = list[0]
                    val useType = rule.useType
                    // Only rules with useType 1 are listed. A detail whose rule uid matches no
                    // stored rule is skipped as well.
                    if (useType == null || useType != 1) continue
                    // 优惠券名 + 抵扣次数 + 金额，两端对齐
                    val left = "[${dto.activityName}]x ${dto.discountTimes}"
                    // The amount is rounded half-up to two places, e.g. 3.145 prints as 3.15.
                    val right = "-${CurrencyConfig.symbol}${MoneyUtil.toAmountStr(dto.discountTotalAmount.setScale(2, RoundingMode.HALF_UP))}"
                    for (row in printUtil.formatTwoColumns(left, right)) {
                        sb.append(row)
                    }
                }
            }
            val block = sb.toString()
            replaceCheckMark(printStr, "#{优惠券使用明细}", block)
            // printStr must be non-null whenever the ticket has discount details.
            printStr!!.replace("#{优惠券使用明细}", block)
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
    @JvmStatic
    fun PrintContext.fillCustomerInfo(sdkCustomer: SdkCustomer?, printStr: String?, prefix: Boolean): String {
        val nullPlaceholder = "#{地址}"
        // A uid of 0 is treated the same as having no customer, and every member block is
        // stripped.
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
            val categoryName = if (sdkCustomer.sdkCustomerCategory != null) {
                // With a category but no name, the null_str text is printed. With no category,
                // nothing is printed after the prefix.
                sdkCustomer.sdkCustomerCategory.name ?: getResourceString(R.string.null_str)
            } else {
                ""
            }
            p = p.replace("#{会员等级}", (if (prefix) getResourceString(R.string.customer_category_str) else "") + categoryName)
            val tel = sdkCustomer.tel
            // When tel is null, the four phone placeholders are not replaced in this branch.
            if (tel != null) {
                p = p.replace("#{会员电话}", (if (prefix) getResourceString(R.string.tel_str) else "") + tel)
                    .replace("#{电话}", (if (prefix) getResourceString(R.string.tel_str) else "") + tel)
                // Masks the middle four digits of the first 11-digit run, e.g. "13812345678"
                // becomes "138****5678". A number with fewer than 11 consecutive digits is printed
                // unmasked.
                val fuzzyTel = tel.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")
                p = p.replace("#{模糊手机号}", (if (prefix) getResourceString(R.string.tel_str) else "") + fuzzyTel)
                    .replace("#{会员模糊手机号}", (if (prefix) getResourceString(R.string.tel_str) else "") + fuzzyTel)
            }
            // #{会员地址} is only filled here, inside the check for #{地址}.
            val addrIdx = p.indexOf(nullPlaceholder)
            if (addrIdx > -1) {
                var addr = sdkCustomer.address
                if (addr != null) {
                    if (addr.contains("台湾省")) addr = addr.replace("台湾省", "")
                    // Line breaks in the address become spaces. The trim drops every char up to '
                    // ', control characters included.
                    addr = addr.replace("\n", " ").trim { it <= ' ' }
                    // lastIndexOf returns -1 when no line break comes before the placeholder, so
                    // newlineIdx + 1 is 0 and the header starts at the beginning of the template.
                    val newlineIdx = p.lastIndexOf("\n", addrIdx)
                    // 地址占位符所在行中位于其前面的文字
                    val header = if (newlineIdx + 1 != addrIdx) p.substring(newlineIdx + 1, addrIdx) else null
                    if (addr != "") {
                        val sb = StringBuilder(maxLineLen * 2)
                        val parts = if (header == null) {
                            printUtil.wrapText(addr)
                        } else {
                            // The label text before the placeholder is wrapped together with the
                            // address, so the first wrapped line's width includes the label.
                            printUtil.wrapText(header + addr)
                        }
                        for (i in parts.indices) {
                            var s = parts[i]
                            // The line feed is dropped from the last wrapped line so that the
                            // template's own line break after the placeholder ends the block.
                            if (i == parts.size - 1) s = s.replace(printer.LF, "")
                            sb.append(s)
                        }
                        // The key includes the header because the wrapped text already contains
                        // it. Replacing only the placeholder would print the label twice.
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
    @JvmStatic
    fun PrintContext.fillProductLine(product: Product, printStr: String?): String {
        val sdkProduct = product.sdkProduct
        val qty = product.qty
        val isWeighting = sdkProduct.isWeighting

        // 标签
        val tags = ListUtil.toList(product.tags)
        // Tag placeholders are filled first, from the same tag list that later feeds the
        // attributes and the cipher code.
        var s: String? = fillTagPlaceholders(printStr, tags)

        // 属性标签
        val attributeSb = RamStatic.joinAttributeNames(tags)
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
                // Remarks and attribute names are joined with a comma, e.g. "少辣" and "大杯" give
                // "少辣,大杯".
                if (remarks.isNotEmpty()) {
                    remarks.append(",").append(attributeNames)
                } else {
                    remarks.append(attributeNames)
                }
            }
            val remarksStr = remarks.toString()
            s = s.replace("#{备注}", remarksStr)
            if (s.contains("#{备注-换行}")) {
                // The wrapped remarks are sized for the font block that encloses the placeholder.
                // The placeholder's own font markers are replaced along with it.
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
        // Weight formatting and #{重量} apply only to weighed items with a positive
        // modifiedTotalAmount. A null qty prints as zero weight.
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
            // With a special total set, the pre-special amount is shown, falling back to amount
            // when originalAmount is null.
            originalAmount = product.originalAmount
            if (originalAmount == null) originalAmount = product.amount
        } else {
            originalAmount = product.amount
        }
        // Weighed totals are scaled by the weighing setting and printed with the precise amount
        // format.
        val totalPrice = if (isWeighting) {
            SellingManager.scaleAmount(AppSettings.weighingSetting, originalAmount)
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
            s = s.replace("#{特价小计}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{特价小计}", product.modifiedTotalAmount))
            s = s.replace("#{促销总价}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{促销总价}", product.modifiedTotalAmount))
            s = s.replace("#{促销价}", CurrencyConfig.symbol + replaceAmountPlaceholder(s, "#{促销价}", product.modifiedTotalAmount))
        }

        // 小计
        val subtotalPlaceholder = "#{小计}"
        val subtotal: BigDecimal? = if (isWeighting) {
            SellingManager.scaleAmount(AppSettings.weighingSetting, product.amount)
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
        // When calcUnitPrice gives null, priceAfterDiscount is printed instead.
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
        s = s.replace("#{特价二维码}", signedPayload)

        // 总额
        val originalTotal: BigDecimal? = product.originalAmount
        val originalTotalText = MoneyUtil.formatPrice(MoneyUtil.toPreciseAmountStr(product.originalAmount))
        val priceStr = "#{总额}"
        s = s.replace(priceStr, formatItemPrice(s, priceStr, originalTotal, originalTotalText))

        // 单据商品UID 一维码 / 二维码
        s = s.replace("#{单据商品UID一维码}", "BR###${product.ticketItemUid}###")
            .replace("#{单据商品UID二维码}", "#QRC{${product.ticketItemUid}}")

        // 特价
        if (s.contains("#{特价}")) {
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

}
