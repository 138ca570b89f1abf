package cn.valririo.www.android_phone_pos.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** Binding for a popup's title bar (its title text), bound inside the popup's own layout. */
public final class LayoutPopTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleNameTv;

  private LayoutPopTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView titleNameTv) {
    this.rootView = rootView;
    this.titleNameTv = titleNameTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /** Shows the title text of a string resource. */
  public void setTitleName(int titleRes) {
    titleNameTv.setText(titleRes);
  }

  @NonNull
  public static LayoutPopTitleBinding bind(@NonNull View rootView) {
    return new LayoutPopTitleBinding((LinearLayout) rootView, rootView.findViewById(R.id.title_name_tv));
  }
}
