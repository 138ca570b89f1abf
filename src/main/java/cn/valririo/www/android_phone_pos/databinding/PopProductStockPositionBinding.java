package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout pop_product_stock_position (fields under the short names its callers use). */
public final class PopProductStockPositionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /** The product part (item_stock_search_part). */
    @NonNull
    public final ItemStockSearchPartBinding d;
    /** Stock position. */
    @NonNull
    public final TextView f;

    private PopProductStockPositionBinding(LinearLayout rootView) {
        this.rootView = rootView;
        d = ItemStockSearchPartBinding.bind(rootView.findViewById(R.id.stock_search_part));
        f = rootView.findViewById(R.id.stock_position_tv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Inflates the layout. */
    @NonNull
    public static PopProductStockPositionBinding c(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.pop_product_stock_position, null, false);
        return new PopProductStockPositionBinding((LinearLayout) root);
    }
}
