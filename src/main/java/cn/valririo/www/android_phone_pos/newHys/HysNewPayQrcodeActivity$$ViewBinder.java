/*
 * Connects the pay-code activity's layout to its fields. bind looks up eleven views by id and
 * casts each into the matching field on the target. It routes clicks on three of them, customer
 * pay, cancel and face pay, to target.onClick. unbind clears the same fields again. bind must run
 * after the layout is set, because every lookup is required.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

public class HysNewPayQrcodeActivity$$ViewBinder<T extends HysNewPayQrcodeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field description when the layout lacks the id,
        // so a removed or renamed view shows up when binding, not later as a null field.
        target.remindTv = finder.castView(finder.findRequiredView(source, R.id.remind_tv, "field 'remindTv'"), R.id.remind_tv, "field 'remindTv'");
        target.paymentGv = finder.castView(finder.findRequiredView(source, R.id.payment_gv, "field 'paymentGv'"), R.id.payment_gv, "field 'paymentGv'");
        View view;
        view = finder.findRequiredView(source, R.id.customer_pay_ll, "field 'customerPayLl' and method 'onClick'");
        target.customerPayLl = finder.castView(view, R.id.customer_pay_ll, "field 'customerPayLl'");
        // DebouncingOnClickListener drops a repeated click that arrives before it re-enables
        // itself, so a double tap reaches onClick once; all three clickable views share
        // target.onClick, which receives the tapped view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        view = finder.findRequiredView(source, R.id.face_pay_ll, "field 'facePayLl' and method 'onClick'");
        target.facePayLl = finder.castView(view, R.id.face_pay_ll, "field 'facePayLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.facePayTv = finder.castView(finder.findRequiredView(source, R.id.face_pay_tv, "field 'facePayTv'"), R.id.face_pay_tv, "field 'facePayTv'");
        target.tvAmount = finder.castView(finder.findRequiredView(source, R.id.tv_amount, "field 'tvAmount'"), R.id.tv_amount, "field 'tvAmount'");
        target.customerPayTv = finder.castView(finder.findRequiredView(source, R.id.customer_pay_tv, "field 'customerPayTv'"), R.id.customer_pay_tv, "field 'customerPayTv'");
        target.payLl = finder.castView(finder.findRequiredView(source, R.id.pay_ll, "field 'payLl'"), R.id.pay_ll, "field 'payLl'");
        target.remindIv = finder.castView(finder.findRequiredView(source, R.id.remind_iv, "field 'remindIv'"), R.id.remind_iv, "field 'remindIv'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field bind set, so the activity keeps no view references; the click
        // listeners stay on the views themselves.
        target.remindTv = null;
        target.paymentGv = null;
        target.customerPayLl = null;
        target.cancelBtn = null;
        target.rootRl = null;
        target.facePayLl = null;
        target.facePayTv = null;
        target.tvAmount = null;
        target.customerPayTv = null;
        target.payLl = null;
        target.remindIv = null;
    }
}
