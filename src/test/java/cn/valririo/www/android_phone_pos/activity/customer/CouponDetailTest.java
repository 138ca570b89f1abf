package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.db.DbHelper;
import app.db.PromotionRuleDao;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CustomerCouponStatus;
import cn.valririo.www.vo.CustomerPromotionCoupon;

/** A customer coupon's detail: shown from the coupon; it is used only when a store rule backs it, and an expired one cannot be used. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailTest {

    private static PopCouponDetailActivity open(CustomerPromotionCoupon coupon, CustomerCouponStatus status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopCouponDetailActivity.class)
                .putExtra("args_coupon", coupon).putExtra("args_coupon_status", status);
        return Robolectric.buildActivity(PopCouponDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aValidCouponIsUsedOnlyWithAStoreRuleAndAnExpiredOneNever() {
        CustomerPromotionCoupon coupon = new Gson().fromJson(
                "{\"code\":\"CP01\",\"promotionCoupon\":{\"uid\":7001,\"name\":\"5 off\",\"endDate\":\"2099-12-31 23:59:59\"}}",
                CustomerPromotionCoupon.class);
        PopCouponDetailActivity detail = open(coupon, CustomerCouponStatus.VALID);
        assertEquals("CP01", ((TextView) detail.findViewById(R.id.codeTv)).getText().toString());
        assertEquals("5 off", ((TextView) detail.findViewById(R.id.nameTv)).getText().toString());

        detail.findViewById(R.id.useTv).performClick();
        assertEquals(detail.getString(R.string.coupon_not_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        PromotionRuleDao.getInstance();
        DbHelper.getDatabase().execSQL("INSERT INTO promotionrule (userId, uid, promotionCouponUid, name, enable, forRShop) VALUES (10001, 1, 7001, 'coupon rule', 1, 1)");
        detail.findViewById(R.id.useTv).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        PopCouponDetailActivity expired = open(coupon, CustomerCouponStatus.EXPIRED);
        assertFalse(expired.findViewById(R.id.useTv).isEnabled());
        assertEquals(expired.getString(R.string.expired), ((TextView) expired.findViewById(R.id.useTv)).getText().toString());
    }
}
