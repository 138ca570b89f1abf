/*
 * Collects five views of one layout into non-null fields: a LinearLayout, two TextViews, a
 * ListView and an EmptyView. inflate inflates the layout, optionally adds the root to a parent,
 * then calls bind. bind looks up the five ids in a fixed order. It either returns an instance
 * holding all of them, with the root cast to LinearLayout, or throws a NullPointerException naming
 * the first id it could not find.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;

public final class ActivityCustomerRechargeRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dateLl;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final TextView endDateTv;

  @NonNull
  public final ListView rechargeLv;

  @NonNull
  public final TextView startDateTv;

  private ActivityCustomerRechargeRecordBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dateLl, @NonNull EmptyView emptyView, @NonNull TextView endDateTv,
      @NonNull ListView rechargeLv, @NonNull TextView startDateTv) {
    this.rootView = rootView;
    this.dateLl = dateLl;
    this.emptyView = emptyView;
    this.endDateTv = endDateTv;
    this.rechargeLv = rechargeLv;
    this.startDateTv = startDateTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerRechargeRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerRechargeRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params
    // while still returning the new root rather than the parent, which is the tree bind needs to
    // search.
    View root = inflater.inflate(R.layout.activity_customer_recharge_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if only recharge_lv is absent, date_ll, empty_view and end_date_tv are found, and id
   * is left at R.id.recharge_lv. The exception then names that id, and start_date_tv is never
   * looked up.
   */
  @NonNull
  public static ActivityCustomerRechargeRecordBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.date_ll;
      LinearLayout dateLl = ViewBindings.findChildViewById(rootView, id);
      if (dateLl == null) {
        break missingId;
      }

      id = R.id.empty_view;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.end_date_tv;
      TextView endDateTv = ViewBindings.findChildViewById(rootView, id);
      if (endDateTv == null) {
        break missingId;
      }

      id = R.id.recharge_lv;
      ListView rechargeLv = ViewBindings.findChildViewById(rootView, id);
      if (rechargeLv == null) {
        break missingId;
      }

      id = R.id.start_date_tv;
      TextView startDateTv = ViewBindings.findChildViewById(rootView, id);
      if (startDateTv == null) {
        break missingId;
      }

      return new ActivityCustomerRechargeRecordBinding((LinearLayout) rootView, dateLl, emptyView,
          endDateTv, rechargeLv, startDateTv);
    }
    // Reached only through a break, so id holds the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
