/*
 * Binds the barcode label, the product list (id data_ls into field ls) and the cancel button into
 * a ProductSelectActivity. It attaches a CancelClickListener built from this binder and the target
 * to the cancel button. unbind nulls the three fields.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.valririo.R;

public class ProductSelectActivity$$ViewBinder<T extends ProductSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.data_ls, "field 'ls'");
    target.ls = finder.castView(view, R.id.data_ls, "field 'ls'");
    // The description mentions onClick too, because this view also receives a listener.
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new CancelClickListener(this, target));
  }

  @Override
  public void unbind(T target) {
    target.barcodeTv = null;
    target.ls = null;
    target.cancelBtn = null;
  }
}
