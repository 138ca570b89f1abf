/*
 * Binds a category row's two text views by id into its ViewHolder: bind finds and casts them into
 * nameTv and infoTv, and unbind sets both back to null.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.valririo.R;

public class CheckProductCategoryActivity$CheckCategoryAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.CheckProductCategoryActivity.CheckCategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    // The id and the field name differ here: the field infoTv takes the view with id ntf_msg_tv.
    view = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.ntf_msg_tv, "field 'infoTv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.infoTv = null;
  }
}
