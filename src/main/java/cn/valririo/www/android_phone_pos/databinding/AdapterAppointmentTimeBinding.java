/*
 * Wraps the adapter_appointment_time layout, whose root is a lone TextView. There are no child
 * views to look up, so bind just rejects null and casts the root.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.android_phone_pos.valririo.R;

/** Binding for the adapter_appointment_time layout: its root and the views with an id, found by bind. */
public final class AdapterAppointmentTimeBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private AdapterAppointmentTimeBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterAppointmentTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent or attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterAppointmentTimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent provides layout params only and must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_appointment_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterAppointmentTimeBinding bind(@NonNull View rootView) {
    // Stops a null root early, since casting null to TextView would succeed and leave getRoot
    // returning null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException when the layout root is not a TextView.
    return new AdapterAppointmentTimeBinding((TextView) rootView);
  }
}
