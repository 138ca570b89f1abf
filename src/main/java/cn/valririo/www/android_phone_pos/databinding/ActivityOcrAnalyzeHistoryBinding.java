/*
 * Holds the views of the OCR analyze history screen: a LinearLayout root with a RecyclerView and
 * an EmptyView. Both inflate overloads end in bind. bind looks up each child by id and then either
 * builds the binding or throws, naming the first id it did not find. A caller therefore gets every
 * view or an exception, never a half-filled binding.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;

/** Binding for the activity_ocr_analyze_history layout: its root and the views with an id, found by bind. */
public final class ActivityOcrAnalyzeHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final EmptyView emptyView;

  private ActivityOcrAnalyzeHistoryBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView, @NonNull EmptyView emptyView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOcrAnalyzeHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOcrAnalyzeHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params. Attaching is done
    // separately below, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_ocr_analyze_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOcrAnalyzeHistoryBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block sends every failed lookup to one error path, with id still holding the id
    // that failed.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another view type throws ClassCastException
      // here.
      return new ActivityOcrAnalyzeHistoryBinding((LinearLayout) rootView, recyclerView, emptyView);
    }
    // Turns the failing id into its resource name, for example one ending in id/empty_view when
    // only the empty view lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
