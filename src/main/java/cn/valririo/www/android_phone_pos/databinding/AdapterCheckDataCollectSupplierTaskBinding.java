/*
 * Holds one supplier task row of the check data collect list: a sequence, name, status, cashier,
 * progress, extra info and detail text plus an arrow image under a LinearLayout root. There is no
 * bind method. The constructor itself looks up each child with findViewById and stores whatever
 * comes back, so a field is null when the layout lacks its id.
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

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout adapter_check_data_collect_supplier_task (one task row). */
public final class AdapterCheckDataCollectSupplierTaskBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /**
     * Refers to the same LinearLayout as rootView; the row root is also exposed as the content
     * container.
     */
    @NonNull
    public final LinearLayout contentLl;
    @NonNull
    public final TextView taskSeqTv;
    @NonNull
    public final TextView nameTv;
    @NonNull
    public final TextView statusTv;
    @NonNull
    public final TextView cashierTv;
    @NonNull
    public final TextView progressTv;
    @NonNull
    public final TextView extraInfoTv;
    @NonNull
    public final TextView detailTv;
    @NonNull
    public final ImageView actionArrowIv;

    /**
     * Lookups search the whole row subtree in field order, and none of them throws when an id is
     * absent.
     */
    private AdapterCheckDataCollectSupplierTaskBinding(LinearLayout rootView) {
        this.rootView = rootView;
        contentLl = rootView;
        taskSeqTv = rootView.findViewById(R.id.task_seq_tv);
        nameTv = rootView.findViewById(R.id.name_tv);
        statusTv = rootView.findViewById(R.id.status_tv);
        cashierTv = rootView.findViewById(R.id.cashier_tv);
        progressTv = rootView.findViewById(R.id.progress_tv);
        extraInfoTv = rootView.findViewById(R.id.extra_info_tv);
        detailTv = rootView.findViewById(R.id.detail_tv);
        actionArrowIv = rootView.findViewById(R.id.action_arrow_iv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Inflates the layout. */
    @NonNull
    public static AdapterCheckDataCollectSupplierTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed straight to the inflater, and there is no overload without a
        // parent. The returned view is cast to LinearLayout.
        View root = inflater.inflate(R.layout.adapter_check_data_collect_supplier_task, parent, attachToParent);
        return new AdapterCheckDataCollectSupplierTaskBinding((LinearLayout) root);
    }
}
