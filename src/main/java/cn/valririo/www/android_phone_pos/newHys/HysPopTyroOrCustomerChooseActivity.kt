/*
 * A pop-up screen where the cashier picks a payment route and gets the choice back as the activity
 * result. The fixed customer, tyro and scan rows each return an Int "selectPayType" extra. Rows
 * built for each AllIn method return the whole method under "payMethod" instead. Which rows show
 * depends on the "showType" extra, PosSettings and the lists in RamStatic. All view lookups go
 * through Int.findCachedView, which keeps found views in viewCache.
 */
package cn.valririo.www.android_phone_pos.newHys

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.vo.SdkCustomerPayMethod
import app.common.RamStatic
import app.hang.PosSettings
import cn.valririo.www.android_phone_pos.valririo.R.id.allin_pay_ll
import cn.valririo.www.android_phone_pos.valririo.R.id.balance_tv
import cn.valririo.www.android_phone_pos.valririo.R.id.close_iv
import cn.valririo.www.android_phone_pos.valririo.R.id.customer_dv
import cn.valririo.www.android_phone_pos.valririo.R.id.customer_ll
import cn.valririo.www.android_phone_pos.valririo.R.id.normal_scan_pay_dv
import cn.valririo.www.android_phone_pos.valririo.R.id.normal_scan_pay_ll
import cn.valririo.www.android_phone_pos.valririo.R.id.tyro_ll

class HysPopTyroOrCustomerChooseActivity : PopBaseActivity() {

    companion object

    /**
     * Read from the "showType" extra in onCreate. The value 1 or 2 hides the tyro row; 0, which is
     * also the value when the extra is missing, leaves it shown.
     */
    private var showType: Int = 0

    @SuppressLint("MissingInflatedId")
    private fun createPayMethodView(payMethod: SdkCustomerPayMethod): View {
        val view = layoutInflater.inflate(R.layout.display_pay_method, null)
        view.findViewById<TextView>(R.id.display_tv).apply {
            text = payMethod.displayName
        }
        view.setOnClickListener {
            val intent = Intent()
            intent.putExtra("payMethod", payMethod)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        return view
    }

    // Adds one entry per AllIn pay method when a terminal address is configured
    private fun fillAllInPayMethods() {
        // A null or empty address returns before anything is added, so allin_pay_ll stays
        // childless; this feeds the scan divider check further down.
        if (TextUtils.isEmpty(PosSettings.getPosTerminalConnectionAddress())) {
            return
        }
        val methods = RamStatic.getDisplayAllInHKPayMethods()
        if (methods.isNotEmpty()) {
            methods.forEach {
                val view = createPayMethodView(it)
                (allin_pay_ll.findCachedView() as LinearLayout).addView(view)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hys_pop_tyro_customer_choose)

        showType = intent.getIntExtra("showType", 0)
        when (showType) {
            1,2 -> {
                tyro_ll.findCachedView()!!.visibility = View.GONE
            }
            else -> {}
        }

        // The customer row and its divider are hidden together, so no divider is left with no row
        // under it.
        if (!PosSettings.isTyroShowCustomerPay()) {
            customer_ll.findCachedView()!!.visibility = View.GONE
            customer_dv.findCachedView()!!.visibility = View.GONE
        }

        // The balance text is set only when the current sale has a customer; otherwise the
        // layout's own text stays.
        val customer = RamStatic.sdkUserState.sellingData.customer
        if (customer != null) {
            balance_tv.findCachedView().apply {
                (this as TextView).text = getString(R.string.hys_customer_pay_amount, customer.money.toPlainString())
            }
        }

        (close_iv.findCachedView() as ImageView).apply {
            setOnClickListener {
                finish()
            }
        }

        // Result codes are 0 for the customer row, 1 for tyro and 2 for scan.
        customer_ll.findCachedView()!!.apply {
            setOnClickListener {
                val intent = Intent()
                intent.putExtra("selectPayType", 0)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        tyro_ll.findCachedView()!!.apply {
            setOnClickListener {
                val intent = Intent()
                intent.putExtra("selectPayType", 1)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // This must run before the scan block, because that block reads allin_pay_ll's child
        // count.
        fillAllInPayMethods()

        // With no scan methods, the scan row's visibility and click handling are left as the
        // layout defines them.
        if (RamStatic.posScanMethods.isNotEmpty()) {
            normal_scan_pay_ll.findCachedView()!!.apply {
                this.visibility = View.VISIBLE
            }
            normal_scan_pay_dv.findCachedView()!!.apply {
                // The divider shows only when a row sits above it. For example, showType 1 with no
                // terminal address hides tyro and leaves AllIn empty, so the divider is GONE.
                this.visibility = if (tyro_ll.findCachedView()!!.visibility == View.VISIBLE || (allin_pay_ll.findCachedView() as LinearLayout).childCount > 0) {
                    View.VISIBLE } else {
                    View.GONE
                }
            }

            normal_scan_pay_ll.findCachedView()!!.apply {
                setOnClickListener {
                    val intent = Intent()
                    intent.putExtra("selectPayType", 2)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        enterFullScreen()
    }

    /**
     * Keyed by view id. It is filled lazily by findCachedView.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Checks the cache first and falls back to findViewById. Only non-null results are stored, so
     * an id not found yet is looked up again on the next call.
     */
    fun Int.findCachedView(): View? {
        var view = viewCache[this]
        if (view == null) {
            view = findViewById(this)
            if (view != null) {
                viewCache[this] = view
            }
        }
        return view
    }
}
