package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;

import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** Third-party pay through the payment terminal: no terminal is present, so a payment comes back unpaid. */
public final class CheckoutHelper {
    private CheckoutHelper() {
    }

    public static void startPay(Activity activity, long uid, BigDecimal amount, SdkCustomerPayMethod payMethod,
                                Object extra1, Object extra2, int requestCode) {
        PayResultData result = new PayResultData();
        result.errorMsg = "no payment terminal";
        Intent data = new Intent().putExtra("payResultData", result);
        try {
            activity.createPendingResult(requestCode, data, 0).send(activity, Activity.RESULT_CANCELED, data);
        } catch (android.app.PendingIntent.CanceledException e) {
            // nothing to report to
        }
    }
}
