/*
 * Holds the views of the activity_check_data_collect layout. inflate builds the tree with no
 * parent, and the constructor looks up each child by id once, so callers read fields instead of
 * searching.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout activity_check_data_collect (the views its screen uses). */
public final class ActivityCheckDataCollectBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RadioButton ongoingRb;
    @NonNull
    public final RadioButton endedRb;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final FrameLayout scrollTrack;
    @NonNull
    public final View scrollThumb;
    @NonNull
    public final Button addBtn;

    /**
     * Each field is set once here, so a later change to the tree, such as a replaced view, does
     * not show in these fields.
     */
    private ActivityCheckDataCollectBinding(LinearLayout rootView) {
        this.rootView = rootView;
        ongoingRb = rootView.findViewById(R.id.ongoing_rb);
        endedRb = rootView.findViewById(R.id.ended_rb);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        scrollTrack = rootView.findViewById(R.id.scroll_track);
        scrollThumb = rootView.findViewById(R.id.scroll_thumb);
        addBtn = rootView.findViewById(R.id.add_btn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Inflates the layout. */
    @NonNull
    public static ActivityCheckDataCollectBinding inflate(@NonNull LayoutInflater inflater) {
        // The view is inflated with no parent and not attached, so the root gets no parent layout
        // params. The layout's root must be a LinearLayout or the cast fails with
        // ClassCastException.
        View root = inflater.inflate(R.layout.activity_check_data_collect, null, false);
        return new ActivityCheckDataCollectBinding((LinearLayout) root);
    }
}
