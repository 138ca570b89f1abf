/*
 * Connects PopRefundModeActivity's two buttons. bind finds the not-customer and customer views by
 * id, stores them in the activity's fields, and gives each a debouncing listener that passes the
 * clicked view to onViewClicked, so the activity tells the two apart by id. unbind clears both
 * fields.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PopRefundModeActivity$$ViewBinder<T extends PopRefundModeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing from the layout.
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.valririo.R.id.not_customer_btn, "field 'notCustomerBtn' and method 'onViewClicked'");
    target.notCustomerBtn = finder.castView(view, cn.valririo.www.android_phone_pos.valririo.R.id.not_customer_btn, "field 'notCustomerBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.valririo.R.id.customer_btn, "field 'customerBtn' and method 'onViewClicked'");
    target.customerBtn = finder.castView(view, cn.valririo.www.android_phone_pos.valririo.R.id.customer_btn, "field 'customerBtn'");
    // view now refers to the customer button, so this second listener goes on that button.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.notCustomerBtn = null;
    target.customerBtn = null;
  }
}
