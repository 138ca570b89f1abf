/*
 * Fills the view fields of one product row holder from the row's view, and unbind clears them
 * again; none of these views gets a click listener.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Binds each view field by id. Every field is required:
 * findRequiredView throws if the layout lacks the id.
 */
public class TakeOutDetailActivity$ProductAdapter$ProductViewHolder$$ViewBinder<T extends TakeOutDetailActivity.ProductAdapter.ProductViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * castView throws if a found view's type differs from the field's, so the row layout and the
   * holder must change together.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv, "field 'iv'");
    target.iv = finder.castView(view, R.id.iv, "field 'iv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    // The detail screen also has an id named remark_tv, but here it is looked up inside the row
    // view, so the two do not clash.
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.price_tv, "field 'price_tv'");
    target.price_tv = finder.castView(view, R.id.price_tv, "field 'price_tv'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.refund_success_tv, "field 'refundSuccessTv'");
    target.refundSuccessTv = finder.castView(view, R.id.refund_success_tv, "field 'refundSuccessTv'");
  }

  /**
   * Clears every field that bind set, so a holder no longer references its row's views.
   */
  @Override
  public void unbind(T target) {
    target.iv = null;
    target.nameTv = null;
    target.remarkTv = null;
    target.price_tv = null;
    target.qtyTv = null;
    target.refundSuccessTv = null;
  }
}
