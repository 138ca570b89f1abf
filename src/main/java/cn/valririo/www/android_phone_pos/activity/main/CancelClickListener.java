package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * ProductSelectActivity's cancel button listener, as its view binder sets it: a debounced click
 * routed to the activity's onClick.
 */
class CancelClickListener extends DebouncingOnClickListener {
    private final ProductSelectActivity target;

    CancelClickListener(ProductSelectActivity$$ViewBinder<?> binder, ProductSelectActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick();
    }
}
