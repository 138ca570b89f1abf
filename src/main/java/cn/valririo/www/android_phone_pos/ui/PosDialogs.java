package cn.valririo.www.android_phone_pos.ui;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;

/**
 * Small pick screens (PosPickActivity) whose choice comes back to the screen's onActivityResult:
 * showGuiders (request 39: "payType", "singleGuider", "have2Print") and showPayMethodDialog
 * (request 220: the pay code as "data").
 */
public final class PosDialogs {
    private PosDialogs() {
    }

    /** Pick the pay method for amount; the guider chosen earlier (first of guiders) goes back with it. */
    public static void showGuiders(Activity activity, BigDecimal amount, int guiderMode, boolean print, List<SdkGuider> guiders) {
        Intent intent = new Intent(activity, PosPickActivity.class)
                .putExtra("amount", String.valueOf(amount)).putExtra("have2Print", print);
        if (guiders != null && !guiders.isEmpty()) {
            intent.putExtra("singleGuider", guiders.get(0));
        }
        activity.startActivityForResult(intent, 39);
    }

    /** Type or scan the customer's pay code for method. */
    public static void showPayMethodDialog(Activity activity, SdkCustomerPayMethod method, BigDecimal amount, boolean unused) {
        Intent intent = new Intent(activity, PosPickActivity.class)
                .putExtra("amount", method.getDisplayName() + " " + amount).putExtra("askCode", true);
        activity.startActivityForResult(intent, 220);
    }
}
