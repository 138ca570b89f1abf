package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * RegistActivity's OK button listener, as its view binder sets it: a debounced click routed to
 * the activity's onClick.
 */
class RegistClickListener extends DebouncingOnClickListener {
    private final RegistActivity target;

    RegistClickListener(RegistActivity$$ViewBinder<?> binder, RegistActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick();
    }
}
