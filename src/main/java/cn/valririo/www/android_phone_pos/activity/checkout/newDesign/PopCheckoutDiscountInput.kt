/*
 * Lets the cashier set an order discount in one of three linked fields and choose how the total is
 * rounded: a rate (discountTv), an amount taken off (subMoneyTv) or the amount after discount
 * (afterMoneyTv). Keyboard input lands in whichever field is activated. That field's TextWatcher
 * debounces through scheduleRecalculate, which later calls handleInput on the main thread to write
 * the discount into CheckoutSession and RamStatic state. A RefreshEvent of type 19 then rewrites
 * the inactive fields, and pendingRefresh marks refreshes caused by rounding changes. Rounding
 * comes from a popup priced by computeRounding or from a custom-amount activity; the keyboard's
 * confirm action re-applies the last input with limit checks and closes.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.squareup.otto.Subscribe as EventSubscriber
import cn.garravan.valririo.checkout.discount.DiscountResult
import cn.garravan.valririo.checkout.vo.DiscountContext
import cn.garravan.valririo.checkout.vo.RoundingType
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.databinding.PopCheckoutDiscountInputBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.AsyncTaskRunner
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.JsonFieldUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.SdkCashier
import app.display.AppLogger
import app.navigation.DimenUtil
import app.payment2.AmountChecker
import app.payment2.CheckUtil
import app.payment2.CheckoutSession
import popup.DiscountPopupWindow
import selling.SellingManager
import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.text.Regex

/**
 * @DESC：新结账页面传进来的折扣输入PopWindow
 */
class PopCheckoutDiscountInput : PopBaseActivity(), View.OnClickListener {

    /**
     * RESULT_ROUNDING_CUSTOM is the request code given to startActivityForResult and matched in
     * onActivityResult. In handleInput, ACTION_KEYBOARD applies with limit checks and returns
     * their outcome, while ACTION_BUTTON, used by the debounce timer, applies without checks.
     */
    companion object {
        const val RESULT_ROUNDING_CUSTOM = 329
        private const val ACTION_KEYBOARD = 1
        private const val ACTION_BUTTON = 0

        /**
         * Codes for which field produced an input. The watchers pass the literals 0 from
         * discountTv, 1 from afterMoneyTv and 2 from subMoneyTv, matching INPUT_AMOUNT,
         * INPUT_AFTER_DISC and INPUT_RATE. INPUT_ROUNDING is used only by the rounding paths, and
         * INPUT_NONE is the starting value of lastCode.
         */
        private const val INPUT_NONE = -1
        private const val INPUT_AMOUNT = 0
        private const val INPUT_AFTER_DISC = 1
        private const val INPUT_RATE = 2
        private const val INPUT_ROUNDING = 3
    }

    private lateinit var binding: PopCheckoutDiscountInputBinding
    /**
     * Taken from the "checkoutCompareAmount" extra; when present it is the upper bound a custom
     * rounding amount is checked against in onActivityResult.
     */
    private var compareAmount: BigDecimal? = null
    /**
     * Set in onCreate only when the sale already has a manualDiscount. It then prefills the fields
     * and is what onTitleLeftClick writes back.
     */
    private var originalAmount: BigDecimal? = null
    /**
     * Read from the required "discount" extra in onCreate; onTitleLeftClick restores it into the
     * rate field.
     */
    private var initialDiscount: BigDecimal? = BigDecimal.ZERO
    private lateinit var keyboard: GenNumberKeyboardFragment
    /**
     * True when sdkUserState.sellingMode is 2. It switches comparisons to absolute values and
     * allows a "-" sign on the keyboard.
     */
    private var isReturnMode = false
    /**
     * Set only by onTitleLeftClick. Once true, the back key is passed on, an empty discountable
     * amount closes the popup instead of showing a toast, and onRefresh sends ENTER to the
     * keyboard.
     */
    private var backAllowed = false
    /**
     * Read by selectActiveMode and onTitleLeftClick to decide which field to activate and which
     * value to restore.
     */
    private var inputMode = INPUT_AMOUNT
    private var discountPopup: DiscountPopupWindow? = null
    /**
     * Set by rounding changes before repricing. While true, the subMoneyTv and discountTv watchers
     * ignore edits to their active field; the next type-19 refresh writes the reduction field and
     * clears it.
     */
    private var pendingRefresh = false
    /**
     * True from the moment a recalculation is scheduled until the posted task has run; the
     * keyboard's confirm action does nothing meanwhile.
     */
    private val calculating = AtomicBoolean(false)
    /**
     * Replaced on every schedule, because a java.util.Timer cannot accept new tasks once
     * cancelled.
     */
    private var delayTimer = Timer("delayCalculate")
    /**
     * Captured when the activity is constructed so that onTitleLeftClick can put the global
     * rounding type back.
     */
    private var savedRoundingType: RoundingType = RamStatic.roundingType

    /**
     * Updated only when a debounced recalculation runs; the confirm action re-applies this input
     * type and skips the limit path when it is INPUT_NONE or INPUT_ROUNDING.
     */
    private var lastCode = INPUT_NONE

    /**
     * Writes one log line with the logged-in cashier's job number, the type text, the amount as a
     * plain string and, when given, the authorizing cashier's job number. Missing values are
     * replaced by fallback text.
     */
    private fun logWipeOperation(wipeTypeText: String, wipeAmount: BigDecimal?, authorizeCashier: SdkCashier?) {
        val cashierJobNumber = RamStatic.cashierData?.getLoginCashier()?.getJobNumber() ?: "未知"
        val authCashierInfo = authorizeCashier?.getJobNumber()?.let { ", 授权收银员=$it" } ?: ""
        val wipeAmountStr = wipeAmount?.toPlainString() ?: "未知"
        AppLogger.getInstance().log(
            "抹零操作：操作收银员=" + cashierJobNumber +
                ", 类型=" + wipeTypeText +
                ", 金额=" + wipeAmountStr + authCashierInfo
        )
    }

    /** 抹零支付方式门控：balanceWipeLimitPayMethods 非空时检查交集，空则放行 */
    private fun isPayMethodAllowed(context: DiscountContext): Boolean {
        // A null user option counts as an empty list, so every payment method is allowed.
        val balanceWipeLimitPayMethods = RamStatic.userOption?.balanceWipeLimitPayMethods ?: ""
        if (balanceWipeLimitPayMethods.isNotEmpty()) {
            // Once a restriction list exists, a sale with no payment methods is refused.
            if (context.paymethods.size <= 0) {
                return false
            }
            val paymethodCodes = context.paymethods.map { it.code }
            // Splits on commas, drops trailing empty entries and parses each entry: "1,3," gives
            // [1, 3]. An entry that is not an integer makes toInt throw.
            val limitPaymethodArr = balanceWipeLimitPayMethods.split(Regex("[,]")).dropLastWhile { it.isEmpty() }.map { it.toInt() }
            // Allowed when at least one of the sale's payment codes appears in the list, e.g.
            // codes [2, 3] against [1, 3] passes.
            return paymethodCodes.any { it in limitPaymethodArr }
        }
        return true
    }

    /**
     * Shows the summary view only when the builder has text, and hides it otherwise.
     */
    private fun showExtInfo(extSb: StringBuilder) {
        binding.extInfoTv.visibility = if (extSb.isNotEmpty()) {
            binding.extInfoTv.text = extSb
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Activates a field by simulating a click on its button. INPUT_ROUNDING and INPUT_NONE match
     * no branch and leave the activation unchanged.
     */
    private fun selectActiveMode() {
        when (inputMode) {
            INPUT_AMOUNT -> onClick(binding.discountBtn)
            INPUT_AFTER_DISC -> onClick(binding.afterMoneyBtn)
            INPUT_RATE -> onClick(binding.subMoneyBtn)
        }
    }

    /**
     * Hides preset rate buttons below the cashier's lowest allowed discount, then tidies each row
     * so that separators and empty rows disappear.
     */
    private fun updateButtonVisibility() {
        val lowestDiscount = RamStatic.cashierData.getLoginCashier().getLowestDiscount()
        val discountButtons = listOf(
            binding.d98 to 98,
            binding.d95 to 95,
            binding.d90 to 90,
            binding.d88 to 88,
            binding.d85 to 85,
            binding.d80 to 80,
            binding.d70 to 70,
            binding.d60 to 60
        )
        for ((button, rate) in discountButtons) {
            // A null lowest discount shows every preset; with 85, the 80, 70 and 60 buttons are
            // hidden.
            button.visibility = if (lowestDiscount != null && rate < lowestDiscount) View.GONE else View.VISIBLE
        }
        for (layout in listOf(binding.discountLl1, binding.discountLl2)) {
            // 奇数位的分隔控件只在两侧按钮都可见时显示
            for (i in 1 until layout.childCount step 2) {
                // Rows alternate button, separator, button, so even indexes are buttons. This
                // assumes an odd child count so that index i + 1 exists.
                layout.getChildAt(i).visibility =
                    if (layout.getChildAt(i - 1).visibility == View.VISIBLE && layout.getChildAt(i + 1).visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }
            // A row stays visible only if at least one of its even-indexed buttons is visible.
            layout.visibility =
                if ((0 until layout.childCount step 2).any { layout.getChildAt(it).visibility == View.VISIBLE }) View.VISIBLE else View.GONE
        }
    }

    /**
     * Sets the keyboard's wipe button label, selection and boldness from the current discount
     * result and the global rounding settings. It is rerun on each type-19 refresh.
     */
    private fun updateWipeButton() {
        val fragment = keyboard
        val button: Button = fragment.getWipeButton()
        val discountResult = RamStatic.sdkUserState.state.discountResult
        val context = discountResult.getDiscountContext()

        // When the payment methods do not allow rounding, the button is disabled and nothing else
        // is changed.
        if (!isPayMethodAllowed(context)) {
            button.isEnabled = false
            return
        }

        // With no balance wipe mode, rounding type NONE or a positive wipeLimit, the button shows
        // its plain unselected label.
        if (!RamStatic.hasBalanceWipeMode()
            || RamStatic.roundingType == RoundingType.NONE
            || AppSettings.wipeLimit > 0
        ) {
            button.isSelected = false
            button.setTypeface(null, Typeface.NORMAL)
            button.text = "抹零"
            return
        }

        button.isSelected = true
        button.setTypeface(null, Typeface.BOLD)

        val rounding = discountResult.getRounding()
        val userOption = RamStatic.userOptionExt

        // Without a manual wipe mode setting, the button stays selected but shows only the plain
        // label.
        if (userOption == null || TextUtils.isEmpty(userOption.manualBalanceWipeMode)) {
            button.text = "抹零"
            return
        }

        // A manually chosen wipe type shows its label plus the formatted rounding; a rounding of
        // 0.07 with WIPE_ZERO_FEN shows the fen label followed by "-" and the formatted 0.07.
        if (RamStatic.sdkUserState.halveWipeEnabled) {
            var wipeText = "抹零"
            when (RamStatic.roundingType) {
                RoundingType.WIPE_ZERO_FEN -> wipeText = "抹分 " + formatRounding(rounding)
                RoundingType.WIPE_ZERO_JIAO -> wipeText = "抹角 " + formatRounding(rounding)
                RoundingType.WIPE_ZERO_YUAN -> wipeText = "抹元 " + formatRounding(rounding)
                else -> {}
            }
            button.text = wipeText
        } else {
            // Return mode shows no automatic rounding amount and the button reverts to its plain
            // unselected state.
            if (isPayMethodAllowed(context) && !isReturnMode) {
                button.text = "自动 " + formatRounding(rounding)
            } else {
                button.isSelected = false
                button.setTypeface(null, Typeface.NORMAL)
                button.text = "抹零"
            }
        }
    }

    /** 启动自定义抹零金额输入 */
    private fun launchCustomRoundingInput(context: DiscountContext) {
        // Does nothing unless FeatureSwitch is on. The started activity's result comes back to
        // onActivityResult under RESULT_ROUNDING_CUSTOM.
        if (!FeatureSwitch.isEnabled()) {
            return
        }
        val intent = Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.evvoVel.PopQuantityInputActivity")
        // The current custom rounding amount prefills the input, or zero when none is set.
        val initMoney = if (context.roundingMoney != null)
            context.roundingMoney as BigDecimal?
        else
            BigDecimal.ZERO
        intent.putExtra("quantity", initMoney)
        intent.putExtra("title", getString(R.string.custom_amount_rounding))
        intent.putExtra("action", 0)
        intent.putExtra("type", 0)
        intent.putExtra("limitToInitialQuantity", false)
        startActivityForResult(intent, RESULT_ROUNDING_CUSTOM)
    }

    /** 弹出抹零选项 Popup */
    private fun showWipePopup(disBtn: View?) {
        // A missing anchor or a popup already showing makes this a no-op, so repeated taps do not
        // stack popups.
        if (disBtn == null) return
        if (discountPopup != null && discountPopup!!.isShowing) return

        val sellingData = CheckoutSession.sellingData()!!
        val discountResult = sellingData.discountResult
        val context = discountResult.getDiscountContext()

        val view = LayoutInflater.from(this).inflate((R.layout.pop_wipe_zero), null)
        val cancel = view.findViewById<View>((R.id.cancel))
        val cloudLl = view.findViewById<View>((R.id.cloud_ll))
        val cloudTv = view.findViewById<TextView>((R.id.cloud_tv))
        val fenLl = view.findViewById<View>((R.id.fen_ll))
        val fenTv = view.findViewById<TextView>((R.id.fen_tv))
        val jiaoLl = view.findViewById<View>((R.id.jiao_ll))
        val jiaoTv = view.findViewById<TextView>((R.id.jiao_tv))
        val yuanLl = view.findViewById<View>((R.id.yuan_ll))
        val yuanTv = view.findViewById<TextView>((R.id.yuan_tv))
        val customLl = view.findViewById<View>((R.id.custom_ll))
        val customDv = view.findViewById<View>((R.id.custom_dv))

        val userOptionExt = RamStatic.userOptionExt

        // 自定义抹零可见性：allowCustomAmountRounding==1 && FeatureSwitch && 非退货 && 支付方式匹配
        val allowCR = userOptionExt?.getAllowCustomAmountRounding()
        // Custom rounding needs allowCustomAmountRounding equal to 1, the feature switch, a normal
        // sale and an allowed payment method.
        val allowCustomRounding = userOptionExt != null
            && allowCR != null
            && allowCR.toInt() == 1
        val showCustomRounding = allowCustomRounding
                && FeatureSwitch.isEnabled()
                && !isReturnMode
                && isPayMethodAllowed(context)
        if (!showCustomRounding) {
            customLl.visibility = View.GONE
            customDv.visibility = View.GONE
        }

        val buttonWidth = DimenUtil.getPixelSize(this, (R.dimen.bottomButtonWidthLarge))
        val buttonHeight = DimenUtil.getPixelSize(this, (R.dimen.setting_item_height))
        // 取消按钮固定占一行
        var count = 1
        // count tracks the number of visible rows; it sizes the vertical offset that centres the
        // popup on the anchor.
        if (showCustomRounding) count++

        if (RamStatic.hasBalanceWipeMode()) {
            // The cloud option shows the rounding that the user option's own rounding type would
            // give, and only when rounding is allowed, active and not in return mode.
            if (!isPayMethodAllowed(context) || RamStatic.roundingType == RoundingType.NONE || isReturnMode) {
                cloudLl.visibility = View.GONE
            } else {
                val cloudType = RamStatic.resolveRoundingType(RamStatic.userOption)
                cloudTv.text = formatRounding(computeRounding(context, discountResult, cloudType))
                count++
            }
        } else {
            cloudLl.visibility = View.GONE
        }

        // manualBalanceWipeMode is read as JSON. "manualWipe" equal to 1 shows all three wipe
        // options; otherwise each option needs its own flag equal to 1, and a missing key counts
        // as 0.
        val balanceWipeSetting = RamStatic.userOptionExt.let { if (it == null) "" else it.manualBalanceWipeMode }
        val extJsonManual = JsonFieldUtil.getInt(balanceWipeSetting, "manualWipe", 0) == (1)
        val showFen = extJsonManual || JsonFieldUtil.getInt(balanceWipeSetting, "balanceWipeZeroFen", 0) == 1
        val showJiao = extJsonManual || JsonFieldUtil.getInt(balanceWipeSetting, "balanceWipeZeroJiao", 0) == 1
        val showYuan = extJsonManual || JsonFieldUtil.getInt(balanceWipeSetting, "balanceWipeZeroYuan", 0) == 1

        if (showFen) {
            fenTv.text = formatRounding(computeRounding(context, discountResult, RoundingType.WIPE_ZERO_FEN))
            count++
        } else {
            fenLl.visibility = View.GONE
        }

        if (showJiao) {
            jiaoTv.text = formatRounding(computeRounding(context, discountResult, RoundingType.WIPE_ZERO_JIAO))
            count++
        } else {
            jiaoLl.visibility = View.GONE
        }

        if (showYuan) {
            yuanTv.text = formatRounding(computeRounding(context, discountResult, RoundingType.WIPE_ZERO_YUAN))
            count++
        } else {
            yuanLl.visibility = View.GONE
        }

        val p = this
        // The listeners capture this context and discountResult, so the amounts they compute and
        // log use the state at the moment the popup opened.
        cancel.setOnClickListener { onClearRoundingClick(context, p, it) }
        cloudLl.setOnClickListener { onCloudWipeClick(context, p, discountResult, it) }
        fenLl.setOnClickListener { onFenWipeClick(context, p, discountResult, it) }
        jiaoLl.setOnClickListener { onJiaoWipeClick(context, p, discountResult, it) }
        yuanLl.setOnClickListener { onYuanWipeClick(context, p, discountResult, it) }
        customLl.setOnClickListener { onCustomRoundingClick(p, context, it) }

        // Wraps the inflated view in a popup sized to its content, with a transparent background
        // and an elevation of 10.
        discountPopup = DiscountPopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        discountPopup!!.setBackgroundDrawable(ColorDrawable(0))
        discountPopup!!.setOutsideTouchable(true)
        discountPopup!!.setElevation(10f)

        // Horizontally centres the popup on the anchor: with buttonWidth 300 and an anchor 200
        // wide, x is -50.
        val dropDownX = -(buttonWidth - disBtn.width) / 2
        // Lifts the popup so its centre meets the anchor's centre: with 4 rows of 100 and an
        // anchor 120 high, y is -(120 + (400 - 120) / 2) = -260.
        val dropDownY = -(disBtn.height + (buttonHeight * count - disBtn.height) / 2)
        discountPopup!!.showAsDropDown(disBtn, dropDownX, dropDownY)
    }

    /**
     * The sale is priced again with the rounding type just chosen, so wiping fen turns 12.37 into
     * 12.30. The pay amount is that total, the rounding is what the type removed, and no change is
     * due.
     */
    private fun wipeRoundingRemainder() {
        CheckoutSession.reprice()
        val sellingData = CheckoutSession.sellingData()!!
        val rounded = sellingData.amount
      CheckoutSession.setPayAmount(rounded)
      CheckoutSession.setRoundingAmount(sellingData.discountResult?.getRounding() ?: BigDecimal.ZERO)
      CheckoutSession.setChangeAmount(BigDecimal.ZERO)

        // The keys are collected in the map's iteration order, which decides which payment counts
        // as first.
        val paymentKeys = ArrayList<cn.valririo.www.vo.SdkCustomerPayMethod>()
        for (entry in CheckoutSession.payItems().entries) {
            paymentKeys.add(entry.key)
        }

        if (ListUtils.isNotEmpty(paymentKeys)) {
            val size = paymentKeys.size
            // With two or more payments, the second is set to the rounded total minus the first,
            // so those two add up to it: 12.30 with 10.00 first gives 2.30. Later payments are
            // left as they are.
            if (size > 1) {
                val lastAmount = rounded.subtract(CheckoutSession.payItems().get(paymentKeys.get(0)))
              CheckoutSession.payItems().put(paymentKeys.get(1), lastAmount)
            } else {
              // A single payment takes the whole rounded total.
              CheckoutSession.payItems().put(paymentKeys.get(0), rounded)
            }
        }

        val sellingData2 = CheckoutSession.sellingData()!!
        CheckUtil.check(sellingData2.tempReturnList.isNotEmpty())
    }

    /**
     * Applies a custom rounding amount: it is stored on the context and as the order discount.
     * Rounding type is set to NONE and halve wipe is turned off so the type-based rounding no
     * longer applies, then the popup is closed.
     */
    private fun applyRounding(context: DiscountContext, amount: BigDecimal) {
        pendingRefresh = true
        context.setRoundingMoney(amount)
        RamStatic.sdkUserState.setOrderDiscount(amount)
        pendingRefresh = true
        RamStatic.sdkUserState.halveWipeEnabled = false
        RamStatic.roundingType = RoundingType.NONE
        CheckUtil.check(CheckoutSession.sellingData()!!.tempReturnList.isNotEmpty())
        dismissPopup()
    }

    /**
     * A positive rounding means money was removed and is shown with "-"; a negative one was added
     * and gets "+". Zero has no sign.
     */
    private fun formatRounding(rounding: BigDecimal): String {
        val sign = when {
            rounding.compareTo(BigDecimal.ZERO) > 0 -> "-"
            rounding.compareTo(BigDecimal.ZERO) < 0 -> "+"
            else -> ""
        }
        return sign + MoneyUtil.format(rounding.abs())
    }

    /**
     * Builds the note about the amount that cannot be discounted (empty when that amount is not
     * positive) and returns it with the total additional fee, or zero without a discount result.
     */
    private fun buildDiscountSummary(): Pair<StringBuilder, BigDecimal> {
        val extSb = StringBuilder(64)
        if (CheckoutSession.nonDiscountAmount().signum() > 0) {
            extSb.append(getString(R.string.checkout_cannot_discount_ph, CurrencyConfig.symbol + ItemAmountUtil.formatAmount(CheckoutSession.nonDiscountAmount())))
        }

        val dr = RamStatic.sdkUserState.state.discountResult
        val extraFee = dr?.getTotalAdditionalFee() ?: BigDecimal.ZERO

        return Pair(extSb, extraFee)
    }

    /**
     * Returns what the given rounding type would remove from the total: positive when it goes
     * down, negative when it goes up. The total is the sale amount (absolute in return mode) plus
     * the current rounding, i.e. the amount before any rounding. The context argument takes no
     * part.
     */
    fun computeRounding(context: DiscountContext, result: DiscountResult, roundingType: RoundingType): BigDecimal {
        val baseAmount = if (isReturnMode) RamStatic.sdkUserState.state.amount.abs() else RamStatic.sdkUserState.state.amount
        val rounding = result.getRounding()
        val cashTotal = baseAmount.add(rounding)
        val zero = BigDecimal.ZERO

        // A zero or negative total never rounds, so the result is 0.
        if (cashTotal.compareTo(zero) <= 0) {
            return zero
        }

        val rounded: BigDecimal
        if (roundingType == RoundingType.ROUNDING_FEN) {
            // The ROUNDING types round half up to fen, jiao or yuan: 12.374 at fen gives 12.37, so
            // the result is 0.004.
            rounded = cashTotal.setScale(2, RoundingMode.HALF_UP)
        } else if (roundingType == RoundingType.ROUNDING_JIAO) {
            rounded = cashTotal.setScale(1, RoundingMode.HALF_UP)
        } else if (roundingType == RoundingType.ROUNDING_YUAN) {
            rounded = cashTotal.setScale(0, RoundingMode.HALF_UP)
        } else if (roundingType == RoundingType.WIPE_ZERO_FEN) {
            // The WIPE_ZERO types always round down. Fen: 12.37 becomes 12.3, result 0.07; jiao:
            // 12.37 becomes 12, result 0.37.
            rounded = cashTotal.setScale(1, RoundingMode.FLOOR)
        } else if (roundingType == RoundingType.WIPE_ZERO_JIAO) {
            rounded = cashTotal.setScale(0, RoundingMode.FLOOR)
        } else if (roundingType == RoundingType.WIPE_ZERO_YUAN) {
            // Yuan wipes to a multiple of ten: 12.37 / 10 = 1.2370, floored to 1, times 10 is 10,
            // result 2.37.
            val divided = cashTotal.divide(BigDecimal.TEN, 4, RoundingMode.FLOOR)
            val floored = divided.setScale(0, RoundingMode.FLOOR)
            rounded = floored.multiply(BigDecimal.TEN)
        } else if (roundingType == RoundingType.MEDIAN_DOWN) {
            // MEDIAN_DOWN works on the remainder below 0.1. Under 0.05 it drops to x.x0 (12.33
            // gives 12.30, result 0.03); above 0.05 it goes to x.x5 (12.37 gives 12.35, result
            // 0.02); exactly 0.05 stays.
            val roundTo = BigDecimal("0.05")
            val total = BigDecimal("0.1")
            val down = cashTotal.remainder(total)
            if (down.compareTo(zero) != 0) {
                if (down.compareTo(roundTo) < 0) {
                    rounded = cashTotal.subtract(down)
                } else if (down.compareTo(roundTo) != 0) {
                    val curRounded = cashTotal.subtract(down)
                    rounded = curRounded.add(roundTo)
                } else {
                    rounded = cashTotal
                }
            } else {
                rounded = cashTotal
            }
        } else if (roundingType == RoundingType.MEDIAN) {
            // MEDIAN moves any nonzero remainder to x.x5: 12.31 gives 12.35, result -0.04; 12.38
            // gives 12.35, result 0.03.
            val total = BigDecimal("0.1")
            val down = cashTotal.remainder(total)
            if (down.compareTo(zero) != 0) {
                val remove = cashTotal.subtract(down)
                val roundTo = BigDecimal("0.05")
                rounded = remove.add(roundTo)
            } else {
                rounded = cashTotal
            }
        } else if (roundingType == RoundingType.MEDIAN_UP) {
            // MEDIAN_UP rounds up to the next 0.05: 12.32 gives 12.35, result -0.03; 12.37 gives
            // 12.40, result -0.03; exactly 0.05 stays.
            val roundTo = BigDecimal("0.05")
            val total = BigDecimal("0.1")
            val down = cashTotal.remainder(total)
            if (down.compareTo(zero) != 0) {
                if (down.compareTo(roundTo) < 0) {
                    val removed = cashTotal.subtract(down)
                    rounded = removed.add(roundTo)
                } else if (down.compareTo(roundTo) != 0) {
                    val removed = cashTotal.subtract(down)
                    val first = removed.add(roundTo)
                    rounded = first.add(roundTo)
                } else {
                    rounded = cashTotal
                }
            } else {
                rounded = cashTotal
            }
        } else if (roundingType == RoundingType.THREE_HALF_DOWN) {
            // THREE_HALF_DOWN: a remainder up to 0.02 drops to x.x0, up to 0.07 goes to x.x5, and
            // above that to the next x.x0. 12.32 gives 0.02; 12.36 gives 12.35, result 0.01; 12.38
            // gives 12.40, result -0.02.
            val lessThan = BigDecimal("0.02")
            val equal = BigDecimal("0.05")
            val greater = BigDecimal("0.07")
            val total = BigDecimal("0.1")
            val curTotal = cashTotal.remainder(total)
            if (curTotal.compareTo(zero) != 0) {
                if (curTotal.compareTo(lessThan) <= 0) {
                    rounded = cashTotal.subtract(curTotal)
                } else if (curTotal.compareTo(greater) <= 0) {
                    val removed = cashTotal.subtract(curTotal)
                    rounded = removed.add(equal)
                } else {
                    val removed = cashTotal.subtract(curTotal)
                    val first = removed.add(equal)
                    rounded = first.add(equal)
                }
            } else {
                rounded = cashTotal
            }
        } else {
            // Any other type, including NONE, leaves the total as is and returns 0.
            rounded = cashTotal
        }

        return cashTotal.subtract(rounded)
    }

    // 抹零 Popup 各选项的点击处理
    private fun onClearRoundingClick(context: DiscountContext, p: PopCheckoutDiscountInput, it: View) {
        // Clears the custom rounding amount and the order discount, sets rounding to NONE and
        // reprices through the INPUT_ROUNDING path. Unlike the wipe options, it leaves
        // halveWipeEnabled unchanged.
        context.setRoundingMoney(null)
        RamStatic.sdkUserState.clearOrderDiscount()
        p.pendingRefresh = true
        RamStatic.roundingType = RoundingType.NONE
        p.handleInput(ACTION_KEYBOARD, INPUT_ROUNDING, null, null)
        p.dismissPopup()
    }

    /**
     * Clears any custom amount and discount, then switches to the rounding type resolved from the
     * user option with halve wipe off. The rounding computed here is used only for the log; the
     * repricing in wipeRoundingRemainder sets the amounts.
     */
    private fun onCloudWipeClick(context: DiscountContext, p: PopCheckoutDiscountInput, discountResult: DiscountResult, it: View) {
        context.setRoundingMoney(null)
        RamStatic.sdkUserState.clearOrderDiscount()
        p.pendingRefresh = true
        RamStatic.sdkUserState.halveWipeEnabled = false
        RamStatic.roundingType = RamStatic.resolveRoundingType(RamStatic.userOption)
        val cloudRounding = p.computeRounding(context, discountResult, RamStatic.roundingType)
        p.logWipeOperation("云端抹零", cloudRounding, null)
        p.handleInput(ACTION_KEYBOARD, INPUT_ROUNDING, null, null)
        p.dismissPopup()
    }

    /**
     * The fen, jiao and yuan handlers share one shape: clear custom rounding and order discount,
     * set the wipe type with halve wipe on so updateWipeButton shows the type label, log the
     * computed amount, then reprice and close the popup.
     */
    private fun onFenWipeClick(context: DiscountContext, p: PopCheckoutDiscountInput, discountResult: DiscountResult, it: View) {
        context.setRoundingMoney(null)
        RamStatic.sdkUserState.clearOrderDiscount()
        p.pendingRefresh = true
        RamStatic.sdkUserState.halveWipeEnabled = true
        RamStatic.roundingType = RoundingType.WIPE_ZERO_FEN
        val fenRouning = p.computeRounding(context, discountResult, RamStatic.roundingType)
        p.logWipeOperation("抹分", fenRouning, null)
        p.handleInput(ACTION_KEYBOARD, INPUT_ROUNDING, null, null)
        p.dismissPopup()
    }

    private fun onJiaoWipeClick(context: DiscountContext, p: PopCheckoutDiscountInput, discountResult: DiscountResult, it: View) {
        context.setRoundingMoney(null)
        RamStatic.sdkUserState.clearOrderDiscount()
        p.pendingRefresh = true
        RamStatic.sdkUserState.halveWipeEnabled = true
        RamStatic.roundingType = RoundingType.WIPE_ZERO_JIAO
        val jiaoRounding = p.computeRounding(context, discountResult, RamStatic.roundingType)
        p.logWipeOperation("抹角", jiaoRounding, null)
        p.handleInput(ACTION_KEYBOARD, INPUT_ROUNDING, null, null)
        p.dismissPopup()
    }

    private fun onYuanWipeClick(context: DiscountContext, p: PopCheckoutDiscountInput, discountResult: DiscountResult, it: View) {
        context.setRoundingMoney(null)
        RamStatic.sdkUserState.clearOrderDiscount()
        p.pendingRefresh = true
        RamStatic.sdkUserState.halveWipeEnabled = true
        RamStatic.roundingType = RoundingType.WIPE_ZERO_YUAN
        val yuanRounding = p.computeRounding(context, discountResult, RamStatic.roundingType)
        p.logWipeOperation("抹元", yuanRounding, null)
        p.handleInput(ACTION_KEYBOARD, INPUT_ROUNDING, null, null)
        p.dismissPopup()
    }

    /**
     * Only opens the custom amount input; the amount is applied later in onActivityResult.
     */
    private fun onCustomRoundingClick(p: PopCheckoutDiscountInput, context: DiscountContext, it: View) {
        p.launchCustomRoundingInput(context)
    }

    /**
     * Safe to call when no popup exists or it is already hidden.
     */
    private fun dismissPopup() {
        if (discountPopup != null && discountPopup!!.isShowing) {
            discountPopup!!.dismiss()
        }
    }

    /**
     * Routes by action and field. The keyboard path validates and returns whether the discount was
     * applied; false means an authorization dialog was opened instead.
     */
    private fun handleInput(action: Int, inputType: Int, discountStr: String?, afterAmountStr: String?): Boolean {
        // INPUT_ROUNDING is handled only on the keyboard path, where it reprices and always
        // returns true.
        if (action == ACTION_KEYBOARD) {
            if (inputType == INPUT_AMOUNT) {
                return applyAmountDiscount(inputType, discountStr, afterAmountStr, true)
            } else if (inputType == INPUT_AFTER_DISC || inputType == INPUT_RATE) {
                return applyRateDiscount(inputType, discountStr, afterAmountStr, true)
            } else if (inputType == INPUT_ROUNDING) {
                wipeRoundingRemainder()
                return true
            }
        } else {
            // The timer path applies without limit checks, ignores the outcome and always returns
            // true; INPUT_ROUNDING does nothing here.
            if (inputType == INPUT_AMOUNT) {
                applyAmountDiscount(inputType, discountStr, afterAmountStr, false)
            } else if (inputType == INPUT_AFTER_DISC || inputType == INPUT_RATE) {
                applyRateDiscount(inputType, discountStr, afterAmountStr, false)
            }
            return true
        }
        return true
    }

    /**
     * Applies a discount typed as a rate. validate is false when called back after authorization,
     * so the limits are not checked twice.
     */
    private fun applyAmountDiscount(inputType: Int, discountStr: String?, afterAmountStr: String?, validate: Boolean): Boolean {
        // discountStr must not be null; the discountTv watcher passes "100" for an empty field.
        // Text that does not parse falls back to 100.
        CheckoutSession.setDiscountAmount(MoneyUtil.parseDecimalOrDefault(discountStr!!, MoneyUtil.ONE_HUNDRED))
        val formattedA = ClickGuard.normalize(ItemAmountUtil.parseAmount(discountStr)).toPlainString()

        // The checker gets this method as its callback, so after authorization the same input is
        // applied again with validate false and the popup closes on success.
        if (validate && !checkDiscountLimits(0, formattedA, afterAmountStr, ::applyAmountDiscount)) {
            return false
        }

      // After the check, the discount amount is replaced by the normalized baseRate(), which is
      // also stored as the sale's discount. manualDiscount and payPoint are cleared.
      CheckoutSession.setDiscountAmount(ClickGuard.normalize(CheckoutSession.baseRate()))
        val sellingData = CheckoutSession.sellingData()!!
        sellingData.manualDiscount = null
        sellingData.discount = CheckoutSession.baseRate()
        sellingData.payPoint = BigDecimal.ZERO
        AppLogger.log("sellingData.payPoint = " + sellingData.payPoint)
        val prepaidCosts = CheckoutSession.prepaidCardCosts()
        // Any prepaid card costs are dropped: the prepaid cost is zeroed and the list emptied.
        if (prepaidCosts != null && prepaidCosts.size > 0) {
            CheckoutSession.setPrepaidCost(BigDecimal.ZERO)
          CheckoutSession.prepaidCardCosts()!!.clear()
        }
        CheckUtil.check(CheckoutSession.sellingData()!!.tempReturnList.isNotEmpty())
        return true
    }

    /**
     * Returns true when the input is within the cashier's limits. Otherwise it shows a warning
     * toast, opens an authorization dialog and returns false. Approval reruns authCallback with
     * validate false and calls onBackPressed if it applies; cancelling leaves the popup open and
     * unchanged.
     */
    private fun checkDiscountLimits(
        inputType: Int,
        discountStr: String?,
        afterAmountStr: String?,
        authCallback: (Int, String?, String?, Boolean) -> Boolean
    ): Boolean {
        // Rate rule: a lowest discount of 85 with an entered rate of 80 needs authorization. The
        // entered rate must parse as a BigDecimal, or the constructor throws.
        if (CheckoutSession.lowestDiscount() != null && discountStr != null && BigDecimal(CheckoutSession.lowestDiscount()!!).compareTo(BigDecimal(discountStr)) > 0) {
            showToastText(getString(R.string.lowest_discount_warning, CheckoutSession.lowestDiscount().toString(), discountStr))

            val authFragment = AuthDialogFragment.newInstance(222222L)
            authFragment.setDiscountRate(CheckoutSession.baseRate())
            authFragment.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                override fun onAuthorized(cashier: SdkCashier) {
                    if (authCallback(inputType, discountStr, afterAmountStr, false)) {
                        this@PopCheckoutDiscountInput.onBackPressed()
                    }
                }

                override fun onCancel() {
                }
            })
            authFragment.show(this)
            return false
        }

        // Amount rule: the reduction is the total minus the after-discount amount. With total 100
        // and after 70 it is 30, and a lowestPrice of 20 (below 30) needs authorization; no
        // after-amount skips the rule.
        val discountAmount = if (afterAmountStr != null) CheckoutSession.totalAmount().subtract(BigDecimal(afterAmountStr)) else null

        if (CheckoutSession.lowestPrice() != null && discountAmount != null && CheckoutSession.lowestPrice()!!.compareTo(discountAmount) < 0) {
            showToastText(getString(R.string.lowest_price_warning, "" + CheckoutSession.lowestPrice(), MoneyUtil.format(discountAmount)))

            val authFragment2 = AuthDialogFragment.newInstance(222223L)
            authFragment2.setDiscountRate(discountAmount)
            authFragment2.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                override fun onAuthorized(cashier: SdkCashier) {
                    if (authCallback(inputType, discountStr, afterAmountStr, false)) {
                        this@PopCheckoutDiscountInput.onBackPressed()
                    }
                }

                override fun onCancel() {
                }
            })
            authFragment2.show(this)
            return false
        }

        return true
    }

    /**
     * Applies a discount given as a final amount, coming from either the after-amount or the
     * reduction field.
     */
    private fun applyRateDiscount(inputType: Int, discountStr: String?, afterAmountStr: String?, validate: Boolean): Boolean {
        // Null when no rate text is given, which leaves the rate rule in checkDiscountLimits
        // inactive.
        val discountRate = discountStr?.let { ClickGuard.normalize(ItemAmountUtil.parseAmount(it)).toPlainString() }

        if (validate && !checkDiscountLimits(1, discountRate, afterAmountStr, ::applyRateDiscount)) {
            return false
        }

        val finalAmount = ItemAmountUtil.parseAmount(afterAmountStr)
        // The stored discount percentage is (final - non-discountable) × 100 / discountable to 9
        // places, half even. Final 90, non-discountable 10 and discountable 100 give 80.000000000.
        if (CheckoutSession.discountableAmount() != BigDecimal.ZERO) {
          CheckoutSession.setDiscountAmount(finalAmount.subtract(CheckoutSession.nonDiscountAmount()).multiply(MoneyUtil.ONE_HUNDRED).divide(CheckoutSession.discountableAmount(), 9, RoundingMode.HALF_EVEN))
        }

        val sellingData = CheckoutSession.sellingData()!!
        sellingData.discount = MoneyUtil.ONE_HUNDRED

        // manualDiscount holds the absolute final amount whenever it differs from the total, and
        // null when they match. The rate itself is reset to 100 with discountType 0.
        if (finalAmount.compareTo(CheckoutSession.totalAmount()) != 0) {
            sellingData.manualDiscount = finalAmount.abs()
        } else {
            sellingData.manualDiscount = null
        }

        sellingData.payPoint = BigDecimal.ZERO
        sellingData.discountType = 0
        CheckUtil.check(CheckoutSession.sellingData()!!.tempReturnList.isNotEmpty())
        return true
    }

    /**
     * Debounces typing: each call cancels the pending task, so typing "8" then "5" within 500 ms
     * computes only "85".
     */
    private fun scheduleRecalculate(inputType: Int, discountStr: String?, afterAmountStr: String?) {
        calculating.set(true)
        // A fresh Timer is needed here because the cancelled one rejects new tasks.
        delayTimer.cancel()
        delayTimer = Timer("delayCalculate")
        // 延迟 500ms 后在主线程重新计算折扣
        delayTimer.schedule(object : TimerTask() {
            override fun run() {
                // The TimerTask runs on the timer's thread, so the work is posted to the main
                // thread. lastCode and calculating change only after handleInput has run there.
                binding.root.post {
                    handleInput(ACTION_BUTTON, inputType, discountStr, afterAmountStr)
                    lastCode = inputType
                    calculating.set(false)
                }
            }
        }, 500)
    }

    /**
     * Handles the custom rounding result: it checks the amount against the sale and the cashier's
     * rounding limit, and asks for authorization when that limit is exceeded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_ROUNDING_CUSTOM && resultCode == RESULT_OK) {
            // A missing or non-BigDecimal amount, a disabled feature switch or no discount context
            // each end the handling silently.
            val amount = data?.getSerializableExtra("quantity") as? BigDecimal ?: return
            if (!FeatureSwitch.isEnabled()) {
                return
            }
            val context = CheckoutSession.sellingData()?.discountResult?.getDiscountContext() ?: return
            // The bound is compareAmount, or else the absolute sale amount, and never below zero.
            val base = (compareAmount ?: CheckoutSession.sellingData()!!.amount.abs()).max(BigDecimal.ZERO)
            val loginCashier = RamStatic.cashierData?.getLoginCashier()
            // The permission and limit are read from the logged-in cashier; the same permission id
            // is used again for the authorization dialog.
            val hasLimitAuth = loginCashier != null && loginCashier.hasAuth(1592968126325575105L)
            val limitRoundingMaxAmount = loginCashier?.getLimitRoundingMaxAmount()
            // An amount AmountChecker rejects against the bound shows a toast naming the bound.
            if (!AmountChecker.isValidAmount(amount, base, null)) {
                showToastText(getString(R.string.max_money_str, MoneyUtil.format(base)))
                return
            }
            // A cashier who has the permission but no configured limit is refused outright.
            if (hasLimitAuth && limitRoundingMaxAmount == null) {
                showToast(R.string.wipe_zero_error)
                return
            }
            // Above the limit, another cashier must approve. That cashier's own permission and
            // limit are checked again: holding the permission with no limit is an error; otherwise
            // the amount is validated against the bound and that cashier's limit (none without the
            // permission), then logged and applied.
            if (hasLimitAuth && limitRoundingMaxAmount != null && amount.compareTo(limitRoundingMaxAmount) > 0) {
                val authFragment = AuthDialogFragment.newInstance(1592968126325575105L)
                authFragment.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                    override fun onAuthorized(cashier: SdkCashier) {
                        val authorizedHasLimit = cashier.hasAuth(1592968126325575105L)
                        val authorizedMaxAmount = cashier.getLimitRoundingMaxAmount()
                        if (authorizedHasLimit && authorizedMaxAmount == null) {
                            this@PopCheckoutDiscountInput.showToast(R.string.wipe_zero_error)
                        } else if (AmountChecker.isValidAmount(amount, base, if (authorizedHasLimit) authorizedMaxAmount else null)) {
                            this@PopCheckoutDiscountInput.logWipeOperation("自定义抹零授权通过", amount, cashier)
                            this@PopCheckoutDiscountInput.applyRounding(context, amount)
                        } else {
                            this@PopCheckoutDiscountInput.showToast(R.string.wipe_zero_amount_exceeds_authorized_limit)
                        }
                    }

                    override fun onCancel() {
                    }
                })
                authFragment.show(this)
            } else {
                // Without the permission, or within the limit, the amount is logged and applied
                // directly.
                logWipeOperation("自定义抹零", amount, null)
                applyRounding(context, amount)
            }
        }
    }

    /**
     * Exactly one of the three buttons ends up activated, and the keyboard writes into its field.
     * The watchers act only on the activated field, so writes to the other fields are not fed back
     * into a recalculation.
     */
    override fun onClick(v: View) {
        val neg = "-"
        if (v == binding.subMoneyBtn) {
            binding.discountBtn.isActivated = false
            binding.afterMoneyBtn.isActivated = false
            binding.subMoneyBtn.isActivated = true
            // The reduction and after fields accept a "-" sign only in return mode when the sale
            // has a return discount.
            keyboard.setInputTarget(binding.subMoneyTv)
            keyboard.setSign(if (isReturnMode && CheckoutSession.hasReturnDiscount()) neg else "")
        } else if (v == binding.discountBtn) {
            binding.subMoneyBtn.isActivated = false
            binding.afterMoneyBtn.isActivated = false
            binding.discountBtn.isActivated = true
            // Switching to the rate field clears the keyboard instead of setting a sign.
            keyboard.setInputTarget(binding.discountTv)
            keyboard.clear()
        } else if (v == binding.afterMoneyBtn) {
            binding.subMoneyBtn.isActivated = false
            binding.discountBtn.isActivated = false
            binding.afterMoneyBtn.isActivated = true
            keyboard.setInputTarget(binding.afterMoneyTv)
            keyboard.setSign(if (isReturnMode && CheckoutSession.hasReturnDiscount()) neg else "")
        }
    }

    /**
     * Field listeners and the keyboard are wired before selectActiveMode runs, so the simulated
     * click finds the keyboard ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PopCheckoutDiscountInputBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initTitleBar()
        updateButtonVisibility()

        // Return mode must be known before the watchers and the wipe button are used.
        isReturnMode = RamStatic.sdkUserState.sellingMode == 2
      compareAmount = intent.getSerializableExtra("checkoutCompareAmount") as? BigDecimal
        val (extSb, extraFee) = buildDiscountSummary()
        showExtInfo(extSb)
        binding.titleTv.text = getString((R.string.pay_order_discount))
        binding.currencyTv1.text = CurrencyConfig.symbol
        binding.currencyTv2.text = CurrencyConfig.symbol
        binding.payableTv.text = ItemAmountUtil.formatAmount(CheckoutSession.payableTotal())
      // The caller must pass a BigDecimal "discount" extra; a missing one makes this cast throw.
      initialDiscount = intent.getSerializableExtra("discount") as BigDecimal
        // Zero is formatted as is; any other rate is normalized first.
        binding.discountTv.text = if (initialDiscount!! == BigDecimal.ZERO) ItemAmountUtil.formatAmount(initialDiscount) else ItemAmountUtil.formatAmount(ClickGuard.normalize(initialDiscount!!))
        val state = CheckoutSession.sellingData()!!
        // originalAmount is taken only when a manual discount already exists.
        if (state.manualDiscount != null) {
          originalAmount = RamStatic.sdkUserState.state.amount
        }

        // The comparison line is shown only when the state's discount percent is positive.
        binding.compareTv.visibility = if (RamStatic.sdkUserState.state.discountPercent.compareTo(BigDecimal.ZERO) > 0) View.VISIBLE else View.GONE

        // The fields are prefilled from the existing amount: after = amount - extra fee, reduction
        // = payable - amount + extra fee. Payable 100, amount 85 and fee 5 give after 80 and
        // reduction 20.
        if (originalAmount != null) {
          binding.afterMoneyTv.text = ItemAmountUtil.formatAmount(originalAmount!!.subtract(extraFee))
            val sub = CheckoutSession.payableTotal().subtract(originalAmount!!).add(extraFee)
            binding.subMoneyTv.text = ItemAmountUtil.formatAmount(sub)
            binding.compareTv.text = getString((R.string.after_money_sub_str), MoneyUtil.format(RamStatic.sdkUserState.state.discountPercent) + "%", CurrencyConfig.symbol + originalAmount)
        } else {
          binding.afterMoneyTv.text = ItemAmountUtil.formatAmount(CheckoutSession.sellingData()!!.amount.subtract(extraFee))
          val sub = CheckoutSession.payableTotal().subtract(CheckoutSession.sellingData()!!.amount).add(extraFee)
          binding.subMoneyTv.text = ItemAmountUtil.formatAmount(sub)
          binding.compareTv.text = getString((R.string.after_money_sub_str), MoneyUtil.format(RamStatic.sdkUserState.state.discountPercent) + "%", CurrencyConfig.symbol + RamStatic.sdkUserState.state.amount)
        }

        binding.subMoneyBtn.setOnClickListener(this)
        binding.discountBtn.setOnClickListener(this)
        binding.afterMoneyBtn.setOnClickListener(this)

        // Reduction field: rejects a reduction above the discountable amount (both absolute in
        // return mode). Otherwise after = total - reduction, so total 100 and reduction 15 show 85
        // and schedule INPUT_RATE with "85".
        binding.subMoneyTv.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Edits are ignored unless this field is activated and no rounding refresh is
                // pending.
                if (!binding.subMoneyBtn.isActivated || (pendingRefresh && binding.subMoneyBtn.isActivated)) {
                    return
                }

                if (editable != null) {
                    // When nothing can be discounted, the popup closes if backAllowed is set and a
                    // toast is shown otherwise; the same rule appears in all three watchers.
                    if (CheckoutSession.discountableAmount().compareTo(BigDecimal.ZERO) == 0) {
                        if (backAllowed) {
                            this@PopCheckoutDiscountInput.onBackPressed()
                        } else {
                            this@PopCheckoutDiscountInput.showToast(R.string.fix_price_product_cant_discount_price)
                        }
                    } else {
                        val amount = MoneyUtil.parseDecimal(editable.toString()).abs()
                        val cmp = if (this@PopCheckoutDiscountInput.isReturnMode) CheckoutSession.discountableAmount().abs() else CheckoutSession.discountableAmount()
                        if (amount.compareTo(cmp) > 0) {
                            this@PopCheckoutDiscountInput.showToastText("扣减金额不能大于可折扣总额")
                        } else {
                            // Writing the after field here does not recurse, because afterMoneyBtn
                            // is not activated.
                            val st = CheckoutSession.totalAmount().subtract(MoneyUtil.parseDecimal(editable.toString()))
                            binding.afterMoneyTv.text = MoneyUtil.format(st)
                            this@PopCheckoutDiscountInput.scheduleRecalculate(2, null, st.toPlainString())
                        }
                    }
                }
            }
        })

        binding.discountTv.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Rate field: an empty entry is taken as 100, i.e. no discount.
                if (!binding.discountBtn.isActivated || (pendingRefresh && binding.discountBtn.isActivated)) {
                    return
                }

                if (CheckoutSession.discountableAmount().compareTo(BigDecimal.ZERO) == 0) {
                    if (backAllowed) {
                        this@PopCheckoutDiscountInput.onBackPressed()
                    } else {
                        this@PopCheckoutDiscountInput.showToast(R.string.fix_price_product_cant_discount_price)
                    }
                } else {
                    val newDiscount = if (editable == null || editable.length == 0) "100" else editable.toString()
                    this@PopCheckoutDiscountInput.scheduleRecalculate(0, newDiscount, null)
                }
            }
        })

        binding.afterMoneyTv.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // After field: this watcher checks only activation, not pendingRefresh. An empty
                // entry falls back to the full total.
                if (!binding.afterMoneyBtn.isActivated) {
                    return
                }

                if (CheckoutSession.discountableAmount().compareTo(BigDecimal.ZERO) == 0) {
                    if (backAllowed) {
                        this@PopCheckoutDiscountInput.onBackPressed()
                    } else {
                        this@PopCheckoutDiscountInput.showToast(R.string.fix_price_product_cant_discount_price)
                    }
                } else {
                    val medTotal = if (editable == null || editable.length == 0) CheckoutSession.totalAmount().toPlainString() else editable.toString()
                    this@PopCheckoutDiscountInput.scheduleRecalculate(1, null, medTotal)
                }
            }
        })

        // The keyboard fragment comes from the layout; it types into discountTv first and accepts
        // at most 13 characters.
        val fragment = supportFragmentManager.findFragmentById((R.id.keyboard_f)) as GenNumberKeyboardFragment
      keyboard = fragment
      keyboard.setMaxLength(13)
      keyboard.setInputTarget(binding.discountTv)

      keyboard.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(actionData: String) {
                // While SellingManager reports busy, every keyboard action is ignored.
                if (SellingManager.busy) {
                    return
                }

                // The "CANCLE" action acts as the wipe button: it first activates the reduction
                // field.
                if (actionData == "CANCLE") {
                    this@PopCheckoutDiscountInput.onClick(binding.subMoneyBtn)
                    val userOptionExt = RamStatic.userOptionExt
                    // A manual wipe mode, or custom rounding with the feature switch on, opens the
                    // rounding popup when wipeLimit is not positive.
                    if (userOptionExt != null
                        && (!TextUtils.isEmpty(userOptionExt.manualBalanceWipeMode)
                            || RamStatic.userOptionExt?.allowCustomAmountRounding?.toInt() == 1 && FeatureSwitch.isEnabled())
                        && AppSettings.wipeLimit <= 0
                    ) {
                        this@PopCheckoutDiscountInput.showWipePopup(keyboard.getWipeButton())
                        return
                    }
                    // Otherwise the action toggles jiao wiping. Already on WIPE_ZERO_JIAO restores
                    // the user option's rounding mode with halve wipe off; any other type switches
                    // to jiao with halve wipe on. Both reprice.
                    RamStatic.sdkUserState.clearOrderDiscount()
                    if (RamStatic.roundingType == RoundingType.WIPE_ZERO_JIAO) {
                        RamStatic.applyRoundingMode(RamStatic.userOption)
                        this@PopCheckoutDiscountInput.pendingRefresh = true
                        RamStatic.sdkUserState.halveWipeEnabled = false
                        this@PopCheckoutDiscountInput.handleInput(ACTION_KEYBOARD, INPUT_ROUNDING, null, null)
                    } else {
                        RamStatic.roundingType = RoundingType.WIPE_ZERO_JIAO
                        this@PopCheckoutDiscountInput.pendingRefresh = true
                        RamStatic.sdkUserState.halveWipeEnabled = true
                        this@PopCheckoutDiscountInput.handleInput(ACTION_KEYBOARD, INPUT_ROUNDING, null, null)
                    }
                } else if (this@PopCheckoutDiscountInput.calculating.get()) {
                } else {
                    // Confirm path, reached only when no recalculation is pending.
                    val payAmount = ItemAmountUtil.parseAmount(binding.subMoneyTv.text.toString())
                    val discountable = if (isReturnMode) CheckoutSession.discountableAmount().abs() else CheckoutSession.discountableAmount()
                    // Only a typed discount (lastCode 0 to 2) is validated and re-applied; after a
                    // rounding change or with no input the popup simply closes.
                    val isInputAmount = this@PopCheckoutDiscountInput.lastCode == INPUT_AMOUNT || this@PopCheckoutDiscountInput.lastCode == INPUT_AFTER_DISC || this@PopCheckoutDiscountInput.lastCode == INPUT_RATE
                    val sd = CheckoutSession.sellingData()!!
                    val discountResult = sd.discountResult
                    val rounding = discountResult?.getRounding() ?: BigDecimal.ZERO
                    // The rounding is taken out before comparing: reduction 20.37 with rounding
                    // 0.37 against discountable 20 gives 20.00, which passes.
                    if (isInputAmount && payAmount.subtract(rounding).compareTo(discountable) > 0) {
                        this@PopCheckoutDiscountInput.showToastText("扣减金额不能大于可折扣总额")
                    } else {
                        var applied = true
                        if (isInputAmount) {
                            val discountStr = binding.discountTv.text.toString()
                            // An empty rate or after field aborts the confirm without closing.
                            if (TextUtils.isEmpty(discountStr)) {
                                return
                            }
                            val afterStr = binding.afterMoneyTv.text.toString()
                            if (TextUtils.isEmpty(afterStr)) {
                                return
                            }
                            // Re-applies the last input with limit checks; a pending authorization
                            // returns false and keeps the popup open.
                            applied = this@PopCheckoutDiscountInput.handleInput(ACTION_KEYBOARD, this@PopCheckoutDiscountInput.lastCode, discountStr, afterStr)
                        }
                        if (applied) {
                            this@PopCheckoutDiscountInput.onBackPressed()
                        }
                    }
                }
            }
        })

        // Activates the starting field, then updates the wipe button after a 200 ms delay.
        selectActiveMode()
        AsyncTaskRunner.runDelayed({ updateWipeButton() }, 200)
    }

    /**
     * Preset rate buttons: the view id maps to a rate, and any other id gives "100".
     */
    fun onDiscountClick(v: View?) {
        val rate = when (v?.id) {
            (R.id.d98) -> "98"
            (R.id.d95) -> "95"
            (R.id.d90) -> "90"
            (R.id.d88) -> "88"
            (R.id.d85) -> "85"
            (R.id.d80) -> "80"
            (R.id.d70) -> "70"
            (R.id.d60) -> "60"
            else -> "100"
        }
        // Activating the rate field first makes the keyboard write the value into discountTv,
        // whose watcher schedules the recalculation.
        onClick(binding.discountBtn)
        val normalized = ClickGuard.normalize(ItemAmountUtil.parseAmount(rate)).toPlainString()
        keyboard.setValue(normalized)
    }

    /**
     * Every key is consumed here, except back once backAllowed is set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && backAllowed) {
            return super.onKeyDown(keyCode, event)
        }
        return true
    }

    /**
     * Cancelling the timer keeps a pending recalculation from posting after destruction.
     */
    override fun onDestroy() {
        delayTimer.cancel()
        super.onDestroy()
    }

    /**
     * Otto subscriber; only type-19 events are handled.
     */
    @EventSubscriber
    fun onRefresh(event: RefreshEvent) {
        if (event.type != 19) {
            return
        }

        val (extSb, extraFee) = buildDiscountSummary()
        showExtInfo(extSb)

        val sellingData = CheckoutSession.sellingData()!!
        val afterAmount = sellingData.amount
        binding.compareTv.text = getString((R.string.after_money_sub_str), MoneyUtil.format(RamStatic.sdkUserState.state.discountPercent) + "%", CurrencyConfig.symbol + RamStatic.sdkUserState.state.amount)

        // An inactive after field is rewritten from the new amount. An active one keeps the typed
        // value when it differs, and that value is used to work out the reduction.
        var displayAfter = afterAmount
        if (!binding.afterMoneyBtn.isActivated) {
            binding.afterMoneyTv.text = ItemAmountUtil.formatAmount(afterAmount.subtract(extraFee))
        } else {
            val inputAfter = ItemAmountUtil.parseAmount(binding.afterMoneyTv.text.toString())
            if (afterAmount.subtract(extraFee).compareTo(inputAfter) != 0) {
                displayAfter = inputAfter
            }
        }

        // The reduction is payable - after + extra fee, the same formula onCreate uses.
        val finalValue = CheckoutSession.payableTotal().subtract(displayAfter).add(extraFee)
        when {
            // A refresh caused by rounding only writes the reduction field and clears the flag,
            // leaving the rate field as it was.
            pendingRefresh -> {
                binding.subMoneyTv.text = ItemAmountUtil.formatAmount(finalValue)
                pendingRefresh = false
            }
            else -> {
                // The rate field is refreshed only when inactive: (discountable - reduction) × 100
                // / discountable to 3 places. Discountable 200 with reduction 30 gives 85.000,
                // normalized for display.
                if (!binding.discountBtn.isActivated) {
                    binding.discountTv.text = if (isReturnMode && CheckoutSession.hasReturnDiscount()) {
                        if (finalValue.compareTo(CheckoutSession.discountableAmount()) < 0 || CheckoutSession.discountableAmount().signum() == 0) "--" else {
                            // In return mode with a return discount, "--" is shown when the
                            // reduction is below the discountable amount or the discountable
                            // amount is zero.
                            val rate = CheckoutSession.discountableAmount().subtract(finalValue).multiply(MoneyUtil.ONE_HUNDRED).divide(CheckoutSession.discountableAmount(), 3, RoundingMode.HALF_UP)
                            ItemAmountUtil.formatAmount(ClickGuard.normalize(rate))
                        }
                    } else if (finalValue.compareTo(CheckoutSession.discountableAmount()) > 0 || CheckoutSession.discountableAmount().signum() == 0) "--" else {
                        // Otherwise "--" is shown when the reduction exceeds the discountable
                        // amount or the discountable amount is zero.
                        val rate = CheckoutSession.discountableAmount().subtract(finalValue).multiply(MoneyUtil.ONE_HUNDRED).divide(CheckoutSession.discountableAmount(), 3, RoundingMode.HALF_UP)
                        ItemAmountUtil.formatAmount(ClickGuard.normalize(rate))
                    }
                }
                // The reduction field is overwritten only when the user is not editing it.
                if (!binding.subMoneyBtn.isActivated) {
                    binding.subMoneyTv.text = ItemAmountUtil.formatAmount(finalValue)
                }
            }
        }

        updateWipeButton()

        // Once backAllowed is set, each refresh sends ENTER to the keyboard fragment.
        if (backAllowed) {
            keyboard.sendKey(KeyEvent.KEYCODE_ENTER)
        }
    }

    /**
     * Title back: allows back, restores the rounding type saved at construction, reactivates the
     * starting field and writes the starting values back so the watchers recompute them.
     */
    override fun onTitleLeftClick(v: View?) {
        backAllowed = true
        RamStatic.roundingType = savedRoundingType
        selectActiveMode()
        // With an earlier manual discount, after mode restores that amount and the other modes
        // restore the reduction total - original.
        if (originalAmount != null) {
            if (inputMode == INPUT_AFTER_DISC) {
                binding.afterMoneyTv.text = originalAmount!!.toPlainString()
            } else {
                val restored = CheckoutSession.totalAmount().subtract(originalAmount!!)
                binding.subMoneyTv.text = restored.toPlainString()
            }
        } else if (initialDiscount != null) {
            // Otherwise after mode shows the state's amount, and the other modes put the
            // normalized starting rate back.
            if (inputMode == INPUT_AFTER_DISC) {
                binding.afterMoneyTv.text = ItemAmountUtil.formatAmount(RamStatic.sdkUserState.state.amount)
            } else {
                binding.discountTv.text = ClickGuard.normalize(initialDiscount!!).toPlainString()
            }
        }
    }
}
