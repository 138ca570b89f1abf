/*
 * Holds one stock flow row: order number, confirm state, company and time count texts, plus a
 * remark group with the remark text and a copy view. bind checks seven ids in field order. It
 * returns a complete binding or throws, naming the first id it could not find. The inflate
 * overloads only inflate, optionally attach and then delegate to bind.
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

/** Binding for the adapter_stock_flow layout: its root and the views with an id, found by bind. */
public final class AdapterStockFlowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView orderNoTv;

  @NonNull
  public final TextView confirmStateTv;

  @NonNull
  public final TextView companyTv;

  @NonNull
  public final TextView timeCntTv;

  /**
   * Found from the root like every other child, so remarkTv and copyRemarkView are looked up on
   * their own, not through this layout.
   */
  @NonNull
  public final LinearLayout remarkLayout;

  @NonNull
  public final TextView remarkTv;

  @NonNull
  public final TextView copyRemarkView;

  /**
   * Called only from bind, once all seven views have been found.
   */
  private AdapterStockFlowBinding(@NonNull LinearLayout rootView, @NonNull TextView orderNoTv, @NonNull TextView confirmStateTv, @NonNull TextView companyTv, @NonNull TextView timeCntTv, @NonNull LinearLayout remarkLayout, @NonNull TextView remarkTv, @NonNull TextView copyRemarkView) {
    this.rootView = rootView;
    this.orderNoTv = orderNoTv;
    this.confirmStateTv = confirmStateTv;
    this.companyTv = companyTv;
    this.timeCntTv = timeCntTv;
    this.remarkLayout = remarkLayout;
    this.remarkTv = remarkTv;
    this.copyRemarkView = copyRemarkView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterStockFlowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach; the layout root then goes through bind.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterStockFlowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent only supplies layout params; attaching
    // happens below and requires a non-null parent.
    View root = inflater.inflate(R.layout.adapter_stock_flow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterStockFlowBinding bind(@NonNull View rootView) {
    int id;
    // Every missing lookup breaks out of this block, keeping in id the id of the view not found.
    missingId: {
      id = R.id.orderNoTv;
      TextView orderNoTv = ViewBindings.findChildViewById(rootView, id);
      if (orderNoTv == null) {
        break missingId;
      }

      id = R.id.confirmStateTv;
      TextView confirmStateTv = ViewBindings.findChildViewById(rootView, id);
      if (confirmStateTv == null) {
        break missingId;
      }

      id = R.id.companyTv;
      TextView companyTv = ViewBindings.findChildViewById(rootView, id);
      if (companyTv == null) {
        break missingId;
      }

      id = R.id.timeCntTv;
      TextView timeCntTv = ViewBindings.findChildViewById(rootView, id);
      if (timeCntTv == null) {
        break missingId;
      }

      // remarkLayout is required too. A row layout without it fails in bind even if remarkTv and
      // copyRemarkView are present.
      id = R.id.remarkLayout;
      LinearLayout remarkLayout = ViewBindings.findChildViewById(rootView, id);
      if (remarkLayout == null) {
        break missingId;
      }

      id = R.id.remarkTv;
      TextView remarkTv = ViewBindings.findChildViewById(rootView, id);
      if (remarkTv == null) {
        break missingId;
      }

      id = R.id.copyRemarkView;
      TextView copyRemarkView = ViewBindings.findChildViewById(rootView, id);
      if (copyRemarkView == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, which throws ClassCastException for any other root type.
      return new AdapterStockFlowBinding((LinearLayout) rootView, orderNoTv, confirmStateTv, companyTv, timeCntTv, remarkLayout, remarkTv, copyRemarkView);
    }
    // If only confirmStateTv is absent, id still holds R.id.confirmStateTv here, so the message
    // ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
