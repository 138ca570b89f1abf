/*
 * Wires the category-check screen's four views for ButterKnife. bind looks up each required id in
 * the source, casts the view to the target field's type and assigns it. unbind sets the same four
 * fields back to null. The quoted field names are only descriptions, used when a lookup or cast
 * fails.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.valririo.R;

import me.grantland.widget.AutofitTextView;

public class CheckProductCategoryActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.CheckProductCategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup, and each find is paired with the cast of
    // the same id.
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
    target.ctgLs = finder.castView(view, R.id.ctg_ls, "field 'ctgLs'");
  }

  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.ctgLs = null;
  }
}
