package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import app.common.AppConfig
import app.common.CurrencyConfig
import app.common.RamStatic
import app.db.DbHelper
import db.ProductAttributePackageTable
import app.db.ProductProduceCipherGroupTable
import app.db.ProductProduceCipherTable
import app.promotion.ListUtil
import app.selling.RestaurantTableHelper
import app.weborder.TakeOutOrderHelper
import cn.garravan.valririo.sync.entity.SyncProductProduceCipher
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.AddressUtils
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.ScaleWeightUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.web_order.Item
import cn.valririo.www.android_phone_pos.valririo.R

// Helpers that fill placeholders in print strings (guiders, addresses, cipher
// codes, tickets, web orders and amounts).

private fun guiderNames(guiders: List<SdkGuider>?): String {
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

fun PrintContext.fillWrappedAddress(src: String): String {
    var text = src
    // Only the first marker's position is used to find the line prefix, but replace() below
    // changes every matching occurrence.
    val markerIndex = text.indexOf("#{店址}")
    if (markerIndex > -1) {
        val address = RamStatic.sdkUser.address
        if (address != null) {
            val placeholder = address.replace("\n", " ").trim()
            // Text in front of the placeholder on the same line is wrapped together with the address
            val lineStart = text.lastIndexOf("\n", markerIndex) + 1
            val currentLine = if (lineStart != markerIndex) text.substring(lineStart, markerIndex) else null
            // An address made only of whitespace or newlines counts as missing once trimmed.
            if ("" == placeholder) {
                text = text.replace("#{店址}", getResourceString(R.string.null_str))
            } else {
                val sb = StringBuilder(maxLineLen * 2)
                val addressToUse = if (currentLine != null) "$currentLine$placeholder" else placeholder
                val formatted = AddressUtils.formatAddress(addressToUse)
                // In these modes the formatted text goes in unsplit, but the prefix is still
                // swapped out together with the marker.
                if (AppConfig.useRawAddress || AppConfig.useSingleLineAddress) {
                    text = text.replace(
                        if (currentLine != null) "$currentLine#{店址}" else "#{店址}",
                        formatted
                    )
                } else {
                    val lines = printUtil.splitLines(formatted)
                    for (i in lines.indices) {
                        val line = lines[i]
                        // The last wrapped line drops its printer line feed so the text after the
                        // marker stays on the same line. Earlier line feeds become "\n".
                        val content = if (i == lines.size - 1) {
                            line.replace(printer.LF, "")
                        } else {
                            line.replace(printer.LF, "\n")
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

fun getProductCipherNames(sdkProduct: SdkProduct, tags: List<SdkProductAttribute>): String {
    val cipherSb = StringBuilder(32)

    // 判断是否存在属性组
    val inClause = StringBuilder(512)
    // Holds the tag uids collected below. A combination group matches only if it covers exactly
    // this many attributes.
    val delAttributeUids = ArrayList<Long>(tags.size)
    for (tag in tags) {
        val count = ProductAttributePackageTable.instance.exists(
            "productAttributePackageUid=?",
            arrayOf("" + tag.packageUid)
        )
        // Only tags whose packageUid has no ProductAttributePackage row take part in the type 3
        // lookup.
        if (!count) {
            inClause.append("'").append(tag.uid).append("',")
            delAttributeUids.add(tag.uid)
        }
    }

    if (inClause.isNotEmpty()) {
        // Removes the trailing comma so the IN list is valid SQL.
        inClause.deleteCharAt(inClause.length - 1)
        val ciphers: List<SyncProductProduceCipher> =
            ProductProduceCipherTable.instance.query(
                "type=? AND productUid=? AND productAttributeUid IN (" + inClause + ")",
                arrayOf("3", "" + sdkProduct.uid)
            )
        if (ListUtils.isNotEmpty(ciphers)) {
            var lastCipherGroupUid: Long = 0
            for (pc in ciphers) {
                val groupUid = pc.cipherGroupUid
                // Only consecutive rows of the same group are skipped. This relies on the query
                // returning a group's rows together.
                if (lastCipherGroupUid == groupUid) {
                    continue
                }
                lastCipherGroupUid = groupUid
                // The group's total row count must equal the number of collected tags, or it is
                // skipped.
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
                // Every collected tag is covered by this group. Its ciphers alone are returned,
                // and the type 1 and type 2 lookups are skipped.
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
    // Only the group of the first type 1 row is used, even when several rows match.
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
    // Type 2 ciphers are added for every tag, including tags that were left out of the type 3
    // lookup.
    for (tag in tags) {
        ciphers = ProductProduceCipherTable.instance.query(
            "type=? AND productAttributeUid=?",
            arrayOf("2", "" + tag.uid)
        )
        appendProduceCiphers(cipherSb, ciphers)
    }
    // Each append leaves a trailing comma, and this removes it.
    if (cipherSb.isNotEmpty() && cipherSb[cipherSb.length - 1] == ',') {
        cipherSb.deleteCharAt(cipherSb.length - 1)
    }

    return cipherSb.toString()
}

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

fun PrintContext.getProductUnitName(product: SdkProduct?): String {
    if (product != null) {
        val unit = product.getBaseUnit()
        val syncUnit = unit?.getSyncProductUnit()
        var result = syncUnit?.getName()
        // A weighed product keeps a unit name only if isBaseUnitName accepts it. Otherwise it
        // falls back to the scale's current unit.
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

    // Reached for a null product and for an unweighed product with no unit name.
    return getResourceString(R.string.cnt_fen)
}

fun fillTicketStock(ticket: Ticket, printStr: String): String {
    var tempStr = printStr
    tempStr = tempStr.replace("#{仓库}", ticket.warehouseUserName ?: "")
    // Any type other than 1 or 2 leaves the placeholder empty.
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

fun PrintContext.getTicketSnSuffix(ticket: Ticket?): String {
    return if (ticket != null) {
        val sdkTicket = ticket.getSdkTicket()
        val sn = sdkTicket.sn
        // For sn "ABC12345" the result is "2345". A blank sn or one shorter than 4 characters
        // prints null_str, and a null ticket gives "".
        if (StringUtil.isBlank(sn) || sn.length < 4) {
            getResourceString(R.string.null_str)
        } else {
            sn.substring(sn.length - 4)
        }
    } else {
        ""
    }
}

fun removeOptionalPlaceholders(src: String): String {
    var text = src
    // Clears the same placeholders that fillWebOrderHeader fills, except sale time and send word.
    text = text.replace("#{每日序号}", "")
    text = text.replace("#{外卖平台}", "")
    text = text.replace("#{预约时间}", "")
    text = text.replace("#{订单备注}", "")
    return text
}

fun getTableNames(sdkRestaurantTables: List<SdkRestaurantTable>?, defaultStr: String?): String? {
    // A null or empty list returns defaultStr unchanged.
    return if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
        RestaurantTableHelper.joinNames(sdkRestaurantTables, defaultStr)
    } else {
        defaultStr
    }
}

fun PrintContext.fillWebOrderItem(sdkSocketOrderItem: Item, src: String?): String {
    var text = src
    val productTotalAmount = sdkSocketOrderItem.productTotalAmount
    val qty = sdkSocketOrderItem.productQuantity
    // Unit price from the line total and quantity. It fills every price placeholder below except
    // #{总价}.
    val cost = MoneyUtil.calcUnitPrice(productTotalAmount, qty)
    val attributes = ListUtil.toAttributeList(sdkSocketOrderItem.attributes)

    text = fillTagPlaceholders(text, attributes)

    // 口味
    val tasteStr = RamStatic.buildAttributeString(attributes, false).toString()
    text = if (TextUtils.isEmpty(sdkSocketOrderItem.comment) && TextUtils.isEmpty(tasteStr)) {
        stripBlockUnlessAdvanced(text, "#{口味}")
    } else {
        val left = if (TextUtils.isEmpty(sdkSocketOrderItem.comment)) {
            ""
        } else {
            // Uses a full-width comma to join the comment and the taste text.
            sdkSocketOrderItem.comment + "，"
        }
        text.replace("#{口味}", left + tasteStr)
    }

    // 备注
    val remarkStr = RamStatic.buildAttributeStringDefault(attributes).toString()
    text = if (TextUtils.isEmpty(sdkSocketOrderItem.comment) && TextUtils.isEmpty(remarkStr)) {
        stripBlockUnlessAdvanced(text, "#{备注}")
    } else {
        // 备注中不允许手动加换行
        val cp = if (!TextUtils.isEmpty(sdkSocketOrderItem.comment)) {
            // Newlines are removed so the remark stays on one line.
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

    // Web order items carry no guider, so the placeholder is cleared.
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

fun fillWebOrderHeader(webOrderDate: String?, webOrderDaySeq: String?, webOrderSource: String?, reservationTime: String?
                       , webOrderRemark: String?, sendWord: String?, src: String): String {
    var text = src
    // Every argument except webOrderSource must be non-null, or !! throws.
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
