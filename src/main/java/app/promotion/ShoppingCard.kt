/*
 * Selects which of the signed-in user's shopping cards can pay for a set of checkout products, and
 * converts card, basis and selection-rule records into checkout value objects. Card data comes
 * from the shared in-memory list RamStatic.sdkUserState.sellingData.shoppingCards, while rules,
 * bases and selection rules come from local tables keyed by the card's shoppingCardRuleUid.
 * buildUsableCards produces ShoppingCardCost entries, and toShoppingCard turns a chosen entry into
 * a ShoppingCard for the discount step. After discounting, sumShoppingCardUseMoney and
 * buildShoppingCardResult read each card's realUseAmount back out of the DiscountResult.
 */
package app.promotion

import app.db.BrandService
import app.db.ShoppingCardBasisTable
import app.db.ShoppingCardProductRuleDao
import app.db.ShoppingCardRuleDao
import cn.garravan.valririo.checkout.discount.DiscountResult
import cn.garravan.valririo.checkout.vo.ShoppingCard
import cn.garravan.valririo.checkout.vo.ShoppingCardBasis
import cn.garravan.valririo.checkout.vo.ShoppingCardProductSelectionRule
import cn.garravan.valririo.checkout.vo.ShoppingCardProductSelectionRuleItem
import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ShoppingCardResult
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkShoppingCard
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRule
import cn.valririo.www.vo.ShoppingCardCost
import app.display.AppLogger
import java.math.BigDecimal
import app.common.RamStatic

/**
 * The date checks are plain String comparisons against DateUtils2.getDateTimeStr(), so they follow
 * time order only when stored values use the same format. An empty start means the card has
 * already started, and an empty expiry means it never expires.
 */
fun isWithinUseDate(shoppingCard: SdkShoppingCard): Boolean {
    val startUseDateTime = shoppingCard.startUseDateTime
    val expireDateTime = shoppingCard.expireDateTime
    // The start must be strictly earlier than now, so a start equal to the current string fails
    // here. buildUsableCards, by contrast, keeps a card whose start equals now.
    val inStartDate = StringUtil.isEmpty(startUseDateTime) || startUseDateTime!!.compareTo(
        DateUtils2.getDateTimeStr()
    ) < 0
    val outExpireDate = (!StringUtil.isEmpty(expireDateTime)
            && expireDateTime!!.compareTo(DateUtils2.getDateTimeStr()) < 0)

    return inStartDate && !outExpireDate
}

/**
 * Linear scan of the shared card list. It returns null when the list is null or empty or no uid
 * matches, and the first match wins if uids repeat.
 */
private fun findCardByUid(cardUid: Long): SdkShoppingCard? {
    if (RamStatic.sdkUserState.sellingData.shoppingCards == null
        || RamStatic.sdkUserState.sellingData.shoppingCards.isEmpty()
    ) {
        return null
    }

    for (i in 0..<RamStatic.sdkUserState.sellingData.shoppingCards.size) {
        val sdkShoppingCard: SdkShoppingCard = RamStatic.sdkUserState.sellingData.shoppingCards.get(i)
        if (cardUid == sdkShoppingCard.uid) {
            return sdkShoppingCard
        }
    }

    return null
}

/**
 * Loads the basis rows stored for one rule uid and maps them through convertBasises.
 */
fun getBasisesByRuleUid(shoppingCardRuleUid: Long): List<ShoppingCardBasis?> {
    val shoppingCardBasises: List<SyncShoppingCardBasis>? =
        ShoppingCardBasisTable.getInstance().searchData(
            "shoppingCardRuleUid=?", arrayOf(
                shoppingCardRuleUid.toString()
            )
        )

    return convertBasises(shoppingCardBasises)
}

/**
 * A null input yields an empty list, never null. Only uid and categoryUid are carried over to each
 * ShoppingCardBasis.
 */
fun convertBasises(syncShoppingCardBasises: List<SyncShoppingCardBasis>?): List<ShoppingCardBasis?> {
    val shoppingCardBasiss = ArrayList<ShoppingCardBasis?>()

    if (syncShoppingCardBasises == null) {
        return shoppingCardBasiss
    }

    for (syncShoppingCardBasis in syncShoppingCardBasises) {
        val basis = ShoppingCardBasis()
        basis.uid = syncShoppingCardBasis.uid
        basis.categoryUid = syncShoppingCardBasis.categoryUid
        shoppingCardBasiss.add(basis)
    }

    return shoppingCardBasiss
}

/**
 * First collects the category, product and brand uids of the products. It then keeps each card
 * that is enabled, has a positive balance, is inside its date window and has an enabled rule row.
 * A kept card must also match either a basis category or its product selection rule.
 */
fun buildUsableCards(caculateProducts: List<Product>): ArrayList<ShoppingCardCost> {
    val list = ArrayList<ShoppingCardCost>()
    val categories: MutableList<Long> = ArrayList()
    val products: MutableList<Long> = ArrayList()
    val brands: MutableList<Long> = ArrayList()
    for (product in caculateProducts) {
        val sdkProduct = product.sdkProduct
        var productCategoryUid = sdkProduct.categoryUid
        // A product with categoryUid 0 falls back to the uid of its sdkCategory. If that is also
        // missing the value stays 0 and is not recorded, so such a product can match only by
        // product or brand uid.
        if (productCategoryUid == 0L) {
            val sdkCategory = sdkProduct.sdkCategory
            productCategoryUid = sdkCategory?.uid ?: 0
        }
        // These lists may hold duplicates, which is harmless because they are only read with
        // contains.
        if (productCategoryUid != 0L) {
            categories.add(productCategoryUid)
        }
        products.add(sdkProduct.uid)
        val sdkProductBrand = BrandService.getInstance().getBrandByProductUid(sdkProduct.uid)
        if (sdkProductBrand != null) {
            brands.add(sdkProductBrand.uid)
        }
    }

    val sdkShoppingCards = RamStatic.sdkUserState.sellingData.shoppingCards
    if (ListUtils.isNotEmpty(sdkShoppingCards)) {
        val tableShoppingCardBasis = ShoppingCardBasisTable.getInstance()
        // One timestamp is taken before the loop, so every card is judged against the same
        // instant.
        val dateTimeStr = DateUtils2.getDateTimeStr()
        for (sdkShoppingCard in sdkShoppingCards) {
            AppLogger.log(("sdkShoppingCard = " + sdkShoppingCard.uid) + ", banlance = " + sdkShoppingCard.balance)
            val startUseDateTime = sdkShoppingCard.startUseDateTime
            val expireDateTime = sdkShoppingCard.expireDateTime
            if (sdkShoppingCard.enable == 0) {
                continue
            }
            if (sdkShoppingCard.balance.compareTo(BigDecimal.ZERO) <= 0) {
                continue
            }
            if (!StringUtil.isEmpty(startUseDateTime)) {
                // A start later than now skips the card, while a start equal to now passes.
                if (startUseDateTime > dateTimeStr) {
                    continue
                }
            }

            if (!StringUtil.isEmpty(expireDateTime)) {
                if (expireDateTime < dateTimeStr) {
                    continue
                }
            }

            // The card's rule must exist with enable=1; otherwise the card is dropped before its
            // bases are read.
            val sdkShoppingCardRules =
                ShoppingCardRuleDao.getInstance()
                    .searchData("uid=? and enable=?", arrayOf(sdkShoppingCard.shoppingCardRuleUid.toString() + "", "1"))
            if (sdkShoppingCardRules.isEmpty()) {
                continue;
            }
            val shoppingCardBasises = tableShoppingCardBasis.searchData(
                "shoppingCardRuleUid=?", arrayOf(
                    sdkShoppingCard.shoppingCardRuleUid.toString() + ""
                )
            )
            var isCardCanUse = false


            AppLogger.log(("shoppingCardRuleUid = " + sdkShoppingCard.shoppingCardRuleUid) + ", shoppingCardBasises = " + shoppingCardBasises.size)
            // A card qualifies outright if any basis category is among the products' categories.
            // In that case no selection rule is attached.
            for (shoppingCardBasis in shoppingCardBasises) {
                if (categories.contains(shoppingCardBasis.categoryUid)) {
                    isCardCanUse = true
                    break
                }
            }
            // Without a matching basis category, the card is usable only through its product selection rule
            var usableRule: SdkShoppingCardProductSelectionRule? = null
            // Only the first selection-rule row for the rule uid is considered.
            if (!isCardCanUse) {
                val sdkShoppingCardProductSelectionRules = ShoppingCardProductRuleDao.getInstance()
                    .searchData("shoppingCardRuleUid=?", arrayOf<String>(sdkShoppingCard.shoppingCardRuleUid.toString() + ""))
                if (sdkShoppingCardProductSelectionRules.size > 0) {
                    val productSelectionRule = sdkShoppingCardProductSelectionRules.get(0)
                    // When isIncludeAll is not 1, or is null, items are checked. Each entityKey is
                    // tested against the category, brand and product lists together, without
                    // looking at entityType or includeType. For example, an item with key 42
                    // matches if any product has brand uid 42, even when the item was meant as a
                    // category.
                    if (productSelectionRule.isIncludeAll == null || productSelectionRule.isIncludeAll.toInt() != 1) {
                        val productSelectionRuleItems = productSelectionRule.getItems()
                        for (itemRule in productSelectionRuleItems) {
                            val entityKey = itemRule.entityKey
                            if (categories.contains(entityKey) || brands.contains(entityKey) || products.contains(entityKey)) {
                                usableRule = productSelectionRule
                                break
                            }
                        }
                    } else {
                        // isIncludeAll equal to 1 makes the rule usable with no item checks.
                        usableRule = productSelectionRule
                    }
                }
            }

            if ((isCardCanUse || usableRule != null) && !sdkShoppingCardRules.isEmpty()) {
                val sdkShoppingCardRule: SyncShoppingCardRule = sdkShoppingCardRules.get(0)
                val shoppingCardCost = ShoppingCardCost()
                shoppingCardCost.uid = sdkShoppingCard.uid
                // The entry takes the first collected category, which comes from the earliest
                // product with a known category. It is not necessarily the category that matched a
                // basis.
                if (categories.size > 0) {
                    shoppingCardCost.categoryUid = categories.get(0)
                }

                shoppingCardCost.balance = sdkShoppingCard.balance
                shoppingCardCost.expireDateTime = sdkShoppingCard.expireDateTime
                shoppingCardCost.startUseDateTime = sdkShoppingCard.startUseDateTime
                shoppingCardCost.shoppingCardRuleUid = sdkShoppingCard.shoppingCardRuleUid
                shoppingCardCost.shoppingCardBasiss = convertBasises(shoppingCardBasises)
                shoppingCardCost.name = sdkShoppingCardRule.name
                // This stays null when the card qualified through a basis category, and
                // toShoppingCard then produces a null selection rule.
                shoppingCardCost.productSelectionRule = usableRule

                shoppingCardCost.userId = sdkShoppingCard.userId
                shoppingCardCost.shoppingCardRuleUserId = sdkShoppingCard.shoppingCardRuleUserId
                list.add(shoppingCardCost)
            }
        }
    }

    return list
}

/**
 * Returns the converted first rule row for the rule uid, or null when there is none.
 */
fun loadSelectionRule(shoppingCarRuleUid: Long): ShoppingCardProductSelectionRule? {
    val shoppingCardProductSelectionRules = ShoppingCardProductRuleDao.getInstance()
        .searchData("shoppingCardRuleUid=?", arrayOf(shoppingCarRuleUid.toString()))

    if (!shoppingCardProductSelectionRules.isEmpty()) {
        return convertSelectionRule(shoppingCardProductSelectionRules[0])
    }

    return null
}

/**
 * Null in gives null out. Items are copied one for one, with includeType widened to Int.
 */
fun convertSelectionRule(selectProductSelectionRule: SdkShoppingCardProductSelectionRule?): ShoppingCardProductSelectionRule? {
    if (selectProductSelectionRule != null) {
        val shoppingCardProductSelectionRule = ShoppingCardProductSelectionRule()
        shoppingCardProductSelectionRule.uid = selectProductSelectionRule.uid
        shoppingCardProductSelectionRule.isIncludeAll = selectProductSelectionRule.isIncludeAll
        val productSelectionRuleItems: MutableList<ShoppingCardProductSelectionRuleItem> =
            ArrayList<ShoppingCardProductSelectionRuleItem>(selectProductSelectionRule.getItems().size)
        for (item in selectProductSelectionRule.getItems()) {
            val shoppingCardProductSelectionRuleItem = ShoppingCardProductSelectionRuleItem()
            shoppingCardProductSelectionRuleItem.uid = item.uid
            shoppingCardProductSelectionRuleItem.includeType =
                item.includeType.toInt()
            shoppingCardProductSelectionRuleItem.entityType =
                item.entityType
            shoppingCardProductSelectionRuleItem.entityKey =
                item.entityKey
            shoppingCardProductSelectionRuleItem.productSelectionRuleUid =
                item.productSelectionRuleUid

            productSelectionRuleItems.add(shoppingCardProductSelectionRuleItem)
        }
        shoppingCardProductSelectionRule.items = productSelectionRuleItems

        return shoppingCardProductSelectionRule
    }

    return null
}

/**
 * Adds every entry's realUseAmount, including zero amounts, and returns ZERO for a null result.
 */
fun sumShoppingCardUseMoney(discountResult: DiscountResult?): BigDecimal {
    var totalUseMoney = BigDecimal.ZERO
    if (discountResult != null) {
        val shoppingCardUseMoney = discountResult.shoppingCardUseMoney
        for (shoppingCard in shoppingCardUseMoney) {
            AppLogger.logTagged("chlll  ShoppingCard >>> ", MoneyUtil.format(shoppingCard.realUseAmount))
            totalUseMoney = totalUseMoney.add(shoppingCard.realUseAmount)
        }
    }
    return totalUseMoney
}

/**
 * Only cards with a realUseAmount above zero are counted and listed. For example, uses of 30, 0
 * and 20 give a total of 50 with two ShoppingCardCost entries. When the result is null or the use
 * list is null or empty, the amount stays zero and shoppingCardCosts is not set.
 */
fun buildShoppingCardResult(discountResult: DiscountResult?): ShoppingCardResult {
    var shoppingCardCostAmount = BigDecimal.ZERO
    val shoppingCardResult = ShoppingCardResult(shoppingCardCostAmount)
    if (discountResult != null) {
        val shoppingCardUseMoney = discountResult.shoppingCardUseMoney
        if (!shoppingCardUseMoney.isNullOrEmpty()) {
            val shoppingCardCosts = ArrayList<ShoppingCardCost>(shoppingCardUseMoney.size)
            for (shoppingCard in shoppingCardUseMoney) {
                AppLogger.logTagged("chlll  ShoppingCard >>> ", MoneyUtil.format(shoppingCard.realUseAmount))
                if (shoppingCard.realUseAmount.compareTo(BigDecimal.ZERO) > 0) {
                    shoppingCardCostAmount = shoppingCardCostAmount.add(shoppingCard.realUseAmount)

                    // Dates come from the in-memory card and are left null if that card is no
                    // longer in the list.
                    val sdkShoppingCard = findCardByUid(shoppingCard.uid)
                    val shoppingCardCost = ShoppingCardCost()
                    shoppingCardCost.uid = shoppingCard.uid
                    shoppingCardCost.amount = shoppingCard.realUseAmount
                    shoppingCardCost.balance = shoppingCard.balance
                    shoppingCardCost.expireDateTime = sdkShoppingCard?.expireDateTime
                    shoppingCardCost.startUseDateTime = sdkShoppingCard?.startUseDateTime
                    shoppingCardCost.name = shoppingCard.shoppingCardRule.getName()
                    shoppingCardCosts.add(shoppingCardCost)
                }
            }

            shoppingCardResult.shoppingCardCostAmount = shoppingCardCostAmount
            shoppingCardResult.shoppingCardCosts = shoppingCardCosts
        }
    }

    return shoppingCardResult
}

fun toShoppingCard(selectShoppingCardCost: ShoppingCardCost): ShoppingCard {
    val shoppingCard = ShoppingCard()
    shoppingCard.uid = selectShoppingCardCost.uid
    shoppingCard.balance = selectShoppingCardCost.balance
    // useAmount is set to the whole balance, so the card is offered in full to the discount
    // calculation.
    shoppingCard.useAmount = selectShoppingCardCost.balance
    shoppingCard.shoppingCardRuleUid = selectShoppingCardCost.shoppingCardRuleUid
    shoppingCard.shoppingCardBasiss = selectShoppingCardCost.shoppingCardBasiss

    // The selection rule is converted from the SDK form. It is null when the entry qualified by
    // basis category.
    shoppingCard.selectionRule = convertSelectionRule(selectShoppingCardCost.productSelectionRule)
    return shoppingCard
}
