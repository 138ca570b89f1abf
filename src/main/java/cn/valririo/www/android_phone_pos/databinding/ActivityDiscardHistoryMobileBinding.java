/*
 * Binds the activity_discard_history_mobile layout: a start date, an end date, a date range button
 * and a list. The inflate overloads pass the new root to bind, which finds the four views by id
 * and hands them to the constructor.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout activity_discard_history_mobile. */
public final class ActivityDiscardHistoryMobileBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView startDateTv;

    @NonNull
    public final TextView endDateTv;

    @NonNull
    public final Button dateRangeBtn;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Takes views that are already found, so bind is where the ids are resolved; the constructor
     * only stores them.
     */
    private ActivityDiscardHistoryMobileBinding(@NonNull LinearLayout rootView, @NonNull TextView startDateTv,
            @NonNull TextView endDateTv, @NonNull Button dateRangeBtn, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.startDateTv = startDateTv;
        this.endDateTv = endDateTv;
        this.dateRangeBtn = dateRangeBtn;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDiscardHistoryMobileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDiscardHistoryMobileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated with parent for layout params but not attached. It is added
        // afterwards only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_discard_history_mobile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDiscardHistoryMobileBinding bind(@NonNull View rootView) {
        // The arguments follow the constructor's order: start date, end date, range button, list.
        // rootView must be a LinearLayout.
        return new ActivityDiscardHistoryMobileBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.start_date_tv), rootView.findViewById(R.id.end_date_tv),
                rootView.findViewById(R.id.date_range_btn), rootView.findViewById(R.id.recycler_view));
    }
}
