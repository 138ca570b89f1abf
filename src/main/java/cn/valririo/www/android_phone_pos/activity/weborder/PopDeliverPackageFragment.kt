/*
 * Shows a pop-up that collects a delivery quantity, a weight and an extra-package choice, and
 * reports them through OnDeliverListener. The numbers are typed on a child NumberKeyboardFragment.
 * The caller supplies the name, listener and starting quantity through the setters before the view
 * is created, because onViewCreated reads them. onViewCreated points the keyboard at a field and
 * installs the OK handler, which validates the input, calls onDeliver and backs out. onClick then
 * moves the keyboard between fields. Looked-up views are kept in viewCache until onDestroyView
 * clears it.
 */
package cn.valririo.www.android_phone_pos.activity.weborder

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.ButterKnife
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.refactor.library.SmoothCheckBox
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal

class PopDeliverPackageFragment : BaseFragment(), View.OnClickListener {
    private var weightRequired: Boolean = false
    private var numberKeyboard: NumberKeyboardFragment? = null
    private var onDeliverListener: OnDeliverListener? = null
    /**
     * lateinit, so setDeliverName must be called before onViewCreated writes it into title_tv, or
     * reading it throws.
     */
    private lateinit var deliverName: String
    // Views already looked up, keyed by id
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Written into qty_et when the view is created, so setPreQty only takes effect if it is called
     * before that.
     */
    private var preQty = BigDecimal.ONE;
    /**
     * Decides whether the quantity row is shown and validated, and whether the keyboard starts on
     * the quantity or the weight field.
     */
    private var qtyEnabled = true;
    /**
     * Sets the starting checkbox state and whether the extra-package row is visible; the OK
     * handler reads the checkbox itself, not this field.
     */
    private var extPackageChecked = true;

    init {
        fragmentType = 1
    }

    companion object {

        fun newInstance(): PopDeliverPackageFragment {
            return PopDeliverPackageFragment()
        }
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Key events go to the keyboard first and reach the base class only when there is no
        // keyboard or it does not consume them.
        return if (numberKeyboard != null && numberKeyboard!!.handleKeyDown(keyCode, event)) true else super.handleKeyDown(keyCode, event)
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        when {
            viewId == R.id.close_ib -> {
                // Closing still calls the listener, with MoneyUtil.BigDecimal_N1 as quantity, zero
                // weight and false, before popping the pop-up.
                onDeliverListener?.onDeliver(MoneyUtil.BigDecimal_N1, BigDecimal.ZERO, false)
                activity!!.onBackPressed()
            }
            viewId == R.id.root_ll -> {
                // A missing keyboard counts as hidden, so tapping the background is then a no-op.
                val isVisible = numberKeyboard?.isVisible ?: false

                if (isVisible) {
                    numberKeyboard!!.hideKeyboard()
                }
            }
            viewId == R.id.qty_ll -> {
                // Tapping a row sends later keyboard input into that row's field, keeping the same
                // mode set in onViewCreated.
                numberKeyboard!!.setInputView(findCachedView(R.id.qty_et) as TextView?)
                numberKeyboard!!.setKeyboardMode(0)
            }
            viewId == R.id.weight_ll -> {
                numberKeyboard!!.setInputView(findCachedView(R.id.weight_et) as TextView?)
                numberKeyboard!!.setKeyboardMode(0)
            }
            // The whole row acts as the checkbox: a click anywhere on it toggles scb.
            viewId == R.id.ext_package_ll -> {
                (findCachedView(R.id.scb) as SmoothCheckBox).performClick()
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.pop_deliver_package, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ButterKnife.unbind(this)
        // Drops views of the destroyed hierarchy, so a recreated view is looked up afresh instead
        // of reusing stale instances.
        clearViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keyboard is a child fragment declared in the layout; the non-null cast throws if
        // fragment_keyboard holds no NumberKeyboardFragment.
        numberKeyboard = childFragmentManager.findFragmentById(R.id.fragment_keyboard) as NumberKeyboardFragment
        numberKeyboard!!.setKeyboardMode(0)
        if (qtyEnabled) {
            numberKeyboard!!.setInputView(findCachedView(R.id.qty_et) as TextView?)
        } else {
            numberKeyboard!!.setInputView(findCachedView(R.id.weight_et) as TextView?)
        }
        numberKeyboard!!.setInputListener { data ->
            if (data == "OK") {
                // Stays zero when qtyEnabled is false, so onDeliver then receives a zero quantity.
                var qtyValue: BigDecimal = BigDecimal.ZERO
                // Reads the checkbox at the moment OK is pressed, so toggles made in the pop-up
                // count.
                val extPackageChecked = (findCachedView(R.id.scb) as SmoothCheckBox).isChecked
                val qtyStr = (findCachedView(R.id.qty_et) as TextView).text.toString()
                if (qtyEnabled) {
                    if (StringUtil.isEmpty(qtyStr)) {
                        showToast(R.string.qty_error)
                        return@setInputListener
                    }
                    try {
                        qtyValue = MoneyUtil.parseBigDecimal(qtyStr)
                        // Quantity must be strictly positive: "0" or "-1" shows qty_error, "2"
                        // passes; parse failures show the same toast.
                        if (qtyValue <= BigDecimal.ZERO) {
                            showToast(R.string.qty_error)
                            return@setInputListener
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showToast(R.string.qty_error)
                        return@setInputListener
                    }
                }

                val weightStr = (findCachedView(R.id.weight_et) as TextView).text.toString()
                if (StringUtil.isEmpty(weightStr)) {
                    showToastText(getString(R.string.weight_error))
                    return@setInputListener
                }

                // Weight must be non-empty. A zero or negative value is rejected only when
                // weightRequired is set, so "0" passes otherwise.
                val weightValue = MoneyUtil.parseBigDecimal(weightStr)
                if (this.weightRequired && weightValue <= BigDecimal.ZERO){
                    showToastText(getString(R.string.weight_error))
                    return@setInputListener
                }

                // Reached only after every check passes; the listener gets the values, then the
                // pop-up closes through back navigation.
                onDeliverListener?.onDeliver(qtyValue, weightValue, extPackageChecked)
                activity!!.onBackPressed()
            }


        }
        (findCachedView(R.id.scb) as SmoothCheckBox).isChecked = extPackageChecked
        (findCachedView(R.id.qty_ll) as LinearLayout).visibility = if (qtyEnabled) View.VISIBLE else View.GONE
        (findCachedView(R.id.ext_package_ll) as LinearLayout).visibility = if (!extPackageChecked) View.GONE else View.VISIBLE
        (findCachedView(R.id.qty_et) as TextView).setText(preQty.toString())
        (findCachedView(R.id.title_tv) as AutofitTextView).setText(deliverName)
        (findCachedView(R.id.close_ib) as ImageButton).setOnClickListener(this)
        (findCachedView(R.id.root_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.qty_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.weight_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.ext_package_ll) as LinearLayout).setOnClickListener(this)
    }

    fun setDeliverName(name: String) {
        this.deliverName = name
    }

    fun setListener(listener: OnDeliverListener) {
        this.onDeliverListener = listener
    }

    fun setPreQty(preQty: BigDecimal) {
        this.preQty = preQty
    }

    interface OnDeliverListener {
        fun onDeliver(qty: BigDecimal, weight: BigDecimal, extPackageChecked: Boolean)

    }

    fun clearViews() {
        viewCache.clear()
    }

    /**
     * Serves from the cache, else searches the fragment's view. Only found views are cached, so a
     * missing id is searched again each call. Before the view exists, this returns null.
     */
    fun findCachedView(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = view?.findViewById(id)
            v?.let { viewCache[id] = it }
        }
        return v
    }
}
