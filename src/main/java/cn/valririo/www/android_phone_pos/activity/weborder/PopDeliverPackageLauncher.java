package cn.valririo.www.android_phone_pos.activity.weborder;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * Opens the delivery-package popup over a screen: the order's quantity preset, the courier's name
 * in the title, and the listener told the quantity, weight and extra-package choice.
 */
public final class PopDeliverPackageLauncher {

    private PopDeliverPackageLauncher() {
    }

    public static void show(BaseActivity activity, BigDecimal quantity, String deliverName, PopDeliverPackageFragment.OnDeliverListener listener) {
        PopDeliverPackageFragment fragment = PopDeliverPackageFragment.Companion.newInstance();
        fragment.setDeliverName(deliverName);
        if (quantity != null) {
            fragment.setPreQty(quantity);
        }
        fragment.setListener(listener);
        activity.addFragment(fragment);
    }
}
