/*
 * Holds the views of the activity_check_data_collect_supplier_task layout for its screen. inflate
 * builds the tree with no parent, and the constructor resolves every child once by id, so the
 * screen reads fields rather than searching. The title bar has its own binding type, nested inside
 * this one.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout activity_check_data_collect_supplier_task (the views its screen uses). */
public final class ActivityCheckDataCollectSupplierTaskBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /**
     * A nested binding over the subtree with id title_bar; the title bar's own views are reached
     * through this field.
     */
    @NonNull
    public final LayoutCheckCollectTitleBinding titleBar;
    @NonNull
    public final TextView headerTipTv;
    @NonNull
    public final TextView productRangeTv;
    @NonNull
    public final LinearLayout tabLl;
    @NonNull
    public final LinearLayout filterLl;
    @NonNull
    public final EditText keywordEt;
    @NonNull
    public final ImageView clearIv;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final LinearLayout emptyView;
    @NonNull
    public final TextView emptyTipTv;
    @NonNull
    public final TextView emptyDescTv;
    @NonNull
    public final FrameLayout scrollTrack;
    @NonNull
    public final View scrollThumb;
    @NonNull
    public final Button joinTaskBtn;
    @NonNull
    public final Button collectSummaryBtn;

    private ActivityCheckDataCollectSupplierTaskBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The title_bar view, not rootView, is passed to LayoutCheckCollectTitleBinding.bind, so
        // the nested binding is built from that subtree alone.
        titleBar = LayoutCheckCollectTitleBinding.bind(rootView.findViewById(R.id.title_bar));
        headerTipTv = rootView.findViewById(R.id.header_tip_tv);
        productRangeTv = rootView.findViewById(R.id.product_range_tv);
        tabLl = rootView.findViewById(R.id.tab_ll);
        filterLl = rootView.findViewById(R.id.filter_ll);
        keywordEt = rootView.findViewById(R.id.keyword_et);
        clearIv = rootView.findViewById(R.id.clear_iv);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The two texts below are looked up from rootView across the whole tree, not only inside
        // emptyView.
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyTipTv = rootView.findViewById(R.id.empty_tip_tv);
        emptyDescTv = rootView.findViewById(R.id.empty_desc_tv);
        scrollTrack = rootView.findViewById(R.id.scroll_track);
        scrollThumb = rootView.findViewById(R.id.scroll_thumb);
        joinTaskBtn = rootView.findViewById(R.id.join_task_btn);
        collectSummaryBtn = rootView.findViewById(R.id.collect_summary_btn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Inflates the layout. */
    @NonNull
    public static ActivityCheckDataCollectSupplierTaskBinding inflate(@NonNull LayoutInflater inflater) {
        // The view is inflated without a parent. The layout's root must be a LinearLayout for the
        // cast in the constructor call to succeed.
        View root = inflater.inflate(R.layout.activity_check_data_collect_supplier_task, null, false);
        return new ActivityCheckDataCollectSupplierTaskBinding((LinearLayout) root);
    }
}
