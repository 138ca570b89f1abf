/*
 * Wires TestLoginActivity's test_btn. bind looks up the required view, stores it in testBtn and
 * sets a debounced click listener that calls onClick. unbind only clears the field.
 */
package cn.valririo.www.android_phone_pos.activity.buglyTest;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

public class TestLoginActivity$$ViewBinder<T extends TestLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, using the quoted description, when the layout has no test_btn.
    view = (View) finder.findRequiredView(source, R.id.test_btn, "field 'testBtn' and method 'onClick'");
    target.testBtn = (Button) finder.castView(view, R.id.test_btn, "field 'testBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.testBtn = null;
  }
}
