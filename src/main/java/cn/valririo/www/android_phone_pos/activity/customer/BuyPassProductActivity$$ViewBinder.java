/*
 * Looks up the six views of BuyPassProductActivity in the source and assigns them to the
 * activity's fields, with findRequiredView failing when a view is absent. It also wires the buy
 * button to the activity's onClick, and unbind clears every field it set.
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

public class BuyPassProductActivity$$ViewBinder<T extends BuyPassProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.pass_product_ls, "field 'passProductLs'");
        target.passProductLs = (ListView) finder.castView(view, R.id.pass_product_ls, "field 'passProductLs'");
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = (TextView) finder.castView(view, R.id.right_tv, "field 'rightTv'");
        // One view supplies both the okBuyTv field and the click target. DebouncingOnClickListener
        // drops clicks that come in quick succession, which adds to the activity's own ClickUtil
        // check.
        view = (View) finder.findRequiredView(source, R.id.ok_buy_tv, "field 'okBuyTv' and method 'onClick'");
        target.okBuyTv = (TextView) finder.castView(view, R.id.ok_buy_tv, "field 'okBuyTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_back_tv, "field 'okBackTv'");
        target.okBackTv = (TextView) finder.castView(view, R.id.ok_back_tv, "field 'okBackTv'");
    }

    @Override
    public void unbind(T target) {
        // After unbind, any access to these fields sees null, so the activity no longer holds its
        // views through them.
        target.passProductLs = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.okBuyTv = null;
        target.okBackTv = null;
    }
}
