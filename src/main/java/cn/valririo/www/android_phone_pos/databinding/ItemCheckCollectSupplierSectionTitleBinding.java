/*
 * Holds a section title item of the check collect supplier list: a LinearLayout root and its title
 * TextView. There is no bind step. The constructor looks the title up directly, and inflate hands
 * attachToParent to the inflater unchanged.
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

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout item_check_collect_supplier_section_title (a section title of the task list). */
public final class ItemCheckCollectSupplierSectionTitleBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView titleTv;

    private ItemCheckCollectSupplierSectionTitleBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Keeps whatever findViewById returns, so titleTv is null when the layout has no title_tv.
        titleTv = rootView.findViewById(R.id.title_tv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Inflates the layout. */
    @NonNull
    public static ItemCheckCollectSupplierSectionTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater receives the caller's attach flag directly; the returned view is cast to
        // LinearLayout.
        View root = inflater.inflate(R.layout.item_check_collect_supplier_section_title, parent, attachToParent);
        return new ItemCheckCollectSupplierSectionTitleBinding((LinearLayout) root);
    }
}
