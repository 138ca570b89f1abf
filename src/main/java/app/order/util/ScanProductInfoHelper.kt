/*
 * Builds the product card shown after a code scan and lets the user choose a quantity before
 * confirming. createView inflates the layout, loads the combo or product image and sets up the
 * quantity display. The same instance then handles the minus, plus and OK clicks, sharing curQty
 * with the shown text. createView must run before any click, because binding is only assigned
 * there.
 */
package app.order.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.navigation.DimenUtil
import cn.valririo.www.android_phone_pos.databinding.LayoutScanningCodeProductInfoBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.ItemAmountUtil
import java.math.BigDecimal

class ScanProductInfoHelper(
    private val context: Context,
    private val isCombo: Boolean,
    private val name: String,
    private val image: String?,
    private val maxQty: BigDecimal,
    private val onResultListener: (BigDecimal) -> Unit
) : View.OnClickListener {

    private lateinit var binding: LayoutScanningCodeProductInfoBinding
    /**
     * Starts at the maximum, so the card opens with the full quantity selected; with maxQty 3 it
     * shows 3, and plus does nothing until minus has been pressed.
     */
    private var curQty: BigDecimal = maxQty

    fun createView(): View {
        binding = LayoutScanningCodeProductInfoBinding.inflate(LayoutInflater.from(context))
        binding.subtractIv.setOnClickListener(this)
        binding.addIv.setOnClickListener(this)
        binding.okBtn.setOnClickListener(this)
        // 加载图片
        if (isCombo) {
            ItemAmountUtil.loadComboImage(
                binding.productImg,
                image,
                app.navigation.DimenUtil.comboImageSize()
            )
        } else {
            ItemAmountUtil.loadProductImage(
                binding.productImg,
                image,
                app.navigation.DimenUtil.productImageSize()
            )
        }
        // 商品名
        binding.nameTv.text = name
        // 数量显示
        if (maxQty == BigDecimal.ONE) {
            binding.addIv.visibility = View.GONE
            binding.subtractIv.visibility = View.GONE
            binding.qtyTv.text = "× ${ItemAmountUtil.formatQty(curQty)}"
            (binding.qtyTv.layoutParams as LinearLayout.LayoutParams).setMargins(
                0, 0, DimenUtil.dp2px(30f).toInt(), 0
            )
        } else {
            binding.qtyTv.text = ItemAmountUtil.formatQty(curQty)
        }
        return binding.root
    }

    override fun onClick(v: View?) {
        // Any click the guard reports as too quick is dropped before any branch runs.
        if (ClickGuard.isFastClick()) return
        when (v?.id) {
            R.id.add_iv -> {
                // This check, like the subtract check below, uses compareTo, so scale does not
                // matter here; for maxQty 3 the sequence 3, minus to 2, plus to 3 works, and a
                // further plus is ignored.
                if (curQty < maxQty) {
                    curQty += BigDecimal.ONE
                    binding.qtyTv.text = ItemAmountUtil.formatQty(curQty)
                }
            }
            R.id.subtract_iv -> {
                // Subtraction runs only while curQty is above zero, so whole quantities stop at 0,
                // and OK can then report zero.
                if (curQty > BigDecimal.ZERO) {
                    curQty -= BigDecimal.ONE
                    binding.qtyTv.text = ItemAmountUtil.formatQty(curQty)
                }
            }
            R.id.ok_btn -> {
                // Only the current count is passed on; this class neither hides the view nor
                // resets curQty.
                onResultListener(curQty)
            }
        }
    }
}
