/*
 * A tap on OK keeps the trimmed code, registers a request tag and asks CustomerService to validate
 * the code. On a successful answer, a Coupon is built around the typed code and the returned
 * promotion's uid, name and description, then queued with the print manager.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import app.common.AppConfig;
import app.weborder.CustomerService;
import cn.garravan.valririo.checkout.domain.PromotionCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkPromotionCoupon;

/**
 * The discount code print (main menu 50; in no file of the commit): the code typed is checked with
 * the server (CustomerService.validatePromotionCoupon); a valid one is printed as its coupon
 * (CouponPrintJob), an unknown one shows the server's message.
 */
public class DiscountCodePrintActivity extends BaseActivity {

    private EditText codeEt;
    /**
     * The code of the last tap, kept because the coupon printed from the answer uses the typed
     * code rather than one from the server.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_code_print);
        codeEt = findViewById(R.id.keyword_et);
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            code = codeEt.getText().toString().trim();
            String requestTag = tag + "validateCoupon";
            addRequestTag(requestTag);
            CustomerService.validatePromotionCoupon(code, requestTag);
        });
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        // Removing the tag consumes it, so a response meant for another screen, or one already
        // handled, is ignored.
        if (!requestTags.remove(data.getTag())) {
            return;
        }
        // A successful answer with no result is treated as a failure and shows the error message.
        if (!data.isSuccess() || data.getResult() == null) {
            showToast(data.getAllErrorMessage());
            return;
        }
        SdkPromotionCoupon found = (SdkPromotionCoupon) data.getResult();
        PromotionCoupon promotionCoupon = new PromotionCoupon();
        promotionCoupon.setUid(found.getUid());
        promotionCoupon.setName(found.getName());
        promotionCoupon.setDescription(found.getDescription());
        Coupon coupon = new Coupon();
        coupon.setCode(code);
        coupon.setName(found.getName());
        coupon.setPromotionCouponUid(found.getUid());
        coupon.setPromotionCoupon(promotionCoupon);
        AppConfig.printManager.addPrintJob(new CouponPrintJob(coupon));
        // The input clears only after a print job is queued; on a failure the typed code stays for
        // correction.
        codeEt.setText("");
    }
}
