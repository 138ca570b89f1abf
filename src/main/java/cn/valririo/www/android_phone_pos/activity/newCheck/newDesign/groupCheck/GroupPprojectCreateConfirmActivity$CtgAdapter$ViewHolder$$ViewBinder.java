/*
 * Fills a category row holder's name and quantity text fields from the row view passed as source,
 * failing if either id is missing, and clears both fields on unbind. The holder's constructor
 * triggers bind through ButterKnife.bind(this, view).
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.valririo.R;

public class GroupPprojectCreateConfirmActivity$CtgAdapter$ViewHolder$$ViewBinder<T extends GroupPprojectCreateConfirmActivity.CtgAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.qtyTv = null;
  }
}
