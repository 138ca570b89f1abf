/*
 * Generated-style ButterKnife binder that looks up each required view of the pass-product refund
 * screen by id and casts it into the matching field of the activity. It also routes clicks on
 * ok_back_tv to the activity's onClick, and unbind clears every field it set.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

import me.grantland.widget.AutofitTextView;

public class BackPassProductActivity$$ViewBinder<T extends BackPassProductActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"),R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"),R.id.title_tv, "field 'titleTv'");
        target.rightTv = finder.castView((View) finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'"),R.id.right_tv, "field 'rightTv'");
        target.passProductLs = finder.castView((View) finder.findRequiredView(source, R.id.pass_product_ls, "field 'passProductLs'"),R.id.pass_product_ls, "field 'passProductLs'");

        // ok_back_tv is fetched once and used both for the okBackBtn field and as the click
        // target, so the field and the listener refer to the same view.
        View okBtnView = (View) finder.findRequiredView(source, R.id.ok_back_tv, "field 'okBackBtn' and method 'onClick'");
        target.okBackBtn = finder.castView(okBtnView, R.id.ok_back_tv, "field 'okBackBtn'");
        // DebouncingOnClickListener drops rapid repeated taps, so one tap reaches onClick only
        // once instead of opening two refund flows.
        okBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });

        target.okBuyTv = finder.castView((View) finder.findRequiredView(source, R.id.ok_buy_tv, "field 'okBuyTv'"),R.id.ok_buy_tv, "field 'okBuyTv'");

    }

    /**
     * Nulling the fields drops the activity's references to the destroyed view hierarchy; any
     * later access to them throws NullPointerException.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.passProductLs = null;
        target.okBackBtn = null;
        target.okBuyTv = null;
    }
}
