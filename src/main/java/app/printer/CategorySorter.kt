/*
 * Orders products and ticket items for printing by category, and hands out a daily print sequence
 * number kept in PosSettings. Every public sort copies the input into a new ArrayList and compares
 * entries through compareCategories, so products and ticket items follow the same category order.
 * The Core variants can first pull combo entries to the front, keeping their input order.
 * nextPrintSequence stands apart: on every call it reads a "millis-index" string from PosSettings
 * and writes a new one back.
 */
package app.printer

import android.text.TextUtils
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.mo.Product
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.vo.SdkTicketItem
import app.hang.PosSettings

/**
 * 品类排序工具
 * 按品类排序商品列表,支持选择是否使用顶级父品类进行排序
 *
 * 排序规则:
 * 第一优先级 - 按品类排序值(categoryOrder) 升序排列
 * 第二优先级 - 按品类名称字典序排列
 * 第三优先级 - 按自身品类排序值和名称排列 (仅在使用顶级品类时)
 *
 * 关于 topCategoryStatistics 的行为:
 * - true:  按顶级父品类排序
 * - false: 按原始品类排序
 */
object CategorySorter {

    /**
     * 生成打印流水号并保存
     * 记录为空、格式不对、已失效或超过1000时从1重新开始
     */
    @JvmStatic
    fun nextPrintSequence(): Int {
        // The saved timestamp is the time of the most recent call, not the start of the day;
        // DateUtil.isToday on that value decides whether the counter continues.
        val currentTimeMillis = System.currentTimeMillis()
        val printDayNo = PosSettings.getPrintDayNo()
        return if (TextUtils.isEmpty(printDayNo)) {
            PosSettings.setPrintDayNo("${currentTimeMillis}-1")
            1
        } else {
            // Example: a stored "T-5", where T falls today, splits into two parts and gives index
            // 6, so "<now>-6" is saved and 6 is returned. Any other part count restarts at 1.
            val split = printDayNo.split("-".toRegex()).dropLastWhile { it.isEmpty() }
            if (split.size != 2) {
                PosSettings.setPrintDayNo("${currentTimeMillis}-1")
                1
            } else {
                val dayTime = split[0].toLong()
                val index = split[1].toInt() + 1
                // Numbers run from 1 to 1000 within a day. After 1000 the next call computes 1001
                // and restarts at 1, and the first call on a new day also restarts at 1.
                if (!DateUtil.isToday(dayTime) || index > 1000) {
                    PosSettings.setPrintDayNo("${currentTimeMillis}-1")
                    1
                } else {
                    PosSettings.setPrintDayNo("${currentTimeMillis}-$index")
                    index
                }
            }
        }
    }

    // ========== 商品列表排序 ==========

    /**
     * 按品类对商品列表排序 (不按顶级品类)
     * @param products 商品列表
     * @return 排序后的新列表 (不修改原列表)
     */
    @JvmStatic
    fun sortProducts(products: List<Product>): ArrayList<Product> {
        return sortProductsWithStats(products, false)
    }

    /**
     * 按品类对商品列表排序
     *
     * @param products 商品列表
     * @param topCategoryStatistics 是否按顶级父品类排序
     * @return 排序后的新列表 (不修改原列表)
     */
    @JvmStatic
    fun sortProductsWithStats(
        products: List<Product>,
        topCategoryStatistics: Boolean
    ): ArrayList<Product> {
        // The non-Core entry points always pass false, so combo isolation is reachable only by
        // calling sortProductsCore or sortTicketItemsCore directly.
        return sortProductsCore(products, topCategoryStatistics, false)
    }

    /**
     * 按品类对商品列表排序
     * @param products 商品列表
     * @param topCategoryStatistics 是否按顶级品类排序
     * @param isolateComboItems 是否将组合商品单独排在最前
     */
    @JvmStatic
    fun sortProductsCore(
        products: List<Product>,
        topCategoryStatistics: Boolean,
        isolateComboItems: Boolean
    ): ArrayList<Product> {
        // With isolation off the whole list is sorted as one. sortWith on an ArrayList is stable,
        // so entries whose categories compare equal keep their input order.
        if (!isolateComboItems) {
            // 不隔离组合商品: 直接按品类排序后返回
            val legacy = ArrayList(products)
            val cmp: (Product, Product) -> Int = { p1, p2 ->
                compareProducts(p1, p2, topCategoryStatistics)
            }
            legacy.sortWith(Comparator { o1, o2 -> cmp(o1, o2) })
            return legacy
        }
        val rest = ArrayList<Product>()
        val combos = ArrayList<Product>()
        // Combos are split out before sorting, so the category comparator never sees them.
        for (product in products) {
            // 判断是否为组合商品:
            // 促销套餐、套餐商品包, 或 groupUid / groupBatchUid 有值
            val isCombo = (product.discountTypes.contains(DiscountType.PROMOTION_COMBO)) ||
                (product.ticketItemPackage != null) ||
                (product.getGroupUid() > 0) ||
                (product.getGroupBatchUId() > 0)
            if (isCombo) combos.add(product) else rest.add(product)
        }
        // 非组合商品: 按品类排序
        val comparator: (Product, Product) -> Int = { p1, p2 ->
            compareProducts(p1, p2, topCategoryStatistics)
        }
        rest.sortWith(Comparator { o1, o2 -> comparator(o1, o2) })
        // 组合商品: 保持原顺序排在最前
        val result = ArrayList<Product>(combos.size + rest.size)
        result.addAll(combos)
        result.addAll(rest)
        return result
    }

    // ========== 订单项列表排序 ==========

    /**
     * 按品类对订单项列表排序 (不按顶级品类)
     * @param sdkTicketItems 订单项列表
     * @return 排序后的新列表 (不修改原列表)
     */
    @JvmStatic
    fun sortTicketItems(sdkTicketItems: List<SdkTicketItem>): ArrayList<SdkTicketItem> {
        return sortTicketItemsWithStats(sdkTicketItems, false)
    }

    /**
     * 按品类对订单项列表排序
     *
     * @param sdkTicketItems 订单项列表
     * @param topCategoryStatistics 是否按顶级父品类排序
     * @return 排序后的新列表 (不修改原列表)
     */
    @JvmStatic
    fun sortTicketItemsWithStats(
        sdkTicketItems: List<SdkTicketItem>,
        topCategoryStatistics: Boolean
    ): ArrayList<SdkTicketItem> {
        return sortTicketItemsCore(sdkTicketItems, topCategoryStatistics, false)
    }

    /**
     * 按品类对订单项列表排序
     * @param sdkTicketItems 订单项列表
     * @param topCategoryStatistics 是否按顶级品类排序
     * @param isolateComboItems 是否将组合商品单独排在最前
     */
    @JvmStatic
    fun sortTicketItemsCore(
        sdkTicketItems: List<SdkTicketItem>,
        topCategoryStatistics: Boolean,
        isolateComboItems: Boolean
    ): ArrayList<SdkTicketItem> {
        // 规则同 sortProductsCore。
        if (!isolateComboItems) {
            val legacy = ArrayList(sdkTicketItems)
            val cmp: (SdkTicketItem, SdkTicketItem) -> Int = { i1, i2 ->
                compareTicketItems(i1, i2, topCategoryStatistics)
            }
            legacy.sortWith(Comparator { o1, o2 -> cmp(o1, o2) })
            return legacy
        }
        val rest = ArrayList<SdkTicketItem>()
        val combos = ArrayList<SdkTicketItem>()
        for (item in sdkTicketItems) {
            // Unlike the Product check, discountTypes here may be null and holds names, so the
            // enum's name string is matched. A null list does not make the item a combo.
            val isCombo = (item.discountTypes != null &&
                item.discountTypes.contains(DiscountType.PROMOTION_COMBO.name)) ||
                (item.ticketItemPackage != null) ||
                (item.groupUId > 0) ||
                (item.groupBatchUId > 0)
            if (isCombo) combos.add(item) else rest.add(item)
        }
        val comparator: (SdkTicketItem, SdkTicketItem) -> Int = { i1, i2 ->
            compareTicketItems(i1, i2, topCategoryStatistics)
        }
        rest.sortWith(Comparator { o1, o2 -> comparator(o1, o2) })
        val result = ArrayList<SdkTicketItem>(combos.size + rest.size)
        result.addAll(combos)
        result.addAll(rest)
        return result
    }

    // ========== 内部比较逻辑 ==========

    private fun compareProducts(o1: Product, o2: Product, topCategoryStatistics: Boolean): Int {
        // Both item kinds are compared only by sdkProduct.sdkCategory; no other field affects the
        // order.
        return compareCategories(
            o1.sdkProduct.sdkCategory,
            o2.sdkProduct.sdkCategory,
            topCategoryStatistics
        )
    }

    private fun compareTicketItems(
        i1: SdkTicketItem,
        i2: SdkTicketItem,
        topCategoryStatistics: Boolean
    ): Int {
        return compareCategories(
            i1.sdkProduct.sdkCategory,
            i2.sdkProduct.sdkCategory,
            topCategoryStatistics
        )
    }

    /**
     * 按品类排序值和名称比较
     * @param topCategoryStatistics true=使用顶级父品类排序, false=使用原始品类排序
     */
    private fun compareCategories(
        c1: cn.valririo.www.vo.SdkCategory?,
        c2: cn.valririo.www.vo.SdkCategory?,
        topCategoryStatistics: Boolean
    ): Int {
        if (c1 == null && c2 == null) return 0
        // A null category sorts before any non-null one, and two nulls are equal. The extreme
        // return values matter only for their sign.
        if (c1 == null) return Int.MIN_VALUE
        if (c2 == null) return Int.MAX_VALUE

        // 取排序品类
        // topCategoryStatistics=true:  用顶级品类(没有则用自身品类)
        // topCategoryStatistics=false: 用自身品类
        val sort1 = if (topCategoryStatistics) ItemAmountUtil.getTopCategory(c1) ?: c1 else c1
        // When getTopCategory returns null the item's own category stands in, so a category with
        // no top is compared as its own top.
        val sort2 = if (topCategoryStatistics) ItemAmountUtil.getTopCategory(c2) ?: c2 else c2
        // 第一优先级: 排序品类排序值
        val sortOrderCompare = sort1.categoryOrder.compareTo(sort2.categoryOrder)
        // Example: top categories A (order 1) and B (order 2), child a under A (order 9) and child
        // b under B (order 0). With the flag true, a precedes b because 1 < 2; with it false, b
        // precedes a because 0 < 9.
        if (sortOrderCompare != 0) return sortOrderCompare
        // 第二优先级: 排序品类名称
        val sortNameCompare = sort1.name.compareTo(sort2.name)
        if (sortNameCompare != 0) return sortNameCompare
        // 第三优先级: topCategoryStatistics=true 时, 按自身品类排序值+名称
        if (topCategoryStatistics) {
            // This is reached only when both sort categories match on order and name, for instance
            // siblings under one top category. They are then ordered by their own order, then
            // their own name.
            val rawOrderCompare = c1.categoryOrder.compareTo(c2.categoryOrder)
            if (rawOrderCompare != 0) return rawOrderCompare
            return c1.name.compareTo(c2.name)
        }
        // Both comparisons were zero at this point, so the categories count as equal.
        return sortNameCompare
    }

    /**
     * 公共品类比较方法
     * @param c1 品类1
     * @param c2 品类2
     * @param topCategoryStatistics 是否使用顶级品类排序
     * @return 比较结果
     */
    @JvmStatic
    fun compareCategoryPair(
        c1: cn.valririo.www.vo.SdkCategory?,
        c2: cn.valririo.www.vo.SdkCategory?,
        topCategoryStatistics: Boolean
    ): Int {
        // Lets callers outside the object apply the same ordering, including the null handling.
        return compareCategories(c1, c2, topCategoryStatistics)
    }
}
