/*
 * Holds one row of the analyze history list: an ImageView and a time TextView under a LinearLayout
 * root. Both inflate overloads inflate without attaching, optionally add the row to parent, and
 * then call bind. bind requires both children and throws with the name of the first one it cannot
 * find.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.android_phone_pos.valririo.R;

/** Binding for the adapter_orc_analyze_history layout: its root and the views with an id, found by bind. */
public final class AdapterOrcAnalyzeHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView time;

  private AdapterOrcAnalyzeHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView image, @NonNull TextView time) {
    this.rootView = rootView;
    this.image = image;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterOrcAnalyzeHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row gets no layout params from a list.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterOrcAnalyzeHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; adding the row is done below, and parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_orc_analyze_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterOrcAnalyzeHistoryBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the error path below, with id still naming the view that was
    // missing.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Reached only when image was found. If time is missing, the error names the time id rather
      // than image.
      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type throws ClassCastException.
      return new AdapterOrcAnalyzeHistoryBinding((LinearLayout) rootView, image, time);
    }
    // Builds the message from the resource name of the last id tried, which is the first missing
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
