package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.config.ThirdPartyCouponApi;
import app.navigation.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.CouponPaymentKtKt;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The group-buy coupons prepared for the sale (sn): each with its code, name and amount; "Continue
 * add" looks another up (TuangouCouponSearchV2Activity), OK prices the sale with them on the coupon
 * platform and closes.
 */
public class TuangouCouponListV2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuangou_coupon_list_v2);
        String sn = getIntent().getStringExtra("sn");
        showCoupons();
        // another coupon is looked up under the prepared ones' pay method, and joins the list; with
        // none prepared no pay method is known, so the screen closes as OK does and the checkout's
        // group-buy pay method looks one up
        findViewById(R.id.add_btn).setOnClickListener(v -> {
            if (ThirdPartyCouponApi.prepareCoupons.isEmpty()) {
                finish();
                return;
            }
            ActivityLauncher.startTuangouCouponSearchV2(this, SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(
                    ThirdPartyCouponApi.prepareCoupons.get(0).getPayMethodCode()), sn);
        });
        findViewById(R.id.tuangou_ok_btn).setOnClickListener(v -> {
            if (ThirdPartyCouponApi.prepareCoupons.isEmpty()) {
                finish();
                return;
            }
            List<UsePrepareCouponV2> coupons = new ArrayList<>(ThirdPartyCouponApi.prepareCoupons);
            RamStatic.sdkUserState.state.usePrepareCouponV2s = coupons;
            CouponPaymentKtKt.calculateCoupons(coupons, coupons.get(0).getPayMethodCode(), sn == null ? "" : sn, false, false, (code, message) -> {
                if (message != null) {
                    showToast(message);
                }
                if (code == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
                return kotlin.Unit.INSTANCE;
            });
        });
    }

    private void showCoupons() {
        List<String> lines = new ArrayList<>();
        for (UsePrepareCouponV2 coupon : ThirdPartyCouponApi.prepareCoupons) {
            PrepareCouponResponse prepared = coupon.getPrepareCoupon();
            lines.add(getString(R.string.tuangou_coupon_line, prepared.getCouponCode(), prepared.getCouponName(),
                    MoneyUtil.format(prepared.getCouponUseAmount())));
        }
        ((ListView) findViewById(R.id.tuangou_coupons_ls)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 73 && resultCode == RESULT_OK) {
            showCoupons();
        }
    }
}
