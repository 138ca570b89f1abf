/*
 * Holds the member-payment state of one checkout: the discount rate, shopping-card values, credit
 * and verification flags. It reads and writes the shared checkout data from checkoutDataClone()
 * and the sale in RamStatic. refreshLoginMember fills discountRate from the logged-in member, and
 * applyBalancePayment then pushes that rate into the sale. checkBalanceSufficient compares the
 * amount due with balance plus shopping-card equivalent and shows a deposit warning or a recharge
 * dialog when it falls short. Verification needs are recomputed only after resetVerification marks
 * them unchecked, and many methods dereference checkoutDataClone() with !!, so checkout data must
 * exist.
 */
package app.payment2

import android.content.Intent
import app.promotion.PriceAdjustments
import app.promotion.buildUsableCards
import app.promotion.sumShoppingCardUseMoney
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity
import cn.valririo.www.android_phone_pos.activity.comm.SimpleWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.customer.CustomerRechargeDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.OuterCustomer
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.ShoppingCardCost
import java.math.BigDecimal
import app.display.AppLogger
import app.navigation.DimenUtil
import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic

class CustomerBalanceState {
    /**
     * Stays MoneyUtil.NO_DISCOUNT until updateDiscountFromCustomer runs, so applyBalancePayment
     * called before refreshLoginMember applies no discount.
     */
    var discountRate: BigDecimal? = MoneyUtil.NO_DISCOUNT
        private set

    var isPayConfirmed: Boolean = false

    /**
     * Written only on checkBalanceSufficient's shortfall path, and read there before being
     * rewritten, so the gate at the shortfall check sees the value left by the previous call.
     */
    var isCreditEnabled: Boolean = false
        private set

    var isBalanceSelected: Boolean = false
        private set

    /**
     * Recomputed by updateAuthRequirement only while it equals verifyStateUnchecked();
     * resetVerification puts it back there.
     */
    var authState: Int = verifyStateDefault()
        private set

    var isAuthRequired: Boolean = false

    /**
     * Added to the member balance in checkBalanceSufficient; summed in refreshShoppingCard and
     * zeroed by refreshLoginMember when no member is logged in.
     */
    var equivalentShoppingCardMoney: BigDecimal? = BigDecimal.ZERO

    var outerCustomer: OuterCustomer? = null
        private set

    var extraAmount: BigDecimal? = BigDecimal.ZERO

    /**
     * Cleared together with the checkout data's shoppingCardCost, both in refreshShoppingCard and
     * in onPayMethodChanged.
     */
    var shoppingCardCost: ShoppingCardCost? = null

    var shoppingCardCosts: List<ShoppingCardCost>? = null
        private set

    var warningDialog: WarningDialogFragment? = null

    var isSmsRequired: Boolean = false

    /**
     * Recomputed by updateSmsRequirement only while it equals verifyStateUnchecked().
     */
    var smsState: Int = verifyStateDefault()
        private set

    var isAutoRecharge: Boolean = true

    var loginMemberPoint: BigDecimal? = BigDecimal.ZERO
        private set

    var isCustomerChosen: Boolean = false

    var isForcePay: Boolean = false

    var isDepositPending: Boolean = false

    val paymentCache: PriceAdjustments = PriceAdjustments()

    private var checkEnabled: Boolean = true

    /**
     * After clearing the coupon records, the checkout data's customerCoupons are applied to the
     * cart again as a new ArrayList; an empty list is normalised to null.
     */
    fun resetCoupons() {
        sdkCustomerCouponRecords().clear()
        val checkoutData = checkoutDataClone()!!
        val list = checkoutData.customerCoupons
        if (!list.isNullOrEmpty()) {
            setDiscountCouponsOnCart(ArrayList(list))
        } else {
            checkoutData.customerCoupons = null
        }
    }

    /**
     * A category, when present, wins even if its discount is null; the customer's own discount is
     * used only without a category.
     */
    fun updateDiscountFromCustomer(customer: SdkCustomer) {
        val category = customer.sdkCustomerCategory
        discountRate = if (category != null) category.discount else customer.discount
    }

    /**
     * Does nothing without a member or shopping cards. The combined mode sums the cards into one
     * money amount; separate-pay or cost mode drops the single chosen cost and rebuilds the usable
     * list from resultPlus.
     */
    fun refreshShoppingCard() {
        val checkoutData = checkoutDataClone()!!
        if (checkoutData.loginMember != null && ListUtils.isNotEmpty(checkoutData.customerShoppingCards)) {
            if (!AppSettings.shoppingCardSeparatePay && !FeatureSwitch.useShoppingCardCosts()) {
                val cardList = checkoutData.shoppingCardProducts
                equivalentShoppingCardMoney = sumShoppingCardUseMoney(cardList)
            } else {
                shoppingCardCost = null
                checkoutData.shoppingCardCost = null
                val allItems = checkoutData.resultPlus
                shoppingCardCosts = buildUsableCards(allItems)
            }
        }
    }

    /**
     * Passes null so the amount due is computed. Confirming copies the credit flag that the check
     * just set into isPayConfirmed, and a dialog result opens the new-customer flow.
     */
    fun checkBalance(activity: CheckoutNewActivity) {
        val listener = object : BaseDialogFragment.DialogListener {
            override fun onConfirm() {
                isPayConfirmed = isCreditEnabled
            }

            override fun onCancel() {}

            override fun onResult(data: Intent?) {
                activity.openNewCustomer()
            }
        }
        checkBalanceSufficient(activity, null, listener)
    }

    /**
     * Returns false and leaves the discount alone when no member is logged in. With
     * customerDiscountOnlyBalancePay on, a non-balance payment gets NO_DISCOUNT and
     * customerDiscountUsed false; in every other case the member's discountRate is applied.
     */
    fun applyBalancePayment(isCustomerBalancePay: Boolean): Boolean {
        val checkoutData = checkoutDataClone()!!
        if (checkoutData.loginMember == null) {
            return false
        }
        if (!AppSettings.customerDiscountOnlyBalancePay) {
            setGlobalDiscount(discountRate)
            setCustomerDiscountUsed(true)
        } else if (isCustomerBalancePay) {
            setGlobalDiscount(discountRate)
            setCustomerDiscountUsed(true)
        } else {
            setGlobalDiscount(MoneyUtil.NO_DISCOUNT)
            setCustomerDiscountUsed(false)
        }
        return true
    }

    /**
     * Writes to the shared sale in RamStatic, not to the checkout data.
     */
    fun setGlobalDiscount(discount: BigDecimal?) {
        RamStatic.sdkUserState.sale.customerDiscount = discount
    }

    /**
     * Returns true only when neither the deposit warning nor the recharge dialog is needed. click
     * forces the recharge dialog even without credit or auto-show.
     */
    fun checkBalanceSufficient(
        activity: CheckoutNewActivity,
        needBalance: BigDecimal?,
        callBack: BaseDialogFragment.DialogListener,
        click: Boolean = false
    ): Boolean {
        AppLogger.log("equivalentShoppingCardMoney = $equivalentShoppingCardMoney")

        // When no amount is given, the face value still due is added to every amount in
        // customerPayMethodAmounts(). Example: face value 80 and methods {A: 20} give 100.
        val balance = if (needBalance == null) {
            var otherMethodsTotal = BigDecimal.ZERO
            for ((_, value) in customerPayMethodAmounts()) {
                otherMethodsTotal = otherMethodsTotal.add(value)
            }
            getFaceValueNeedPay().add(otherMethodsTotal)
        } else {
            needBalance
        }

        AppLogger.log("needBalance = $balance")

        var remaining = checkoutDataClone()!!
        // Needs a logged-in member; loginMember is dereferenced without a null check.
        val customerBalance = remaining.loginMember.money
        var realBalance = BigDecimal.ZERO

        val hasBalancePayInList = customerPayMethodAmounts()
            .filterKeys { it.code == 19 }
            .isNotEmpty()

        // The shopping-card equivalent counts only when no code-19 method is in the list and mode
        // is not 13. A negative balance counts as zero, so balance -30 with card 50 gives 50 on
        // this branch and 0 on the other.
        remaining = if (!hasBalancePayInList && RamStatic.sdkUserState.mode != 13) {
            realBalance = if (customerBalance.compareTo(BigDecimal.ZERO) > 0) {
                customerBalance.add(equivalentShoppingCardMoney)
            } else {
                BigDecimal.ZERO.add(equivalentShoppingCardMoney)
            }
            checkoutDataClone()!!
        } else {
            if (customerBalance.compareTo(BigDecimal.ZERO) > 0) {
                realBalance = customerBalance
            }
            checkoutDataClone()!!
        }

        AppLogger.log("realBalance = $realBalance")

        val minBalanceSetting = AppSettings.customerDepositRule
        val depositAmount: BigDecimal? = minBalanceSetting?.getDepositAmount()

        // Example: realBalance 100 and deposit 30 leave 70 spendable, so a due amount of 80 shows
        // the warning and returns false.
        if (!skipBalanceCheck() && depositAmount != null && depositAmount.compareTo(BigDecimal.ZERO) > 0) {
            // The deposit must stay on the account, so it is not spendable
            val availableBalance = realBalance.subtract(depositAmount)
            if (balance.compareTo(availableBalance) > 0) {
                val balanceStr = MoneyUtil.format(depositAmount)
                val warningDialog = SimpleWarningDialogFragment.newInstance(
                    activity.getString(R.string.customer_mini_balance_warning, balanceStr)
                )
                warningDialog.setSingleButton(true)
                warningDialog.show(activity)
                return false
            }
        }

        if (!skipBalanceCheck() && balance.compareTo(realBalance) > 0) {
            // Without a click, a shortfall opens the dialog only if credit was enabled by an
            // earlier check or autoShowRecharge is set; otherwise it fails silently.
            if (!click && !isCreditEnabled && !AppSettings.autoShowRecharge) {
                return false
            }
            remaining = checkoutDataClone()!!
            // A negative balance is added back so the recharge also covers the debt. Example:
            // balance -30, card 50, due 100 gives realBalance 20 and recharge 80.
            if (customerBalance.compareTo(BigDecimal.ZERO) <= 0) {
                realBalance = realBalance.add(customerBalance)
            }

            val rechargeAmount = balance.subtract(realBalance)
            AppLogger.log("rechargeAmount = $rechargeAmount")

            val messageBuilder = StringBuilder(16)
                .append(
                    DimenUtil.getString(
                        R.string.customer_balance_need_recharge,
                        CurrencyConfig.symbol + MoneyUtil.format(rechargeAmount)
                    )
                )

            // Credit is offered only when the member's credit flag is 1, and it is withdrawn below
            // if the limit cannot cover the amount due.
            isCreditEnabled = remaining.loginMember.credit == 1
            if (isCreditEnabled) {
                val creditLimit = remaining.loginMember.creditLimit
                // A null limit keeps credit enabled. Otherwise due must not exceed realBalance
                // plus limit, and the message shows the limit minus any existing debt. Example:
                // limit 200 and balance -50 show 150.
                if (creditLimit != null && balance.compareTo(realBalance.add(creditLimit)) > 0) {
                    val creditDebt = if (customerBalance.compareTo(BigDecimal.ZERO) < 0) {
                        creditLimit.add(customerBalance)
                    } else {
                        creditLimit
                    }
                    messageBuilder.append("\uFF0C\n")
                    messageBuilder.append(
                        DimenUtil.getString(
                            R.string.credit_limit_not_enough,
                            MoneyUtil.format(creditLimit),
                            MoneyUtil.format(creditDebt)
                        )
                    )
                    isCreditEnabled = false
                }
            }

            // This path always returns false, so any further step after recharge or credit comes
            // through the callback.
            val dialog = CustomerRechargeDialogFragment.newInstance(messageBuilder.toString())
            dialog.setCreditPay(isCreditEnabled)
            dialog.setCallBack(callBack)
            dialog.show(activity)
            return false
        }
        return true
    }

    fun updateAuthRequirement() {
        // The state is reset to default before the member check, so with no member nothing is
        // recomputed until resetVerification runs.
        if (authState != verifyStateUnchecked()) return

        isAuthRequired = false
        authState = verifyStateDefault()

        val checkoutData = checkoutDataClone()!!
        if (checkoutData.loginMember == null) return

        var needPassword = false
        var smsCheck = false
        val customer = checkoutData.loginMember

        // Separate mode picks the fromCard or fromInput flag by RamStatic.customerFromCard. A
        // password is asked only if the member has one, falling back to userOption.customerPayAuth
        // when no config exists, and SMS needs a non-blank phone.
        if (FeatureSwitch.isSeparateVerifyMode()) {
            if (StringUtil.isNotEmpty(customer.password)) {
                val sInputPay = AppSettings.customerPayPasswordConfig
                if (sInputPay != null) {
                    needPassword = if (RamStatic.customerFromCard) {
                        sInputPay.fromCard == 1
                    } else {
                        sInputPay.fromInput == 1
                    }
                    isAuthRequired = needPassword
                } else {
                    val userOption = RamStatic.userOption
                    if (userOption != null && userOption.customerPayAuth == 1) {
                        needPassword = true
                        isAuthRequired = true
                    }
                }
            }

            val sAddInputPay = AppSettings.customerPaySmsConfig
            if (sAddInputPay != null) {
                if (RamStatic.customerFromCard) {
                    if (sAddInputPay.fromCardSms == 1 && StringUtil.isNotBlank(customer.tel)) {
                        smsCheck = true
                        isAuthRequired = true
                    }
                } else {
                    if (sAddInputPay.fromInputSms == 1 && StringUtil.isNotBlank(customer.tel)) {
                        smsCheck = true
                        isAuthRequired = true
                    }
                }
            }
        } else {
            val userOption = RamStatic.userOption
            if (userOption != null && userOption.customerPayAuth == 1) {
                if (StringUtil.isNotEmpty(customer.password)) {
                    needPassword = true
                    isAuthRequired = true
                }
            }
            val sAddInputPay = AppSettings.customerPaySmsConfig
            // SMS is needed only when the bitwise and of both SMS flags equals 1, as when both are
            // 1. It applies with a phone, or without one when no password is required.
            if (sAddInputPay != null && (sAddInputPay.fromInputSms and sAddInputPay.fromCardSms) == 1) {
                if (StringUtil.isNotBlank(customer.tel)) {
                    smsCheck = true
                    isAuthRequired = true
                } else if (!needPassword) {
                    smsCheck = true
                    isAuthRequired = true
                }
            }
        }

        // Password-only gives the default state even though isAuthRequired is true, so the state
        // separates only the SMS cases.
        authState = if (needPassword && smsCheck) {
            verifyStatePasswordAndSms()
        } else if (smsCheck) {
            verifyStateSms()
        } else {
            verifyStateDefault()
        }
    }

    fun updateSmsRequirement() {
        val checkoutData = checkoutDataClone()!!
        // The member check comes before the unchecked test, so with no member smsState stays
        // unchecked, unlike authState.
        if (checkoutData.loginMember == null) return
        if (smsState != verifyStateUnchecked()) return

        isSmsRequired = false
        smsState = verifyStateDefault()

        var inputSms = false
        var result = false
        // The password part depends only on passwordVerifyEnabled, and the SMS config here is
        // applied without checking the phone number.
        if (StringUtil.isNotEmpty(checkoutData.loginMember.password)) {
            result = AppSettings.passwordVerifyEnabled
            isSmsRequired = result
        }

        if (FeatureSwitch.isSeparateVerifyMode()) {
            val sPaySms = AppSettings.secondarySmsVerifyConfig
            if (sPaySms != null) {
                if (RamStatic.customerFromCard) {
                    if (sPaySms.fromCardSms == 1) {
                        isSmsRequired = true
                        inputSms = true
                    }
                } else {
                    if (sPaySms.fromInputSms == 1) {
                        isSmsRequired = true
                        inputSms = true
                    }
                }
            }
        } else {
            val sPaySms = AppSettings.secondarySmsVerifyConfig
            if (sPaySms != null && (sPaySms.fromInputSms and sPaySms.fromCardSms) == 1) {
                isSmsRequired = true
                inputSms = true
            }
        }

        smsState = if (result && inputSms) {
            verifyStatePasswordAndSms()
        } else if (inputSms) {
            verifyStateSms()
        } else {
            verifyStateDefault()
        }
    }

    /**
     * Must run before the two update methods will recompute anything.
     */
    fun resetVerification() {
        isAuthRequired = false
        authState = verifyStateUnchecked()
        isSmsRequired = false
        smsState = verifyStateUnchecked()
    }

    /**
     * Acts only while a shopping-card cost is chosen; a method code that is null or not 19 clears
     * it.
     */
    fun onPayMethodChanged(newMethod: SdkCustomerPayMethod) {
        val currentShoppingCardCost = shoppingCardCost
        if (currentShoppingCardCost == null) return
        val methodCode = newMethod.code
        if (methodCode == null || methodCode != 19) {
            shoppingCardCost = null
            checkoutDataClone()!!.shoppingCardCost = null
        }
    }

    /**
     * Without a member, only the card equivalent is zeroed; discountRate and loginMemberPoint keep
     * the previous member's values.
     */
    fun refreshLoginMember() {
        val checkoutData = checkoutDataClone()!!
        if (checkoutData.loginMember != null) {
            val loginMember = checkoutData.loginMember
            updateDiscountFromCustomer(loginMember)
            loginMemberPoint = checkoutData.loginMember.point
        } else {
            equivalentShoppingCardMoney = BigDecimal.ZERO
        }
    }

    /**
     * Paired with setGlobalDiscount in applyBalancePayment, so the checkout flag matches the
     * discount pushed to the sale.
     */
    fun setCustomerDiscountUsed(use: Boolean) {
        val checkoutData = checkoutDataClone()!!
        checkoutData.customerDiscountUsed = use
    }
}
