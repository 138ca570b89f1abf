/*
 * Gives typed access to the pop_product_stock_position layout: the stock position text and,
 * through a nested binding, the views of the product part included in it. The only way in is
 * inflate, which builds the tree without a parent and wraps its LinearLayout root.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout pop_product_stock_position. */
public final class PopProductStockPositionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /** The product part (item_stock_search_part). */
    @NonNull
    public final ItemStockSearchPartBinding stockSearchPart;
    /** Stock position. */
    @NonNull
    public final TextView stockPositionTv;

    private PopProductStockPositionBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The view with id stock_search_part is handed to ItemStockSearchPartBinding.bind as the
        // root of that nested binding.
        stockSearchPart = ItemStockSearchPartBinding.bind(rootView.findViewById(R.id.stock_search_part));
        stockPositionTv = rootView.findViewById(R.id.stock_position_tv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Inflates the layout. */
    @NonNull
    public static PopProductStockPositionBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not turned into layout params until it
        // is added somewhere.
        View root = inflater.inflate(R.layout.pop_product_stock_position, null, false);
        return new PopProductStockPositionBinding((LinearLayout) root);
    }
}
