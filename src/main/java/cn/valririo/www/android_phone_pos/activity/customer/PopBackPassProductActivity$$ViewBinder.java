/*
 * Connects PopBackPassProductActivity to its layout. bind finds each required view by id and casts
 * it into its activity field. The close button, guider row, remark row, print row and OK button
 * also get a click handler that calls onClick, where the view id picks the action. unbind sets all
 * ten view fields back to null. The text arguments only name the field or method in the error
 * thrown when a view is absent or has another type.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

public class PopBackPassProductActivity$$ViewBinder<T extends PopBackPassProductActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // Each handler is a DebouncingOnClickListener, which drops a click arriving while an earlier
    // one is still being handled, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // symbolTv, remainBalanceTv, guiderTv and remarkTv only display values and get no click
    // handler.
    view = finder.findRequiredView(source, R.id.symbol_tv, "field 'symbolTv'");
    target.symbolTv = finder.castView(view, R.id.symbol_tv, "field 'symbolTv'");
    view = finder.findRequiredView(source, R.id.remain_balance_tv, "field 'remainBalanceTv'");
    target.remainBalanceTv = finder.castView(view, R.id.remain_balance_tv, "field 'remainBalanceTv'");
    view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'");
    target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
    view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
    target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The checkbox has no listener of its own; the print row's handler toggles it through onClick.
    view = finder.findRequiredView(source, R.id.print_cb, "field 'printCb'");
    target.printCb = finder.castView(view, R.id.print_cb, "field 'printCb'");
    view = finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
    target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears every bound field but leaves the listeners on the views.
   */
  @Override
  public void unbind(T target) {
    target.closeIb = null;
    target.symbolTv = null;
    target.remainBalanceTv = null;
    target.guiderTv = null;
    target.guiderLl = null;
    target.remarkTv = null;
    target.remarkLl = null;
    target.printCb = null;
    target.printLl = null;
    target.okBtn = null;
  }
}
