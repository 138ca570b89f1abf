/*
 * Connects PopProductSelectActivity's views to its fields. bind looks up the barcode text, the
 * list and the cancel view in the given source by id, casts each to its field's type, and gives
 * the cancel view a debouncing click listener that calls onClick. unbind nulls the same three
 * fields so the activity no longer holds the views.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PopProductSelectActivity$$ViewBinder<T extends PopProductSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is missing from the
    // layout, so every bound view must exist in it.
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.valririo.R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, cn.valririo.www.android_phone_pos.valririo.R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.valririo.R.id.data_ls, "field 'ls'");
    target.ls = finder.castView(view, cn.valririo.www.android_phone_pos.valririo.R.id.data_ls, "field 'ls'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.valririo.R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, cn.valririo.www.android_phone_pos.valririo.R.id.cancel_btn, "field 'cancelBtn'");
    // view still refers to the cancel view here, so the listener goes on that view.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.barcodeTv = null;
    target.ls = null;
    target.cancelBtn = null;
  }
}
