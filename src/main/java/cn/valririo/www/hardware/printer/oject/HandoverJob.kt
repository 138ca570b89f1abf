/*
 * Renders the shift handover slip by filling a client print template line by line with figures
 * from CashierData, TicketDao, TakeoutOrderDao, CashFlowCache and HangReceiptManager.
 * initClientPrintTemplateOtherData must first parse handoverDataList, because toPrintStrings
 * returns an empty list without it. toPrintStrings then loads the template and strips carriage
 * returns before calling buildLines. buildLines replaces the header placeholders, precomputes
 * per-group totals and walks the template. In that walk, checkList start and end markers gate
 * whole sections, an #item-key- marker picks a HandoverData entry and gathers rows, and the line
 * after the marker is the row pattern. The two enums map the numeric ids in HandoverData to known
 * sections and items.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import android.util.Pair
import app.common.CurrencyConfig
import app.common.RamStatic
import app.db.CashFlowCache
import app.db.TakeoutOrderDao
import app.db.TicketDao
import app.display.AppLogger
import app.hang.HangReceiptManager
import app.printer.BasePrinter
import app.printer.PrintJobBase
import app.printer.PrintLayout
import app.shift.HandoverItemStats
import app.shift.HandoverRules
import cn.garravan.valririo.sync.entity.SyncClientPrintTemplate
import cn.valririo.www.mo.CashierData
import cn.valririo.www.mo.PromotionSummary
import cn.valririo.www.mo.PromotionSummaryDetail
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.CashierTicketPayment
import cn.valririo.www.vo.HandOverStatistics
import cn.valririo.www.vo.HandoverData
import cn.valririo.www.vo.OrderSource
import cn.valririo.www.vo.web_order.Productorder
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal

/**
 * Each instance carries one shift's CashierData. The cash-flow figures and consolidatedPayments
 * are read into fields when the job is constructed. Ticket, takeout, hang and people figures are
 * queried inside buildLines each time it runs.
 */
class HandoverJob(cashierData: CashierData) : PrintJobBase(cashierData) {

    // 模板
    private var printTemplate: String? = null

    // 交接班数据列表
    private var handoverDataList: ArrayList<HandoverData>? = null

    // 模板名称
    private var templateName: String? = null

    // 门店收支统计缓存
    private var statisticsCashFlow: CashFlowCache.CashFlowAmount? = CashFlowCache.getInstance().getTotalAmount()

    // 现金类门店收支缓存
    private var cashFlow: CashFlowCache.CashFlowAmount? = CashFlowCache.getInstance().getAmountBySource(1)

    // 支付方式统计数据
    private val consolidatedPayments: List<CashierTicketPayment> = cashierData.consolidatedPayments

    /**
     * 枚举：大类类型
     *
     * @property bigType 大类ID
     * @property keyWord 关键字
     */
    enum class HandoverBigType(val bigType: Int, val keyWord: String) {
        /**
         * 交接班概览
         */
        HANDOVER_OVERVIEW(1, "交接班概览"),

        /**
         * 应有现金
         */
        CASH_SHOULD_BE(2, "应有现金"),

        /**
         * 挂单统计
         */
        HANG_RECEIPT_STATISTICS(3, "挂单统计"),

        /**
         * 外卖统计
         */
        TAKEOUT_STATISTICS(4, "外卖统计"),

        /**
         * 异常统计
         */
        EXCEPTION_STATISTICS(5, "异常统计"),

        /**
         * 会员统计
         */
        MEMBER_STATISTICS(6, "会员统计"),

        /**
         * 支付统计
         */
        PAYMENT_STATISTICS(7, "支付统计"),

        /**
         * 优惠统计
         */
        DISCOUNT_STATISTICS(8, "优惠统计"),

        /**
         * 单据类型统计
         */
        PRODUCT_SALES_DETAILS(9, "单据类型统计"),

        /**
         * 营业统计
         */
        BUSINESS_STATISTICS(10, "营业统计"),

        /**
         * 销售支付明细
         */
        SALES_PAYMENT_DETAILS(16, "销售支付明细"),

        /**
         * 充值支付明细
         */
        RECHARGE_PAYMENT_DETAILS(17, "充值支付明细"),

        /**
         * 未知类型
         */
        UNKNOWN(0, "未知类型");

        /**
         * Ids that are not declared here, including 11 to 15, resolve to UNKNOWN. isHiddenSection
         * and buildLines treat UNKNOWN as a section they do not recognise.
         */
        companion object {
            /**
             * 根据大类ID查找枚举项
             */
            fun findByBigType(type: Int): HandoverBigType {
                // Linear scan over values(). Every bigType id is distinct, so at most one constant
                // can match.
                return HandoverBigType.values().find { it.bigType == type } ?: UNKNOWN
            }
        }
    }

    /**
     * 枚举：子类类型
     *
     * @property bigType 大类ID
     * @property subType 子类ID
     * @property description 描述
     */
    enum class HandoverSubType(val bigType: Int, val subType: Int, val description: String) {

        /* ===================== 交接班概览 (bigType = 1) ===================== */
        STATISTICS_PRODUCT_SALE(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1001, "商品销售"),
        /**
         * Most overview items have a CASH_ twin below with the same description. buildLines shares
         * a branch between the two and chooses the total figure or the cash-only figure depending
         * on the section.
         */
        STATISTICS_MEMBER(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1002, "会员统计"),
        STATISTICS_TICKET_SALE(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1003, "次卡销售"),
        STATISTICS_PREPAID_CARD_SALE(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1004, "预付卡销售"),
        STATISTICS_GIFT_PACKAGE_SALE(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1005, "礼品包销售"),
        STATISTICS_RIGHTS_CARD_SALE(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1006, "权益卡销售"),
        STATISTICS_RESERVED_FEE(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1007, "预定金统计"),
        STATISTICS_MEMBER_UPGRADE(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1008, "会员付费升级"),
        STATISTICS_CASH_TRANSFER(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1009, "零钱转存"),
        STATISTICS_CASH_FLOW(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1010, "门店收支"),
        STATISTICS_BACKUP_FUND(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1011, "备用金"),
        /**
         * OPERATING_RECEIPT and TOTAL_PEOPLE are computed in buildLines rather than read from one
         * CashierData field. shouldAccumulate keeps both out of the section total.
         */
        OPERATING_RECEIPT(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1012, "营业实收"),
        TOTAL_PEOPLE(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1013, "总人数"),
        STATISTICS_COUPON_SALE(HandoverBigType.HANDOVER_OVERVIEW.bigType, 1014, "优惠券销售"),

        /* ===================== 应有现金 (bigType = 2) ===================== */
        CASH_PRODUCT_SALE(HandoverBigType.CASH_SHOULD_BE.bigType, 2001, "商品销售"),
        /**
         * Cash-section ids run from 2001. In each of them, the thousands digit matches the bigType
         * of the section.
         */
        CASH_MEMBER(HandoverBigType.CASH_SHOULD_BE.bigType, 2002, "会员统计"),
        CASH_TICKET_SALE(HandoverBigType.CASH_SHOULD_BE.bigType, 2003, "次卡销售"),
        CASH_PREPAID_CARD_SALE(HandoverBigType.CASH_SHOULD_BE.bigType, 2004, "预付卡销售"),
        CASH_GIFT_PACKAGE_SALE(HandoverBigType.CASH_SHOULD_BE.bigType, 2005, "礼品包销售"),
        CASH_RIGHTS_CARD_SALE(HandoverBigType.CASH_SHOULD_BE.bigType, 2006, "权益卡销售"),
        CASH_RESERVED_FEE(HandoverBigType.CASH_SHOULD_BE.bigType, 2007, "预定金统计"),
        CASH_MEMBER_UPGRADE(HandoverBigType.CASH_SHOULD_BE.bigType, 2008, "会员付费升级"),
        CASH_CASH_FLOW(HandoverBigType.CASH_SHOULD_BE.bigType, 2009, "门店收支"),
        /**
         * buildLines matches CUSTOMER_CASH_TRANSFER only to skip it with continue, so this item
         * never yields a row even when it is visible.
         */
        CUSTOMER_CASH_TRANSFER(HandoverBigType.CASH_SHOULD_BE.bigType, 2010, "零钱转存"),
        CASH_BACKUP_FUND(HandoverBigType.CASH_SHOULD_BE.bigType, 2011, "备用金"),
        CASH_COUPON_SALE(HandoverBigType.CASH_SHOULD_BE.bigType, 2012, "优惠券销售"),

        /* ===================== 挂单统计 (bigType = 3) ===================== */
        UNPAID_RECEIPTS(HandoverBigType.HANG_RECEIPT_STATISTICS.bigType, 3001, "未收银挂单单据"),
        PAID_RECEIPTS(HandoverBigType.HANG_RECEIPT_STATISTICS.bigType, 3002, "已收银挂单单据"),

        /* ===================== 外卖统计 (bigType = 4) ===================== */
        ELEME_TAKEAWAY(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4001, "淘宝闪购"),
        /**
         * Each takeout item, except MEITUAN_FLASH_SALE, builds its own OrderSource and queries
         * TakeoutOrderDao over the login-to-logoutTime window.
         */
        MEITUAN_TAKEAWAY(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4002, "美团外卖"),
        DOUYIN_TAKEAWAY(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4003, "抖音外卖"),
        ELEME_BAI_TAKEAWAY(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4004, "淘宝闪购零售"),
        JD_MINUTE_DELIVERY(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4005, "京东秒送"),
        DOUYIN_HOUR_DELIVERY(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4006, "抖音小时达"),
        MEITUAN_FLASH_SALE(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4007, "美团闪购"),
        SELF_OPERATION_ORDER(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4008, "自营订单"),
        HUNGRY_PANDA_TAKEAWAY(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4009, "HungryPanda外卖"),

        /* ===================== 异常统计 (bigType = 5) ===================== */
        OFFLINE_RECEIPTS(HandoverBigType.EXCEPTION_STATISTICS.bigType, 5001, "离线单据"),
        /**
         * Unlike the other exception items, the unpaid online count is queried with null arguments
         * rather than with the shift window.
         */
        UNPAID_ONLINE_RECEIPTS(HandoverBigType.EXCEPTION_STATISTICS.bigType, 5002, "未收银网单"),

        /* ===================== 会员统计 (bigType = 6) ===================== */
        RECHARGE_PRINCIPAL(HandoverBigType.MEMBER_STATISTICS.bigType, 6001, "充值本金"),
        /**
         * The gift-type member items in this group are printed but excluded from #{合计} by
         * shouldAccumulate.
         */
        GIFT_AMOUNT(HandoverBigType.MEMBER_STATISTICS.bigType, 6002, "充值赠送金额"),
        CANCELLED_RECHARGE_PRINCIPAL(HandoverBigType.MEMBER_STATISTICS.bigType, 6003, "作废充值本金"),
        CANCELLED_GIFT_AMOUNT(HandoverBigType.MEMBER_STATISTICS.bigType, 6004, "作废充值赠送金额"),
        CREDIT_AMOUNT(HandoverBigType.MEMBER_STATISTICS.bigType, 6005, "赊账金额"),
        REPAYMENT_AMOUNT(HandoverBigType.MEMBER_STATISTICS.bigType, 6006, "还款金额"),
        REFUND_CARD_REFUND_CHARGE(HandoverBigType.MEMBER_STATISTICS.bigType, 6007, "退卡退本金"),
        REFUND_CARD_REFUND_GIFT(HandoverBigType.MEMBER_STATISTICS.bigType, 6008, "退卡退赠金"),
        INVALID_REFUND_CARD_REFUND_CHARGE(HandoverBigType.MEMBER_STATISTICS.bigType, 6009, "退卡作废"),
        INVALID_REFUND_CARD_REFUND_GIFT(HandoverBigType.MEMBER_STATISTICS.bigType, 6010, "作废退卡赠金"),
        CASH_TRANSFER(HandoverBigType.MEMBER_STATISTICS.bigType, 6011, "零钱转存"),
        INVALID_CASH_TRANSFER(HandoverBigType.MEMBER_STATISTICS.bigType, 6012, "零钱转存作废"),

        /* ===================== 单据类型统计 (bigType = 9) ===================== */
        SALES_RECEIPTS(HandoverBigType.PRODUCT_SALES_DETAILS.bigType, 9001, "销售单据"),
        /**
         * These three rows reuse the TicketDao sums computed once before the template walk, so
         * repeated markers do not query again.
         */
        RETURN_RECEIPTS(HandoverBigType.PRODUCT_SALES_DETAILS.bigType, 9002, "退货单据"),
        CANCELLED_RECEIPTS(HandoverBigType.PRODUCT_SALES_DETAILS.bigType, 9003, "作废单据"),

        /**
         * 未知类型
         */
        UNKNOWN(HandoverBigType.UNKNOWN.bigType, 0, "未知类型");

        /**
         * Every subtype id is unique across all sections, because its thousands digit equals its
         * bigType. That is why a lookup by subtype alone is enough.
         */
        companion object {
            /**
             * 根据子类ID查找枚举项
             */
            fun findBySubType(subType: Int): HandoverSubType {
                // An unrecognised id returns UNKNOWN. buildLines then takes the else branch,
                // leaving the row at amount 0 and count 0.
                return HandoverSubType.values().find { it.subType == subType } ?: UNKNOWN
            }

            /**
             * 根据大类ID获取所有相关枚举项
             */
            fun listByBigType(bigType: Int): List<HandoverSubType> {
                // Returns entries in declaration order. A bigType with no subtypes here, such as 7
                // or 10, gives an empty list.
                return HandoverSubType.values().filter { it.bigType == bigType }
            }
        }
    }

    /**
     * 判断大类对应的列表区域是否包含明细行（需循环打印明细）
     */
    private fun isDetailSection(bigType: Int): Boolean {
        // True for sections whose rows come from CashierData lists (payment methods, promotions,
        // recharge and sale payments) instead of from hd.items. For these sections, buildLines
        // sums every row into the total without asking shouldAccumulate.
        return when (HandoverBigType.findByBigType(bigType)) {
            HandoverBigType.PAYMENT_STATISTICS,
            HandoverBigType.DISCOUNT_STATISTICS,
            HandoverBigType.RECHARGE_PAYMENT_DETAILS,
            HandoverBigType.SALES_PAYMENT_DETAILS,
            HandoverBigType.BUSINESS_STATISTICS -> true
            else -> false
        }
    }

    /**
     * 判断该明细项是否应参与合计累加
     */
    private fun shouldAccumulate(bigType: HandoverBigType, subType: HandoverSubType): Boolean {
        // Returning false still prints the row but leaves it out of #{合計}. For example, product
        // sales of 100 plus an operating receipt of 100 give a total of 100, not 200.
        if (bigType == HandoverBigType.HANDOVER_OVERVIEW) {
            if (subType == HandoverSubType.OPERATING_RECEIPT ||
                subType == HandoverSubType.TOTAL_PEOPLE ||
                subType == HandoverSubType.STATISTICS_CASH_TRANSFER
            ) return false
        }
        // In a member section, principal 200 and gift 20 give a total of 200, because the four
        // gift-type items never add.
        if (bigType == HandoverBigType.MEMBER_STATISTICS) {
            if (subType == HandoverSubType.GIFT_AMOUNT ||
                subType == HandoverSubType.CANCELLED_GIFT_AMOUNT ||
                subType == HandoverSubType.REFUND_CARD_REFUND_GIFT ||
                subType == HandoverSubType.INVALID_REFUND_CARD_REFUND_GIFT
            ) return false
        }
        // Everything else adds, including UNKNOWN subtypes and all items of cash, hang, takeout,
        // exception and receipt sections.
        return true
    }

    /**
     * 按名称关键字从交接班数据中查找对应的HandoverData，规则集中有对应项时优先返回规则集中的项
     */
    private fun findHandoverData(key: String, ruleSet: HandoverRules.HandoverRuleSet): HandoverData? {
        // Null until initClientPrintTemplateOtherData has parsed handover data, in which case
        // nothing matches.
        val list = handoverDataList ?: return null
        // Substring match that returns the first hit in list order. A key "A" would match a name
        // "AB" listed before an entry named exactly "A".
        val matched = list.find { it.name.contains(key) } ?: return null
        // When HandoverRules holds an entry for the same bigType and name, that entry replaces the
        // template's own. Its visibility flag, items and hide-zero setting then drive the
        // rendering.
        val merged = ruleSet.findData(matched.bigType, matched.name)
        return merged ?: matched
    }

    /**
     * 从checkList标签中提取数据名称
     */
    private fun extractCheckListName(text: String): String? {
        // Non-greedy capture up to the first '>' after the tag. For example,
        // "#{:start}-checkList<Member>" gives "Member". A missing tag gives null.
        val match = Regex("""#\{:start\}-checkList<(.*?)>""").find(text)
        return match?.groupValues?.get(1)
    }

    /**
     * 从优惠推广名称解析显示标题
     */
    private fun resolveTitle(discountKey: String?): String {
        // An empty key prints as "-" rather than as an empty title.
        if (StringUtil.isEmpty(discountKey)) return "-"
        // PROMOTION_GROUP has a fixed resource title. Other keys go through CurrencyConfig's
        // resource-id map, and a key missing from that map is printed as the raw key.
        if (discountKey == "PROMOTION_GROUP") return getResourceString(R.string.standard_package_combo)
        val resId = CurrencyConfig.discountNameResIds?.get(discountKey)
        return if (resId != null) getResourceString(resId) else (discountKey ?: "-")
    }

    /**
     * 从 #item-xxx- 标记中提取 key
     */
    private fun extractItemKey(text: String): String? {
        // Captures up to the first dash after the prefix. "#item-Pay-" gives "Pay", "#item-a-b-"
        // gives only "a", and a marker without a closing dash gives null.
        return Regex("""#item-(.*?)-""").find(text)?.groupValues?.get(1)
    }

    /**
     * 获取交班截止时间（用于统计查询）
     */
    private fun resolveLogoutTime(loginDatetime: String, logoutDatetime: String?): String {
        // When the logout time is empty or equals the login time, the current time becomes the
        // window end. Every ticket and takeout query in buildLines uses the returned value as its
        // upper bound.
        return if (StringUtil.isEmpty(logoutDatetime) || logoutDatetime == loginDatetime) {
            DateUtils2.getNowDateTime()
        } else {
            logoutDatetime ?: DateUtils2.getNowDateTime()
        }
    }

    /**
     * 查询外卖渠道统计
     */
    private fun queryOnlineOrders(orderSource: OrderSource, startDatetime: String, endDatetime: String): Pair<BigDecimal?, Int?>? {
        // The result, and each half of the pair, may be null. Callers read it with ?., so a
        // missing result leaves amount and count null, which fillItemTemplate prints as empty
        // fields.
        return TakeoutOrderDao.getInstance().searchOrderAmountAndCountBySource(
            orderSource.orderSourceByLikeSql, orderSource.sourceType, startDatetime, endDatetime
        )
    }

    /**
     * 加载交接班模板，加载到模板时启用高级模式
     */
    private fun loadTemplate() {
        // Runs on every toPrintStrings call. When no template comes back, printTemplate keeps its
        // earlier value and advanced mode is left unchanged.
        val template = getClientPrintTemplateJson(7)
        if (template.isNullOrEmpty()) return
        printTemplate = template
        isAdvancedMode = true
    }

    /**
     * 判断行文本是否为结束标签
     */
    private fun isEndMarker(text: String): Boolean {
        // Exact comparison, so a trailing space or carriage return stops the marker from matching.
        // This is why toPrintStrings removes every '\r' first.
        return text == "#{:end}"
    }

    /**
     * 判断行文本是否为checkList起始标签
     */
    private fun isCheckListStart(text: String): Boolean {
        // The tag must start the line. The same tag placed after other text is printed as ordinary
        // text.
        return text.startsWith("#{:start}-checkList<")
    }

    /**
     * 判断数据区域是否有效（找到数据且类型已知、不是营业统计时返回 true）
     */
    private fun isHiddenSection(key: String?, ruleSet: HandoverRules.HandoverRuleSet): Boolean {
        // A true result lets buildLines print the section, while false makes it skip everything up
        // to the next end marker. A null or empty key, or a key with no matching data, gives
        // false.
        if (key.isNullOrEmpty()) return false
        val hd = findHandoverData(key, ruleSet) ?: return false
        val type = HandoverBigType.findByBigType(hd.bigType)
        // A section resolving to BUSINESS_STATISTICS or to an unknown bigType also gives false, so
        // that checkList block is skipped.
        return type != HandoverBigType.UNKNOWN && hd.bigType != HandoverBigType.BUSINESS_STATISTICS.bigType
    }

    /**
     * 填充单行项目模板（替换项目/数量/金额占位符）
     */
    private fun fillItemTemplate(itemTemplateStr: String, name: String, amount: BigDecimal?, count: Int?, amountNullShowType: Int): String {
        // A null count prints as an empty field, for example the backup-fund and operating-receipt
        // rows.
        val countStr = count?.toString() ?: ""
        val amountStr = when {
            amount != null -> MoneyUtil.dcm2AmountString(amount)
            // Only amountNullShowType 1 turns a null amount into "-". buildLines sets that only
            // for CANCELLED_RECEIPTS.
            amountNullShowType == 1 -> "-"
            else -> ""
        }
        // Three count aliases and three amount aliases are all filled, so a row pattern may use
        // any of them. For example, name "Cash", count 3 and amount 12.5 turn "#{项目} #{笔数} #{金额}"
        // into "Cash 3 " followed by MoneyUtil's text for 12.5.
        return itemTemplateStr
            .replace("#{项目}", name)
            .replace("#{数量}", countStr).replace("#{笔数}", countStr).replace("#{单数}", countStr)
            .replace("#{金额}", amountStr).replace("#{支付金额}", amountStr).replace("#{优惠金额}", amountStr)
    }

    /**
     * 构建打印行列表（按模板逐行渲染）
     */
    private fun buildLines(): ArrayList<String> {
        // Output lines in print order. Each template line adds its own printer newline text.
        val printStrings = ArrayList<String>(64)

        // 打印追溯标题
        if (compactMode) {
            // Only one heading is printed: compactMode wins over reprintEnabled when both are set.
            printStrings.addAll(printUtil.centerWithDashes(getResourceString(R.string.history_handover)))
        } else if (reprintEnabled) {
            printStrings.addAll(printUtil.centerWithDashes(getResourceString(R.string.handover_after_crash)))
        }

        // 盲交打印处理
        blindHandover = cashierData.isBlindHandover
        // The real-cash line goes before any template content and is printed only for a blind
        // handover.
        if (blindHandover) {
            val blindReal = StringBuilder()
            blindReal.append(getResourceString(R.string.cashier_real_cash))
            blindReal.append(MoneyUtil.dcm2String(cashierData.realCash))
            blindReal.append(printer.newlineText)
            printStrings.add(blindReal.toString())
        }

        // 替换基本信息占位符
        var currentTemplate = printTemplate!!
        // Header placeholders are replaced on the whole template text before splitting, so they
        // work in any line, including inside sections that are later skipped.
        currentTemplate = currentTemplate.replace("#{店名}", RamStatic.sdkUser.company)
        currentTemplate = currentTemplate.replace("#{交接班单号}", cashierData.handoverNumber)
        val user = cashierData.loginCashier
        currentTemplate = currentTemplate.replace("#{收银员姓名}", user.name)
        currentTemplate = currentTemplate.replace("#{收银员工号}", user.jobNumber)
        currentTemplate = currentTemplate.replace("#{收银员工号}", user.jobNumber)
        currentTemplate = currentTemplate.replace("#{设备名}", ClickGuard.getDeviceName())
        currentTemplate = currentTemplate.replace("#{开班时间}", cashierData.loginDatetime)
        // Prints the raw logout value. The statistics below use logoutTime instead, which may be
        // the current time.
        currentTemplate = currentTemplate.replace("#{交班时间}", cashierData.logoutDatetime)
        currentTemplate = currentTemplate.replace("#{打印时间}", DateUtils2.getNowDateTime())
        val pcash = MoneyUtil.dcm2String(cashierData.realCash)
        currentTemplate = currentTemplate.replace("#{实缴现金}", pcash)

        // The substituted text is stored back into printTemplate. The next toPrintStrings call
        // reloads the template before reaching here again.
        printTemplate = currentTemplate

        // The "\n" regex splits on newlines. dropLastWhile removes only trailing empty lines, so
        // empty lines in the middle still print as blank lines.
        val lines = currentTemplate.split("\\n".toRegex()).dropLastWhile { it.isEmpty() }

        // 统计数据聚合
        val logoutTime = resolveLogoutTime(cashierData.loginDatetime, cashierData.logoutDatetime)

        // Each call sets one of the three flags. The results feed the sales, return and cancelled
        // receipt rows, in that order.
        val chargeTickets = TicketDao.getInstance().sumPaymentsAndCount(cashierData.loginDatetime, logoutTime, true, false, false)
        val returnTicketBackup = TicketDao.getInstance().sumPaymentsAndCount(cashierData.loginDatetime, logoutTime, false, true, false)
        // abs().negate() makes the return amount zero or negative whatever sign the DAO returns:
        // 30 and -30 both become -30.
        val returnTickets = Pair.create(returnTicketBackup.first.abs().negate(), returnTicketBackup.second)
        // Only the count of this pair is used, since the cancelled-receipts row prints no amount.
        val invalidNums = TicketDao.getInstance().sumPaymentsAndCount(cashierData.loginDatetime, logoutTime, false, false, true)

        val saleAmount = cashierData.saleAmount
        var saleCashAmount = BigDecimal.ZERO
        var saleCashCount = 0
        val salePayments = cashierData.consolidatedSalePayments
        // Reads only the first entry whose pay-method code is 1 and then stops. With no such
        // entry, the cash pair stays at zero.
        if (ListUtils.isNotEmpty(salePayments)) {
            for (payment in salePayments) {
                if (payment.sdkCustomerPayMethod.code != null && payment.sdkCustomerPayMethod.code == 1) {
                    saleCashAmount = payment.amount
                    saleCashCount = payment.count
                    break
                }
            }
        }

        // The total pair adds every entry. The cash amount comes directly from CashierData, and
        // only the cash count is taken from the list.
        val buyPassProductPayments = cashierData.buyPassProductPayments
        var buyPassProductAmount = BigDecimal.ZERO
        val buyPassProductCashAmount = cashierData.buyPassProductCashAmount
        var buyPassProductCount = 0
        var buyPassProductCashCount = 0
        // The cash count is overwritten by each entry with code 1, not added.
        if (ListUtils.isNotEmpty(buyPassProductPayments)) {
            for (payment in buyPassProductPayments) {
                buyPassProductAmount = buyPassProductAmount.add(payment.amount)
                buyPassProductCount += payment.count
                if (payment.sdkCustomerPayMethod.code != null && payment.sdkCustomerPayMethod.code == 1) {
                    buyPassProductCashCount = payment.count
                }
            }
        }

        // The total pair adds every entry. The cash pair is set from the entry whose code is 1,
        // and a later code-1 entry would overwrite an earlier one.
        val buyGiftPackagePayments = cashierData.buyGiftPackagePayments
        var buyGiftPackageTotalAmount = BigDecimal.ZERO
        var buyGiftPackageTotalCount = 0
        var buyGiftPackageCashAmount = BigDecimal.ZERO
        var buyGiftPackageCashCount = 0
        if (ListUtils.isNotEmpty(buyGiftPackagePayments)) {
            for (payment in buyGiftPackagePayments) {
                buyGiftPackageTotalAmount = buyGiftPackageTotalAmount.add(payment.amount)
                buyGiftPackageTotalCount += payment.count
                if (payment.sdkCustomerPayMethod.code != null && payment.sdkCustomerPayMethod.code == 1) {
                    buyGiftPackageCashAmount = payment.amount
                    buyGiftPackageCashCount = payment.count
                }
            }
        }

        // Same pattern as gift packages: totals add every entry, and the cash pair is taken from
        // the code-1 entry.
        val buyPrivilegeCardPayments = cashierData.buyPrivilegeCardPayments
        var buyPrivilegeCardTotalAmount = BigDecimal.ZERO
        var buyPrivilegeCardTotalCount = 0
        var buyPrivilegeCardCashAmount = BigDecimal.ZERO
        var buyPrivilegeCardCashCount = 0
        if (ListUtils.isNotEmpty(buyPrivilegeCardPayments)) {
            for (payment in buyPrivilegeCardPayments) {
                buyPrivilegeCardTotalAmount = buyPrivilegeCardTotalAmount.add(payment.amount)
                buyPrivilegeCardTotalCount += payment.count
                if (payment.sdkCustomerPayMethod.code != null && payment.sdkCustomerPayMethod.code == 1) {
                    buyPrivilegeCardCashAmount = payment.amount
                    buyPrivilegeCardCashCount = payment.count
                }
            }
        }

        // The recharge total comes from CashierData. Only the cash pair is derived from
        // rechargePayments, from the entry with code 1.
        val chargeAmount = cashierData.chargeAmount
        var giftAmount = cashierData.giftAmount
        var chargeCashAmount = BigDecimal.ZERO
        var chargeCashCount = 0
        for (payment in cashierData.rechargePayments) {
            val payCount = payment.count
            if (payment.sdkCustomerPayMethod.code != null && payment.sdkCustomerPayMethod.code == 1) {
                chargeCashAmount = payment.amount
                chargeCashCount = payCount
            }
        }

        // Same pattern: totals add every entry, and the cash pair comes from the code-1 entry.
        val prepaidCardPayments = cashierData.prepaidCardPayments
        var prepaidCardTotalAmount = BigDecimal.ZERO
        var prepaidCardTotalCount = 0
        var prepaidCardCashAmount = BigDecimal.ZERO
        var prepaidCardCashCount = 0
        if (ListUtils.isNotEmpty(prepaidCardPayments)) {
            for (payment in prepaidCardPayments) {
                prepaidCardTotalAmount = prepaidCardTotalAmount.add(payment.amount)
                prepaidCardTotalCount += payment.count
                if (payment.sdkCustomerPayMethod.code != null && payment.sdkCustomerPayMethod.code == 1) {
                    prepaidCardCashAmount = payment.amount
                    prepaidCardCashCount = payment.count
                }
            }
        }

        // Unlike most groups, the reserved-fee cash pair adds every code-1 entry. For example,
        // cash entries of 10 and 5 give 15, with their counts summed.
        val reservedPayments = cashierData.prepayPayments
        var reservedTotalAmount = BigDecimal.ZERO
        var reservedTotalCount = 0
        var reservedCashAmount = BigDecimal.ZERO
        var reservedCashCount = 0
        if (ListUtils.isNotEmpty(reservedPayments)) {
            for (payment in reservedPayments) {
                reservedTotalAmount = reservedTotalAmount.add(payment.amount)
                reservedTotalCount += payment.count
                if (payment.sdkCustomerPayMethod.code != null && payment.sdkCustomerPayMethod.code == 1) {
                    reservedCashAmount = reservedCashAmount.add(payment.amount)
                    reservedCashCount += payment.count
                }
            }
        }

        // Same pattern as prepaid cards. Totals feed the overview item and OPERATING_RECEIPT,
        // while the cash pair feeds the cash item.
        val customerUpgradePayments = cashierData.customerUpgradePayments
        var customerUpgradeTotalAmount = BigDecimal.ZERO
        var customerUpgradeTotalCount = 0
        var customerUpgradeCashAmount = BigDecimal.ZERO
        var customerUpgradeCashCount = 0
        for (payment in customerUpgradePayments) {
            customerUpgradeTotalAmount = customerUpgradeTotalAmount.add(payment.amount)
            customerUpgradeTotalCount += payment.count
            if (payment.sdkCustomerPayMethod.code != null && payment.sdkCustomerPayMethod.code == 1) {
                customerUpgradeCashAmount = payment.amount
                customerUpgradeCashCount = payment.count
            }
        }

        // Like reserved fees, the coupon cash pair sums every entry with code 1 rather than
        // keeping one.
        val buyCouponPayments = cashierData.buyCouponPayments
        var buyCouponTotalAmount = BigDecimal.ZERO
        var buyCouponTotalCount = 0
        var buyCouponCashAmount = BigDecimal.ZERO
        var buyCouponCashCount = 0
        if (ListUtils.isNotEmpty(buyCouponPayments)) {
            for (payment in buyCouponPayments) {
                val payCount = payment.count
                buyCouponTotalAmount = buyCouponTotalAmount.add(payment.amount)
                buyCouponTotalCount += payCount
                if (payment.sdkCustomerPayMethod.code != null && payment.sdkCustomerPayMethod.code == 1) {
                    buyCouponCashAmount = buyCouponCashAmount.add(payment.amount)
                    buyCouponCashCount += payCount
                }
            }
        }

        // Index 0 is read as the unpaid hang receipt count and index 1 as its amount.
        val hangTotals = HangReceiptManager.calcHangTotals()
        // Rows gathered for the current #item marker. They are printed with the next line as the
        // pattern and then cleared.
        val consolidatedList = ArrayList<HandOverStatistics>()
        // Filled by the discount section and read whenever a row is printed. Entries stay for the
        // rest of this build.
        val comboGroupedMap = LinkedHashMap<String, List<PromotionSummaryDetail>>()
        val handoverRuleSet = HandoverRules.getRuleSet()
        // Running total substituted for #{合计}. It is reset at every checkList start, end marker
        // and #item marker.
        var sum = BigDecimal.ZERO
        // Set by an #item marker. It means the next template line is the row pattern rather than
        // text to print.
        var isTriedPrintDetail = false
        // True while inside a checkList block that isHiddenSection rejected. Every line is skipped
        // until the end marker.
        var skippingCheckListSection = false
        // Whether the last row block printed. A later line containing #{合计} prints only while this
        // is true.
        var canPrintSection = false
        // Hide-zero setting of the current data entry, read when deciding whether an all-zero
        // block is dropped.
        var isInhibit = false

        // 逐行渲染模板
        for (lineRaw in lines) {
            var processedLine = lineRaw

            // checkList 开始标签：数据区域无效时跳过整段
            if (isCheckListStart(processedLine)) {
                // A new section starts its total from zero and forgets the previous block's
                // printability. The start line itself is never printed.
                sum = BigDecimal.ZERO
                val checkListDataName = extractCheckListName(processedLine)
                // Skips the whole block when the named data is missing, of unknown type or
                // BUSINESS_STATISTICS.
                skippingCheckListSection = !isHiddenSection(checkListDataName, handoverRuleSet)
                canPrintSection = false
                continue
            }

            // 结束标签
            if (isEndMarker(processedLine)) {
                // End markers are consumed and never printed. They also end skipping, so the lines
                // after them render normally.
                sum = BigDecimal.ZERO
                skippingCheckListSection = false
                canPrintSection = false
                continue
            }

            // Inside a skipped block, #item markers are ignored too, so no rows are gathered for
            // them.
            if (skippingCheckListSection) {
                continue
            }

            // 明细行：以 #item 标记后的这一行作为行模板逐项渲染
            if (isTriedPrintDetail) {
                // all() is true for an empty list, so a block with no rows counts as all zero.
                val isNeedHideAll = consolidatedList.all { HandoverRules.isZeroValue(it.amount, it.count) }
                // The block is dropped only when hide-zero is on and every row is zero. In that
                // case the pattern line and any following #{合计} line are dropped as well.
                canPrintSection = !isNeedHideAll || !isInhibit

                if (canPrintSection) {
                    // The total is substituted into the pattern once, so every row printed from it
                    // shows the same total.
                    if (processedLine.contains("#{合计}")) {
                        val hjpcash = MoneyUtil.dcm2AmountString(sum)
                        processedLine = processedLine.replace("#{合计}", hjpcash)
                    }
                    val iterator = consolidatedList.iterator()
                    while (iterator.hasNext()) {
                        val stat = iterator.next()
                        // The same pattern line is reused for each row, filled with that row's
                        // name, amount, count and null-amount mode.
                        val lineItem = fillItemTemplate(processedLine, stat.itemName, stat.amount, stat.count, stat.amountNullShowType)
                        if (lineItem != null) {
                            printStrings.add(lineItem + printer.newlineText)
                            // Combo details match here because both the map key and the row name
                            // come from resolveTitle of the same promotion name.
                            val sumDetailList = comboGroupedMap[stat.itemName]
                            if (sumDetailList != null) {
                                for (detail in sumDetailList) {
                                    val promotionName = "  " + detail.promotionName
                                    val receiptCnt = detail.receiptCnt.toString() + "单"
                                    val promotionQty = MoneyUtil.dcm2AmountString(detail.itemQty) + "份"
                                    val promotionAmount = "共售" + MoneyUtil.dcm2AmountString(detail.saleAmount) + "元"
                                    val promotionDiscountAmount = "优惠" + MoneyUtil.dcm2AmountString(detail.discountAmount) + "元"
                                    // Each combo detail prints as five columns: indented name,
                                    // receipt count, item quantity, sale amount and discount
                                    // amount, each with its unit text.
                                    printStrings.addAll(printUtil.splitFiveColumns(promotionName, receiptCnt, promotionQty, promotionAmount, promotionDiscountAmount))
                                }
                            }
                        }
                    }
                }

                // Clearing the rows and flags makes the next #item marker start fresh.
                // canPrintSection is kept so that a following #{合计} line can use it.
                consolidatedList.clear()
                isTriedPrintDetail = false
                isInhibit = false
                continue
            }

            // 非标记行：合计行仅在上一区域可打印时渲染，其余文本行直接渲染
            if (!processedLine.contains("#item-")) {
                // A bare "#item" line is dropped without output.
                if (processedLine != "#item") {
                    // Total lines print only after a block that printed. For example, with
                    // hide-zero on and all rows zero, the total line vanishes along with the rows.
                    if (processedLine.contains("#{合计}")) {
                        if (canPrintSection) {
                            val hjpcash = MoneyUtil.dcm2AmountString(sum)
                            processedLine = processedLine.replace("#{合计}", hjpcash)
                            printStrings.add(processedLine + printer.newlineText)
                        }
                        continue
                    }
                    // Ordinary text is printed with the header placeholders already replaced.
                    printStrings.add(processedLine + printer.newlineText)
                }
                continue
            }

            // #item-xxx- 标记：收集该数据项的统计
            sum = BigDecimal.ZERO
            // A marker with no closing dash sets no flag, so the next line is treated as normal
            // text rather than as a pattern.
            val itemKey = extractItemKey(processedLine)
            if (itemKey != null) {
                val hd = findHandoverData(itemKey, handoverRuleSet)
                // When the data is missing or invisible, the code still reaches the flag set after
                // this block. The next line is consumed as a pattern with no rows and, since
                // isInhibit is false, a following total line prints 0.
                if (hd != null && hd.isVisiable) {
                    // Section-level hide-zero, called with a null item. Item-level checks below
                    // pass the item itself.
                    isInhibit = HandoverRules.HandoverRuleUtil.isHideZero(hd, null)

                    val type = HandoverBigType.findByBigType(hd.bigType)
                    // Detail sections take their rows from CashierData lists. All other sections
                    // walk hd.items by subtype.
                    if (isDetailSection(hd.bigType)) {
                        when (type) {
                            HandoverBigType.PAYMENT_STATISTICS -> {
                                // Every consolidated payment becomes a row, zero entries included.
                                // Zero rows are filtered only through the all-zero check when the
                                // block prints.
                                for (payment in consolidatedPayments) {
                                    val displayName = payment.sdkCustomerPayMethod.displayName
                                    consolidatedList.add(HandOverStatistics(displayName, payment.amount, payment.count))
                                }
                            }
                            HandoverBigType.DISCOUNT_STATISTICS -> {
                                val promotionSummaries: List<PromotionSummary> = cashierData.promotionSummaries
                                if (promotionSummaries.isNotEmpty()) {
                                    for (promotionSummary in promotionSummaries) {
                                        // Combo promotions also register their detail lines under
                                        // the resolved title, so that they print beneath that row.
                                        if (promotionSummary.promotionName == "PROMOTION_COMBO") {
                                            val promotionGroupSummaryDetails = promotionSummary.details
                                            if (!promotionGroupSummaryDetails.isNullOrEmpty()) {
                                                val keyName = resolveTitle(promotionSummary.promotionName)
                                                comboGroupedMap[keyName] = promotionGroupSummaryDetails
                                            }
                                        }
                                        val title = resolveTitle(promotionSummary.promotionName)
                                        // Every promotion summary, combo included, gets a row with
                                        // its amount and receipt count.
                                        consolidatedList.add(HandOverStatistics(title, promotionSummary.amount, promotionSummary.receiptCnt))
                                    }
                                }
                            }
                            HandoverBigType.RECHARGE_PAYMENT_DETAILS -> {
                                val consolidatedRechargePayments = cashierData.consolidatedRechargePayments
                                if (!consolidatedRechargePayments.isNullOrEmpty()) {
                                    for (payment in consolidatedRechargePayments) {
                                        val displayName = payment.sdkCustomerPayMethod.displayName
                                        consolidatedList.add(HandOverStatistics(displayName, payment.amount, payment.count))
                                    }
                                }
                            }
                            HandoverBigType.SALES_PAYMENT_DETAILS -> {
                                // Zero sale payments are dropped here, unlike in the payment
                                // statistics branch above.
                                for (payment in salePayments) {
                                    if (!HandoverRules.isZeroValue(payment.amount, payment.count)) {
                                        val displayName = payment.sdkCustomerPayMethod.displayName
                                        consolidatedList.add(HandOverStatistics(displayName, payment.amount, payment.count))
                                    }
                                }
                            }
                            else -> {}
                        }
                        // When a detail section has no rows and hide-zero is off, one zero row
                        // titled with the total resource still prints.
                        if (consolidatedList.isEmpty() && !isInhibit) {
                            val defaultDisplayName = getResourceString(R.string.total)
                            consolidatedList.add(HandOverStatistics(defaultDisplayName, BigDecimal.ZERO, 0))
                        }
                        // In detail sections, every row adds to the total, with a null amount
                        // counting as zero.
                        sum = BigDecimal.ZERO
                        for (statistic in consolidatedList) {
                            val amt = statistic.amount ?: BigDecimal.ZERO
                            sum = sum.add(amt)
                        }
                    } else {
                        // The overview section uses total figures. Any other non-detail section
                        // takes the cash figure where a shared branch offers both.
                        val isOverview = type == HandoverBigType.HANDOVER_OVERVIEW
                        val itemList = hd.items
                        if (ListUtils.isNotEmpty(itemList)) {
                            val iterator = itemList.iterator()
                            while (iterator.hasNext()) {
                                val item = iterator.next()
                                // Invisible items produce no row and add nothing to the total.
                                if (!item.isVisiable) continue
                                val name = item.name
                                // Defaults of 0 and 0 apply to subtypes without a branch, so they
                                // print as zero rows unless hidden.
                                var amount: BigDecimal? = BigDecimal.ZERO
                                var count: Int? = 0
                                val subType = HandoverSubType.findBySubType(item.subType)
                                when (subType) {
                                    HandoverSubType.STATISTICS_PRODUCT_SALE,
                                    HandoverSubType.CASH_PRODUCT_SALE -> {
                                        amount = if (isOverview) saleAmount else saleCashAmount
                                        // The overview count adds oddNum and netOddNum. The cash
                                        // count is the count of the code-1 sale payment.
                                        count = if (isOverview) cashierData.oddNum + cashierData.netOddNum else saleCashCount
                                    }
                                    HandoverSubType.STATISTICS_MEMBER,
                                    HandoverSubType.CASH_MEMBER -> {
                                        if (isOverview) {
                                            // Overview member figures come from HandoverItemStats
                                            // using the same rule set. The cash variant is
                                            // computed inline below.
                                            val memberStats = HandoverItemStats.calculate(cashierData, handoverRuleSet)
                                            amount = memberStats.amount
                                            count = memberStats.count
                                        } else {
                                            // Cash member amount is cash recharge plus change
                                            // transfers, cancelled transfers, card refunds and
                                            // cancelled refunds, each added as stored. For
                                            // example, 100, 10, 0, 0 and 0 give 110.
                                            amount = chargeCashAmount.add(cashierData.changeSaveAmount).add(cashierData.invalidChangeSaveAmount)
                                                .add(cashierData.customerReturnAmount).add(cashierData.invalidCustomerReturnAmount)
                                            count = chargeCashCount + cashierData.changeSaveNum + cashierData.invalidChangeSaveNum +
                                                    cashierData.customerReturnNum + cashierData.invalidCustomerReturnNum
                                        }
                                    }
                                    HandoverSubType.STATISTICS_TICKET_SALE,
                                    HandoverSubType.CASH_TICKET_SALE -> {
                                        amount = if (isOverview) buyPassProductAmount else buyPassProductCashAmount
                                        count = if (isOverview) buyPassProductCount else buyPassProductCashCount
                                    }
                                    HandoverSubType.STATISTICS_PREPAID_CARD_SALE,
                                    HandoverSubType.CASH_PREPAID_CARD_SALE -> {
                                        amount = if (isOverview) prepaidCardTotalAmount else prepaidCardCashAmount
                                        count = if (isOverview) prepaidCardTotalCount else prepaidCardCashCount
                                    }
                                    HandoverSubType.STATISTICS_GIFT_PACKAGE_SALE,
                                    HandoverSubType.CASH_GIFT_PACKAGE_SALE -> {
                                        amount = if (isOverview) buyGiftPackageTotalAmount else buyGiftPackageCashAmount
                                        count = if (isOverview) buyGiftPackageTotalCount else buyGiftPackageCashCount
                                    }
                                    HandoverSubType.STATISTICS_RIGHTS_CARD_SALE,
                                    HandoverSubType.CASH_RIGHTS_CARD_SALE -> {
                                        amount = if (isOverview) buyPrivilegeCardTotalAmount else buyPrivilegeCardCashAmount
                                        count = if (isOverview) buyPrivilegeCardTotalCount else buyPrivilegeCardCashCount
                                    }
                                    HandoverSubType.STATISTICS_RESERVED_FEE,
                                    HandoverSubType.CASH_RESERVED_FEE -> {
                                        amount = if (isOverview) reservedTotalAmount else reservedCashAmount
                                        count = if (isOverview) reservedTotalCount else reservedCashCount
                                    }
                                    HandoverSubType.STATISTICS_MEMBER_UPGRADE,
                                    HandoverSubType.CASH_MEMBER_UPGRADE -> {
                                        amount = if (isOverview) customerUpgradeTotalAmount else customerUpgradeCashAmount
                                        count = if (isOverview) customerUpgradeTotalCount else customerUpgradeCashCount
                                    }
                                    HandoverSubType.STATISTICS_COUPON_SALE,
                                    HandoverSubType.CASH_COUPON_SALE -> {
                                        amount = if (isOverview) buyCouponTotalAmount else buyCouponCashAmount
                                        count = if (isOverview) buyCouponTotalCount else buyCouponCashCount
                                    }
                                    HandoverSubType.STATISTICS_CASH_TRANSFER,
                                    HandoverSubType.CASH_TRANSFER -> {
                                        // Both change-transfer subtypes print the same CashierData
                                        // figures. Only the overview one is left out of the total.
                                        amount = cashierData.changeSaveAmount
                                        count = cashierData.changeSaveNum
                                    }
                                    // continue moves on to the next item, so this subtype never
                                    // adds a row or touches the total.
                                    HandoverSubType.CUSTOMER_CASH_TRANSFER -> {
                                        // 该项不输出
                                        continue
                                    }
                                    HandoverSubType.CASH_CASH_FLOW -> {
                                        // Figures come from fields read at construction. A null
                                        // cache entry leaves amount and count null, printed as
                                        // empty fields.
                                        amount = cashFlow?.amount
                                        count = cashFlow?.count
                                    }
                                    HandoverSubType.STATISTICS_CASH_FLOW -> {
                                        amount = statisticsCashFlow?.amount
                                        count = statisticsCashFlow?.count
                                    }
                                    HandoverSubType.STATISTICS_BACKUP_FUND,
                                    HandoverSubType.CASH_BACKUP_FUND -> {
                                        // Count is null, so the count placeholder prints empty for
                                        // backup-fund rows.
                                        amount = cashierData.revolvingAmount
                                        count = null
                                    }
                                    HandoverSubType.OPERATING_RECEIPT -> {
                                        val cash = cashierData.saleAmount
                                        // Adds the sale amount to nine other totals. For example,
                                        // sales 100, recharge 50 and repayment 20, with the rest
                                        // zero, give 170.
                                        amount = BigDecimal.ZERO.add(cash)
                                            .add(buyPassProductAmount)
                                            .add(chargeAmount)
                                            .add(cashierData.chargeDebtMoney)
                                            .add(customerUpgradeTotalAmount)
                                            .add(buyCouponTotalAmount)
                                            .add(buyGiftPackageTotalAmount)
                                            .add(buyPrivilegeCardTotalAmount)
                                            .add(prepaidCardTotalAmount)
                                            .add(reservedTotalAmount)
                                        count = null
                                    }
                                    HandoverSubType.TOTAL_PEOPLE -> {
                                        amount = null
                                        // People come from TicketDao over the shift window. The
                                        // amount is null, so the amount field prints empty.
                                        count = TicketDao.getInstance().sumPeopleNum(cashierData.loginDatetime, logoutTime)
                                    }
                                    HandoverSubType.RECHARGE_PRINCIPAL -> {
                                        amount = cashierData.grossChargeAmount
                                        count = cashierData.grossChargeNum
                                    }
                                    HandoverSubType.GIFT_AMOUNT -> {
                                        amount = cashierData.grossGiftAmount
                                        count = cashierData.giftNum
                                    }
                                    HandoverSubType.CANCELLED_RECHARGE_PRINCIPAL -> {
                                        amount = cashierData.invalidChargeAmount
                                        count = cashierData.invalidChargeNum
                                    }
                                    HandoverSubType.CANCELLED_GIFT_AMOUNT -> {
                                        amount = cashierData.invalidGiftAmount
                                        count = cashierData.invalidGiftNum
                                    }
                                    HandoverSubType.CREDIT_AMOUNT -> {
                                        val actualCredit = cashierData.creditAmount ?: BigDecimal.ZERO
                                        amount = actualCredit
                                        count = cashierData.creditNum
                                    }
                                    HandoverSubType.REPAYMENT_AMOUNT -> {
                                        amount = cashierData.chargeDebtMoney
                                        count = cashierData.chargeDebtNum
                                    }
                                    HandoverSubType.INVALID_CASH_TRANSFER -> {
                                        amount = cashierData.invalidChangeSaveAmount
                                        count = cashierData.invalidChangeSaveNum
                                    }
                                    HandoverSubType.REFUND_CARD_REFUND_CHARGE -> {
                                        amount = cashierData.customerReturnAmount
                                        count = cashierData.customerReturnNum
                                    }
                                    HandoverSubType.REFUND_CARD_REFUND_GIFT -> {
                                        val actualGift = cashierData.customerReturnGiftAmount ?: BigDecimal.ZERO
                                        amount = actualGift
                                        count = cashierData.customerReturnGiftNum
                                    }
                                    HandoverSubType.INVALID_REFUND_CARD_REFUND_CHARGE -> {
                                        amount = cashierData.invalidCustomerReturnAmount
                                        count = cashierData.invalidCustomerReturnNum
                                    }
                                    HandoverSubType.INVALID_REFUND_CARD_REFUND_GIFT -> {
                                        amount = cashierData.invalidCustomerReturnGiftAmount
                                        count = cashierData.invalidCustomerReturnGiftNum
                                    }
                                    HandoverSubType.UNPAID_RECEIPTS -> {
                                        // Both values come from the hang totals computed before
                                        // the walk. The count is converted with toInt.
                                        amount = hangTotals[1]
                                        count = hangTotals[0].toInt()
                                    }
                                    HandoverSubType.PAID_RECEIPTS -> {
                                        // Queried fresh from TicketDao for each marker containing
                                        // this item.
                                        val receiptAmountAndCount: Pair<BigDecimal, Int> = TicketDao.getInstance().sumReceiptAmountAndCount(cashierData.loginDatetime, logoutTime)
                                        amount = receiptAmountAndCount.first
                                        count = receiptAmountAndCount.second
                                    }
                                    HandoverSubType.ELEME_TAKEAWAY -> {
                                        val sourceType = Productorder.SourceTypeEnum.ELE_LINGSHOU.sourceType
                                        val getOrderSource = OrderSource(null, "ELEME_WAIMAI", sourceType)
                                        val result = queryOnlineOrders(getOrderSource, cashierData.loginDatetime, logoutTime)
                                        amount = result?.first
                                        count = result?.second
                                    }
                                    HandoverSubType.MEITUAN_TAKEAWAY -> {
                                        val sourceType = Productorder.SourceTypeEnum.MEITUAN_SHANGOU.sourceType
                                        val getOrderSource = OrderSource(null, "MEITUAN_WAIMAI", sourceType)
                                        val result = queryOnlineOrders(getOrderSource, cashierData.loginDatetime, logoutTime)
                                        amount = result?.first
                                        count = result?.second
                                    }
                                    HandoverSubType.DOUYIN_TAKEAWAY -> {
                                        val getOrderSource = OrderSource("DOUYIN_WAIMAI")
                                        val result = queryOnlineOrders(getOrderSource, cashierData.loginDatetime, logoutTime)
                                        amount = result?.first
                                        count = result?.second
                                    }
                                    HandoverSubType.ELEME_BAI_TAKEAWAY -> {
                                        val getOrderSource = OrderSource("ELEBE_WAIMAI")
                                        val result = queryOnlineOrders(getOrderSource, cashierData.loginDatetime, logoutTime)
                                        amount = result?.first
                                        count = result?.second
                                    }
                                    HandoverSubType.JD_MINUTE_DELIVERY -> {
                                        val sourceType = Productorder.SourceTypeEnum.JINGDONG.sourceType
                                        val getOrderSource = OrderSource(null, "JDDJ_MIAOSONG", sourceType)
                                        val result = queryOnlineOrders(getOrderSource, cashierData.loginDatetime, logoutTime)
                                        amount = result?.first
                                        count = result?.second
                                    }
                                    HandoverSubType.DOUYIN_HOUR_DELIVERY -> {
                                        val sourceType = Productorder.SourceTypeEnum.DOUYIN_HOUR.sourceType
                                        val getOrderSource = OrderSource(null, "DOUYIN_HOUR", sourceType)
                                        val result = queryOnlineOrders(getOrderSource, cashierData.loginDatetime, logoutTime)
                                        amount = result?.first
                                        count = result?.second
                                    }
                                    HandoverSubType.MEITUAN_FLASH_SALE -> {}
                                    HandoverSubType.SELF_OPERATION_ORDER -> {
                                        val getOrderSource = OrderSource("ZIYING")
                                        val result = queryOnlineOrders(getOrderSource, cashierData.loginDatetime, logoutTime)
                                        amount = result?.first
                                        count = result?.second
                                    }
                                    HandoverSubType.HUNGRY_PANDA_TAKEAWAY -> {
                                        val getOrderSource = OrderSource("HUNGRY_PANDA")
                                        val result = queryOnlineOrders(getOrderSource, cashierData.loginDatetime, logoutTime)
                                        amount = result?.first
                                        count = result?.second
                                    }
                                    HandoverSubType.OFFLINE_RECEIPTS -> {
                                        // Sums totalAmount over the unsent records in the window.
                                        // The count is the number of records, and an empty result
                                        // gives 0 and 0.
                                        val adds = TicketDao.getInstance().getUnsentAddsInRange(cashierData.loginDatetime, logoutTime)
                                        var offlineSum = BigDecimal.ZERO
                                        for (add in adds) {
                                            offlineSum = offlineSum.add(add.totalAmount)
                                        }
                                        amount = offlineSum
                                        count = adds.size
                                    }
                                    HandoverSubType.UNPAID_ONLINE_RECEIPTS -> {
                                        // The two null arguments mean this query is not given the
                                        // shift window.
                                        val searchNoCompleteAmountAndCount = TakeoutOrderDao.getInstance().searchNoCompleteAmountAndCount(null, null)
                                        amount = searchNoCompleteAmountAndCount.first
                                        count = searchNoCompleteAmountAndCount.second
                                    }
                                    HandoverSubType.SALES_RECEIPTS -> {
                                        // Sales and return receipts reuse the pairs computed
                                        // earlier. The return amount is already non-positive.
                                        amount = chargeTickets.first
                                        count = chargeTickets.second
                                    }
                                    HandoverSubType.RETURN_RECEIPTS -> {
                                        amount = returnTickets.first
                                        count = returnTickets.second
                                    }
                                    HandoverSubType.CANCELLED_RECEIPTS -> {
                                        // The amount is null and the row's null-amount mode is 1,
                                        // so this row prints "-" in the amount field.
                                        amount = null
                                        count = invalidNums.second
                                    }
                                    else -> {}
                                }
                                // 作废单据无金额时显示 "-"
                                val isHide = if (subType == HandoverSubType.CANCELLED_RECEIPTS) 1 else 0
                                // Adds the row unless it is zero and hide-zero applies to this
                                // item. Rows that are hidden never add to the total.
                                if (!HandoverRules.isZeroValue(amount, count) || !HandoverRules.HandoverRuleUtil.isHideZero(hd, item)) {
                                    consolidatedList.add(HandOverStatistics(name, amount, count, isHide))
                                    // Rows such as operating receipt or gift amounts are printed
                                    // but their amounts stay out of #{合计}. A null amount adds
                                    // zero.
                                    if (shouldAccumulate(type, subType)) {
                                        val addAmt = amount ?: BigDecimal.ZERO
                                        sum = sum.add(addAmt)
                                    }
                                }
                            }
                            // Marks the next line as the row pattern. The continue also skips the
                            // reset after this block, which would set the same values.
                            isTriedPrintDetail = true
                            canPrintSection = false
                            continue
                        }
                    }
                }
                // Reached by detail sections, non-detail sections with no items, and missing or
                // invisible data. In every case the next line becomes the row pattern.
                isTriedPrintDetail = true
            }
            // Printability is decided afresh when the pattern line is processed, so a stale true
            // from an earlier block cannot leak into this one.
            canPrintSection = false
        }

        // Returns the rendered lines, including the optional heading and blind-cash line, in print
        // order.
        return printStrings
    }

    /**
     * Receives the raw template object. Casting to SyncClientPrintTemplate throws for any other
     * type.
     */
    override fun initClientPrintTemplateOtherData(printTemplate: Any) {
        printTemplate as SyncClientPrintTemplate
        templateName = printTemplate.name
        val handoverData = printTemplate.handoverData
        if (handoverData != null) {
            val typeToken = object : TypeToken<List<HandoverData>>() {}
            // Gson builds an ArrayList for a List type by default, which the cast relies on. A
            // null handoverData leaves the previous list unchanged.
            handoverDataList = JsonUtil.getGson().fromJson<List<HandoverData>>(handoverData, typeToken.type) as ArrayList<HandoverData>
        }
    }

    /**
     * Synchronized because printer, printUtil and printTemplate are fields rewritten on every
     * call, so two calls on one job must not interleave.
     */
    @Synchronized
    override fun toPrintStrings(printer: BasePrinter): ArrayList<String>? {
        this.printer = printer
        this.printUtil = PrintLayout(printer)

        val printStrings = ArrayList<String>()

        // 加载交接班模板
        loadTemplate()
        // Without parsed handover data, nothing is rendered. The template name is logged and an
        // empty list is returned.
        if (handoverDataList == null) {
            AppLogger.getInstance().log("HandoverJobNew.handoverData为空，模版名称：" + (templateName ?: ""))
            return printStrings
        }
        // printTemplate must be non-null here. Removing '\r' makes CRLF templates split into lines
        // that exact checks such as isEndMarker and "#item" can match.
        printTemplate = printTemplate!!.replace("\r", "")
        // All output, including headings and the blind-cash line, comes from buildLines in a
        // single pass over the template.
        printStrings.addAll(buildLines())
        return printStrings
    }

}
