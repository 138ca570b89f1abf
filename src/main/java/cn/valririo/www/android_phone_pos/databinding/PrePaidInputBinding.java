/*
 * Gives typed access to the two customer text views of the pre_paid_input layout. bind checks each
 * required view and fails at once, naming the missing id. Because the constructor is reached only
 * after both lookups succeed, a returned binding always has both fields set.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Binding for pre_paid_input, the prepaid card payment pop-up (the views it reads by binding).
 */
public final class PrePaidInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customerTv;

  @NonNull
  public final TextView customerPrepaidTv;

  private PrePaidInputBinding(@NonNull LinearLayout rootView, @NonNull TextView customerTv,
      @NonNull TextView customerPrepaidTv) {
    this.rootView = rootView;
    this.customerTv = customerTv;
    this.customerPrepaidTv = customerPrepaidTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrePaidInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrePaidInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pre_paid_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrePaidInputBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a failed lookup the code below the block can name it.
    int id;
    // A labeled block: a null lookup breaks out past the return and falls into the throw; only
    // when both views are found does the method return.
    missingId: {
      id = R.id.customer_tv;
      TextView customerTv = ViewBindings.findChildViewById(rootView, id);
      if (customerTv == null) {
        break missingId;
      }

      id = R.id.customer_prepaid_tv;
      TextView customerPrepaidTv = ViewBindings.findChildViewById(rootView, id);
      if (customerPrepaidTv == null) {
        break missingId;
      }

      return new PrePaidInputBinding((LinearLayout) rootView, customerTv, customerPrepaidTv);
    }
    // getResourceName gives the full resource name, for example package:id/customer_prepaid_tv
    // when that view is missing, and the exception message ends with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
