/*
 * Binds the activity_flow_in_history layout: a date row with its text, a list and an EmptyView.
 * bind checks each required view in turn and builds the binding only when all four are found.
 * Otherwise it fails at once, naming the first id it could not find.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;

/** Binding for the activity_flow_in_history layout: its root and the views with an id, found by bind. */
public final class ActivityFlowInHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final TextView dateTv;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final EmptyView emptyView;

  private ActivityFlowInHistoryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dateLayout, @NonNull TextView dateTv, @NonNull RecyclerView recyclerView, @NonNull EmptyView emptyView) {
    this.rootView = rootView;
    this.dateLayout = dateLayout;
    this.dateTv = dateTv;
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlowInHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlowInHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added afterwards only when attachToParent is true, so parent must then be
    // non-null; otherwise parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_flow_in_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFlowInHistoryBinding bind(@NonNull View rootView) {
    // id always holds the id being tried, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.dateLayout;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.dateTv;
      TextView dateTv = ViewBindings.findChildViewById(rootView, id);
      if (dateTv == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be a LinearLayout for the
      // cast.
      return new ActivityFlowInHistoryBinding((LinearLayout) rootView, dateLayout, dateTv, recyclerView, emptyView);
    }
    // getResourceName gives the full name, such as package:id/dateTv when the date text is
    // missing. If several views are absent, the lookup order dateLayout, dateTv, recyclerView,
    // emptyView decides which one is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
