/*
 * Runs a card payment for the current sale on the configured Adyen terminal and, once the backend
 * reports it finished, records the sale as a local order. onCreate gives the sale a new uid and
 * session id, picks the pay method with code -501 and builds the posCardPay request, whose success
 * starts queryOrderStatus. queryOrderStatus polls again every 500 ms while the status is pending
 * or the poll times out. A confirmed payment passes through distributeSurcharge and then
 * applyPaymentResult, which builds and saves the ticket; a failed request or a failed status ends
 * in finishWithoutPayMethod. The cancel button sets the cancelling flag, which makes pending polls
 * stand down, and a cancel reply can still report the payment as completed.
 */
package cn.valririo.www.android_phone_pos.newHys

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import cn.valririo.www.android_phone_pos.activity.comm.HysCommDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.api.PayApi
import app.common.AppConfig
import cn.valririo.www.app.ManagerApp
import app.common.RamStatic
import app.printer.AdyenReceiptJob
import app.display.AppLogger
import cn.valririo.www.mo.Product
import app.selling.OrderHelper
import cn.valririo.www.util.IdGenerator
import app.selling.TicketUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkTicketPayment

import com.android.volley.TimeoutError

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

class HysAdyenPayActivity : PopBaseActivity() {

    /**
     * Session id created in prepareTicketContext and sent with both posCardPay and cancelPay, so a
     * cancel targets the same session as the payment.
     */
    private var adyenSessionId: String? = null
    /**
     * Set by findAdyenPayMethod; stays null when no scan method has code -501, and onCreate then
     * closes the screen before any request is built.
     */
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    /**
     * Created with the looper of the thread that constructs the activity; it carries toasts and
     * delayed polls, and clearing its queue is how pending polls are stopped.
     */
    private val handler: Handler = Handler()
    /**
     * Set from the backend's adyenOrderNo when a payment is confirmed and copied onto the ticket
     * in applyPaymentResult; a failed cancel resets it to null.
     */
    private var localOrderNo: String? = null
    /**
     * Holds the surcharge after scaling by IdGenerator.AMOUNT_DIVISOR; written only by
     * distributeSurcharge and passed to the ticket, so it stays zero when no surcharge came back.
     */
    private var surchargeAmount: BigDecimal = BigDecimal.ZERO
    /**
     * Tag used to drop queued posCardPay requests from the app request queue when the operator
     * cancels.
     */
    private val posCardPayPath = "/adyen/transaction/posCardPay"

    /**
     * True from the moment a cancel is sent; poll callbacks check it and ignore their results or
     * skip scheduling the next poll.
     */
    private var cancelling = false
    fun isCancelling() = cancelling
    /**
     * The latest poll step, kept so that a failed cancel can restart polling with the same amount
     * and order number.
     */
    private var resumePoll: Runnable? = null

    /**
     * Lazily created cache of findViewById results keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the cached view for an id, or looks it up and caches it; a null lookup is stored as
     * null and therefore retried on the next call.
     */
    fun getView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        var view: View? = viewCache!![id]

        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adyen_pay)

        (getView(R.id.cancel_btn) as TextView).setOnClickListener {
            HysCommDialogFragment.newInstance(R.string.cancel_payment).apply {
                setCallback(object : BaseDialogFragment.DialogCallback {
                    override fun onConfirm(activityResultData: Intent) {
                        cancelPay()
                    }

                    override fun onCancel() {}
                    override fun onDismiss() {}
                })
                show(thisActivity)
            }
        }

        // The uid and session must exist before the request is built, because startPayRequest uses
        // both with non-null assertions.
        prepareTicketContext()
        findAdyenPayMethod()
        if (selectedPayMethod == null) {
            toast("The account does not support credit card!")
            finishWithoutPayMethod()
        } else {
            startPayRequest()
        }
    }

    private fun prepareTicketContext() {
        // Each call replaces the sale uid and session id, so every failure path that calls this
        // leaves fresh ids for the next attempt.
        RamStatic.sdkUserState.lastSaleUid = IdGenerator.generateUid()
        adyenSessionId = PayApi.createSessionId()
    }

    private fun findAdyenPayMethod() {
        // Takes the first entry with code -501; when there are several, the rest are ignored.
        if (RamStatic.posScanMethods.size > 0) {
            for (payMethod in RamStatic.posScanMethods) {
                // -501 is the code of the Adyen card pay method
                if (payMethod.code == -501) {
                    selectedPayMethod = payMethod
                    break
                }
            }
        }
    }

    private fun startPayRequest() {
        // Clears the cancelling flag and any queued handler work so that leftover polls or toasts
        // from an earlier attempt cannot act on this one.
        cancelling = false
        handler.removeCallbacksAndMessages(null)
        // The amount is read once and passed into the polling chain, so the surcharge is later
        // split against the amount that was sent to the terminal.
        val payAmount = RamStatic.sdkUserState.sellingData.amount
        val adyenApiRequest = PayApi.posCardPay(adyenSessionId!!, AppConfig.adyenTerminalSn, payAmount, RamStatic.sdkUserState.lastSaleUid)
        adyenApiRequest.setSuccessListener {
            if (it.isSuccess) {
                AppLogger.getInstance().logInfo(tag, "Adyen posCardPayV2 success：", it.raw)
                val adyenOrderDO = it.result
                val adyenOrderNo = adyenOrderDO.localOrderNo
                // The order number from the backend drives polling; the status poll, not this
                // response, decides whether the payment went through.
                queryOrderStatus(payAmount, adyenOrderNo)
            } else {
                // A rejected pay request gets fresh ids before the screen closes with the failure
                // result.
                prepareTicketContext()
                handler.post {
                    toast(it.allErrorMessage)
                }
                AppLogger.getInstance().logInfo(tag, "Adyen posCardPayV2 fail, localOrderNo= ", RamStatic.sdkUserState.lastSaleUid, ", ${it.raw}")
                finishWithoutPayMethod()
            }
        }

        adyenApiRequest.setErrorListener {
            handler.post {
                toast(getString(R.string.online_pay_fail))
            }
            AppLogger.getInstance().logInfo(tag, "Adyen posCardPayV2 VolleyError, localOrderNo= ", RamStatic.sdkUserState.lastSaleUid)
            finishWithoutPayMethod()
        }
    }

    private fun queryOrderStatus(payAmount: BigDecimal, adyenOrderNo: String) {
        // Stored before each request, so resumePoll always repeats the most recent step for this
        // order.
        resumePoll = Runnable { queryOrderStatus(payAmount, adyenOrderNo) }
        val posPayStatusRequest = PayApi.queryOrderPayStatus(adyenOrderNo)
        posPayStatusRequest.setSuccessListener {
            // A response that lands during a cancel or after the screen finished is left to that path.
            if (isCancelling() || isFinishing) return@setSuccessListener
            if (it.isSuccess) {
                val apiResult = it.result
                val finish = apiResult.finish
                // finish reads as 1 for paid, 2 for failed and any other value for still pending;
                // only 1 records the sale.
                if (finish == 1) {
                    val adyenOrderNo1 = apiResult.adyenOrderNo
                    localOrderNo = adyenOrderNo1
                    // This local value shadows the field; distributeSurcharge writes the scaled
                    // value to the field.
                    val surchargeAmount = apiResult.surchargeAmount

                    val totalValue = distributeSurcharge(surchargeAmount, payAmount)
                    handler.post {
                        toast(R.string.pay_success)
                    }
                    // The sale amount is overwritten with the total including surcharge before the
                    // ticket is built, so the ticket and the payment carry the same figure.
                    RamStatic.sdkUserState.sellingData.amount = totalValue
                    applyPaymentResult(totalValue)


                    // The terminal receipt is printed only when printAdyenPayRes is enabled; the
                    // sale is recorded either way.
                    if (AppConfig.printAdyenPayRes) {
                        val res = AdyenReceiptJob(apiResult.payRes)
                        AppConfig.printManager.addPrintJob(res)
                    }

                    setResult(Activity.RESULT_OK)
                    finish()
                } else if (finish == 2) {
                    prepareTicketContext()
                    val errMsg = if (apiResult.errorMessage.isNullOrEmpty()) "Payment Failure" else apiResult.errorMessage
                    handler.post {
                        toast(errMsg)
                    }
                    finishWithoutPayMethod()
                } else {
                    // still pending: poll again
                    handler.postDelayed({
                        if (!isCancelling()) {
                            queryOrderStatus(payAmount, adyenOrderNo)
                        }
                    }, 500L)
                }
                AppLogger.getInstance().logDebug(tag, "Adyen queryOrderPayStatus success：", it.raw)
            } else {
                prepareTicketContext()
                handler.post {
                    toast(it.allErrorMessage)
                }
                AppLogger.getInstance().logDebug(tag, "Adyen queryOrderPayStatus fail, localOrderNo= ", adyenOrderNo, ", ${it.raw}")
                finishWithoutPayMethod()
            }
        }.setErrorListener {
            // A timeout alone is treated as still pending and retried after 500 ms; any other
            // network error closes the screen as a failure.
            if (it is TimeoutError) {
                AppLogger.getInstance().logInfo(tag, "Adyen queryOrderPayStatus TimeoutError, localOrderNo= ", adyenOrderNo)
                handler.postDelayed({
                    if (!isCancelling()) {
                        queryOrderStatus(payAmount, adyenOrderNo)
                    }
                }, 500L)
            } else {
                handler.post {
                    toast(getString(R.string.online_pay_fail))
                }
                AppLogger.getInstance().logInfo(tag, "Adyen queryOrderPayStatus VolleyError, localOrderNo= ", adyenOrderNo)
                finishWithoutPayMethod()
            }
        }
    }

    private fun sendCancelRequest() {
        // Clearing the handler queue removes any scheduled poll, and setting cancelling makes a
        // poll response already in flight be ignored.
        showLoading(R.string.cancel_payment)
        handler.removeCallbacksAndMessages(null)
        cancelling = true
        val chooseTypeToPayRequest = PayApi.cancelPay(adyenSessionId!!, AppConfig.adyenTerminalSn)
        chooseTypeToPayRequest.setSuccessListener {
            hideLoading()
            if (it.isSuccess) {
                requestTags.remove("/adyen/transaction/cancelPay")
                val payOrderDO = it.result
                // The payment may complete before the cancel reaches the terminal; a finish value
                // of 1 is then recorded as a sale the same way as a successful poll.
                if (payOrderDO != null && payOrderDO.finish != null && payOrderDO.finish == 1) {
                    localOrderNo = payOrderDO.adyenOrderNo
                    handler.post {
                        toast(R.string.pay_success)
                    }
                    // Here the surcharge is split against the sale amount held at cancel time,
                    // because the polling amount is not available on this path.
                    val originalAmount = RamStatic.sdkUserState.sellingData.amount
                    val surchargeAmount = payOrderDO.surchargeAmount
                    val totalValue = distributeSurcharge(surchargeAmount, originalAmount)
                    RamStatic.sdkUserState.sellingData.amount = totalValue
                    applyPaymentResult(totalValue)

                    if (AppConfig.printAdyenPayRes) {
                        val res = AdyenReceiptJob(payOrderDO.payRes)
                        AppConfig.printManager.addPrintJob(res)
                    }

                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // Any reply other than finish 1 is taken as a cancelled payment and closes the
                    // screen with the failure result.
                    handler.post {
                        toast(R.string.pay_cancel_already)
                    }
                    finishWithoutPayMethod()
                }
                AppLogger.getInstance().logInfo(tag, "Adyen cancelPay success：", it.raw)
            } else {
                // A failed cancel leaves the activity open so the operator can try again. The
                // session is kept, polling resumes and localOrderNo is cleared.
                cancelling = false
                resumePoll?.let { r -> handler.post(r) }
                handler.post {
                    toast(it.allErrorMessage)
                }
                localOrderNo = null
                AppLogger.getInstance().logInfo(tag, "Adyen cancelPay fail, ticketUid= ", RamStatic.sdkUserState.lastSaleUid, ", ${it.raw}")
            }
        }.setErrorListener {
            // On a network error the loading view is hidden, but cancelling stays true and polling
            // is not restarted, so the screen waits for the operator.
            hideLoading()
            handler.post {
                toast(R.string.net_error_warning)
            }
            AppLogger.getInstance().logInfo(tag, "Adyen chooseTypeToPay VolleyError, ticketUid= ", RamStatic.sdkUserState.lastSaleUid)
        }
    }

    private fun cancelPay() {
        // Queued pay requests are dropped first, so a pay request that has not yet gone out is not
        // sent after the cancel.
        ManagerApp.getRequestQueue().cancelAll(posCardPayPath)
        sendCancelRequest()
    }

    /**
     * Used for every non-success exit, including declined, failed and cancelled payments, not only
     * a missing pay method.
     */
    private fun finishWithoutPayMethod() {
        // result code for a payment that did not go through
        setResult(-2022)
        finish()
    }


    /**
     * Returns payAmount plus the scaled surcharge and adds each item's share to its amount.
     * Example: scaled surcharge 1.00, payAmount 30, items 10 and 20: the first gets 1.00*10/30 =
     * 0.33333 (five places, HALF_UP), last becomes 0.66667, and the second item becomes 20.66667,
     * total 31.00.
     */
    private fun distributeSurcharge(surchargeAmount: BigDecimal?, payAmount: BigDecimal): BigDecimal {
        var totalPayAmount = payAmount
        // A null or zero surcharge leaves the items, the field and the amount unchanged.
        if (surchargeAmount != null && surchargeAmount.compareTo(BigDecimal.ZERO) != 0) {
            this.surchargeAmount = surchargeAmount.divide(IdGenerator.AMOUNT_DIVISOR)
            var last = this.surchargeAmount
            val cellCnt = RamStatic.sdkUserState.sellingData.resultPlus.size
            // spread the surcharge over the items by amount; the last item takes the remainder
            for (c in 0 until cellCnt) {
                val sp = RamStatic.sdkUserState.sellingData.resultPlus[c]
                val prodAmount = sp.amount
                // The last item takes whatever the rounded shares left over, so the item shares
                // add up exactly to the surcharge; a single item takes all of it.
                if (c == cellCnt - 1) {
                    sp.amount = prodAmount.add(last)
                        continue
                }

                val prodSur = this.surchargeAmount.multiply(prodAmount).divide(payAmount, 5, RoundingMode.HALF_UP)
                last = last.subtract(prodSur)
                sp.amount = prodAmount.add(prodSur)
            }
            totalPayAmount = totalPayAmount.add(this.surchargeAmount)
        }
        return totalPayAmount
    }

    /**
     * Records the sale as paid in full by the selected method, with deep copies of the items so
     * the ticket does not share objects with the live sale.
     */
    private fun applyPaymentResult(amount: BigDecimal) {
        val sdkPayList = ArrayList<SdkTicketPayment>(1)
        val sdkTicketPayment = SdkTicketPayment.getTicketPayment(selectedPayMethod, amount)
        sdkPayList.add(sdkTicketPayment)
        val ticketPayRequest = TicketUtil(RamStatic.sdkUserState.lastSaleUid, amount, sdkPayList)
        val fResult = ArrayList<Product>()
        val dataPlus = RamStatic.sdkUserState.sellingData.resultPlus

        for (sp in dataPlus) {
            val copySp = sp.deepCopy()
            fResult.add(copySp)
        }
        ticketPayRequest.setProducts(fResult)

        var markNO = RamStatic.sdkUserState.sellingData.markNo
        // Mark numbers are generated only when markNoType is 0; otherwise the sale's own markNo is
        // kept.
        if (AppConfig.markNoType == 0) {
            if (AppConfig.sequentialMarkNo) {
                // Compares the first ten characters of the current date string with the stored
                // mark-number date; on a match the daily count carries on, on a new day it
                // restarts at 1.
                val resume = RamStatic.markNoDate != null && DateUtil.now().substring(0, 10) == RamStatic.markNoDate
                val plusCount = if (resume) 1L + RamStatic.markNoCount else 1L
                // The "00" pattern pads to at least two digits: a count of 7 becomes "07", and 123
                // stays "123".
                markNO = DecimalFormat("00").format(plusCount.toLong())
                if (AppConfig.businessType == 4) {
                    markNO = AppConfig.markNoPrefix + markNO
                }
            } else {
                val baseMarkNo = OrderHelper.nextMarkNo()
                val resume = RamStatic.markNoDate != null && DateUtil.now().substring(0, 10) == RamStatic.markNoDate

                // On the same day the stored last mark number is used; only on a different or
                // missing date is the value from OrderHelper.nextMarkNo taken.
                val no: Number = if (resume) {
                    RamStatic.lastMarkNo.toLong()
                } else {
                    baseMarkNo.toLong()
                }

                markNO = "" + no.toString()
            }
        }

        ticketPayRequest.setLocalOrderNo(localOrderNo)
        AppLogger.log("chl", "hys showMarkNo >> $markNO")
        ticketPayRequest.setMarkNo(markNO)
        // Tax, service fee and rounding are copied only when a discount result exists; otherwise
        // the ticket gets none of them.
        if (RamStatic.sdkUserState.sellingData.discountResult != null) {
            ticketPayRequest.setTaxFee(RamStatic.sdkUserState.sellingData.discountResult.taxFee)
            ticketPayRequest.setServiceFee(RamStatic.sdkUserState.sellingData.discountResult.serviceFee)
            ticketPayRequest.setRounding(RamStatic.sdkUserState.sellingData.discountResult.rounding)
        }

        ticketPayRequest.setOrderSource(AppConfig.orderChannel)
        // Passes the scaled surcharge from distributeSurcharge, which is zero when no surcharge
        // was applied.
        ticketPayRequest.setSurchargeAmount(surchargeAmount)
        ticketPayRequest.saveLocalOrderNow()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        // Drops pending polls and toasts so none of them runs after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
