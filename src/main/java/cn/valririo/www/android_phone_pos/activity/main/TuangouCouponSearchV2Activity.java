package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import app.config.ThirdPartyCouponApi;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.CouponPaymentKtKt;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Looks a group-buy coupon up by its code with the coupon platform of the pay method; a coupon
 * found joins the prepared coupons (merged by code: one already there is replaced, not added again)
 * and the checkout opens their list (TuangouCouponListV2Activity).
 */
public class TuangouCouponSearchV2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuangou_coupon_search_v2);
        SdkCustomerPayMethod payMethod = (SdkCustomerPayMethod) getIntent().getSerializableExtra("sdkCustomerPayMethod");
        EditText codeEt = (EditText) findViewById(R.id.tuangou_code_et);
        findViewById(R.id.tuangou_search_btn).setOnClickListener(v -> {
            String code = codeEt.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast(R.string.input_first);
                return;
            }
            ThirdPartyCouponApi.prepareCoupon(code, String.valueOf(payMethod.getCode()), null)
                    .onSuccess(data -> {
                        if (!data.isSuccess() || data.getResult() == null) {
                            showToast(data.getAllErrorMessage());
                            return;
                        }
                        CouponPaymentKtKt.upsert(ThirdPartyCouponApi.prepareCoupons, new UsePrepareCouponV2(data.getResult(), 1, payMethod.getCode()));
                        setResult(RESULT_OK);
                        finish();
                    })
                    .onError(error -> showToast(R.string.request_error));
        });
    }
}
