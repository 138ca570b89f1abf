/*
 * Holds the empty-state item of the check collect supplier list: a LinearLayout root with one
 * create task Button. The constructor finds the button by id without a null check, and inflate
 * passes attachToParent straight to the inflater.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout item_check_collect_supplier_my_empty (no task of mine: the create button). */
public final class ItemCheckCollectSupplierMyEmptyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button createTaskBtn;

    private ItemCheckCollectSupplierMyEmptyBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Null if the layout has no create_task_btn; nothing in this class throws in that case.
        createTaskBtn = rootView.findViewById(R.id.create_task_btn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Inflates the layout. */
    @NonNull
    public static ItemCheckCollectSupplierMyEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with the caller's attach flag and casts the returned view to LinearLayout.
        View root = inflater.inflate(R.layout.item_check_collect_supplier_my_empty, parent, attachToParent);
        return new ItemCheckCollectSupplierMyEmptyBinding((LinearLayout) root);
    }
}
