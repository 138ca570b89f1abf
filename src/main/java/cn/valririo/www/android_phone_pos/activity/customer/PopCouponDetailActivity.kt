/*
 * Pop-up that shows one customer coupon and lets the user pick it for use. The coupon and its
 * status come in as intent extras. Views are filled from them, and the use button is greyed out
 * for any status other than VALID. Tapping use on a valid coupon checks the local database for a
 * matching enabled promotion rule before returning the coupon to the caller.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import app.db.DbHelper
import app.weborder.CustomerService
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.CustomerCouponStatus
import cn.valririo.www.vo.CustomerPromotionCoupon

class PopCouponDetailActivity : PopBaseActivity() {

    companion object

    private lateinit var coupon: CustomerPromotionCoupon
    private lateinit var couponStatus: CustomerCouponStatus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_coupon_detail_new_v2)
        readArguments()
        bindViews()
    }

    /**
     * Both extras are required: the non-null casts throw if either is missing.
     */
    private fun readArguments() {
        intent?.let {
            coupon = it.getSerializableExtra("args_coupon") as CustomerPromotionCoupon
            couponStatus = it.getSerializableExtra("args_coupon_status") as CustomerCouponStatus
        }
    }

    private fun bindViews() {
        findViewById<TextView>(R.id.codeTv).text = coupon.code
        findViewById<TextView>(R.id.nameTv).text = coupon.promotionCoupon.name
        findViewById<TextView>(R.id.scopeTv).text = CustomerService.getCouponUsageScope(coupon.promotionCoupon.uid)
        findViewById<TextView>(R.id.dateTimeTv).text = CustomerService.getPromotionCouponValidityText(coupon)
        findViewById<TextView>(R.id.descTv).text = coupon.promotionCoupon.description
        // Any non-VALID status disables and greys the button, but only INVALID and EXPIRED replace
        // its label; other statuses keep the layout's text.
        if (couponStatus != CustomerCouponStatus.VALID) {
            findViewById<TextView>(R.id.useTv).isEnabled = false
            findViewById<TextView>(R.id.useTv).setTextColor(resources.getColor(R.color.pp_gray_light))
            when (couponStatus) {
                CustomerCouponStatus.INVALID -> {
                    findViewById<TextView>(R.id.useTv).setText(getString(R.string.invalid))
                }

                CustomerCouponStatus.EXPIRED -> {
                    findViewById<TextView>(R.id.useTv).setText(getString(R.string.expired))
                }

                else -> {
                }
            }
        }
        findViewById<TextView>(R.id.useTv).setOnClickListener {
            if (couponStatus == CustomerCouponStatus.VALID) {
                // Counts enabled promotionrule rows that have forRShop=1 and point to this
                // coupon's uid; without at least one, the coupon is not returned.
                val queryCnt = DbHelper.count(
                    "promotionrule",
                    "promotionCouponUid=? AND enable=1 AND forRShop=1",
                    arrayOf(coupon.promotionCoupon.uid.toString())
                )
                if (queryCnt > 0) {
                    val data = Intent()
                    // The coupon is returned under the same key it arrived with.
                    data.putExtra("args_coupon", coupon)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                } else {
                    showToast(R.string.coupon_not_valid)
                }
            } else {
                finish()
            }
        }
        findViewById<ImageButton>(R.id.close_ib).setOnClickListener { finish() }
    }
}
