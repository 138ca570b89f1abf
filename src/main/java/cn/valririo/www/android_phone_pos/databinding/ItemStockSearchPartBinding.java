/*
 * Binds the views of an already inflated stock search item. It has no inflate, so a caller
 * inflates or includes the layout and passes its LinearLayout root to bind. The constructor looks
 * up seven children by id, among them a Volley NetworkImageView for the product image. It keeps
 * whatever findViewById returns, null included.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.volley.toolbox.NetworkImageView;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout item_stock_search_part. */
public final class ItemStockSearchPartBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /** Stock value. */
    @NonNull
    public final TextView allStock;
    /** Stock label. */
    @NonNull
    public final TextView allStockStrTv;
    /** Goods number. */
    @NonNull
    public final TextView barcodeTv;
    /** Description. */
    @NonNull
    public final TextView extTv;
    /** Product image. */
    @NonNull
    public final NetworkImageView img;
    /** Name. */
    @NonNull
    public final TextView nameTv;
    /** Price. */
    @NonNull
    public final TextView priceTv;

    /**
     * Lookups run over the whole root subtree, and none of them checks for an absent id.
     */
    private ItemStockSearchPartBinding(LinearLayout rootView) {
        this.rootView = rootView;
        allStock = rootView.findViewById(R.id.all_stock);
        allStockStrTv = rootView.findViewById(R.id.all_stock_str_tv);
        barcodeTv = rootView.findViewById(R.id.barcode_tv);
        extTv = rootView.findViewById(R.id.ext_tv);
        // Typed as NetworkImageView; a view of another type under img makes this assignment throw
        // ClassCastException.
        img = rootView.findViewById(R.id.img);
        nameTv = rootView.findViewById(R.id.name_tv);
        priceTv = rootView.findViewById(R.id.price_tv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStockSearchPartBinding bind(@NonNull View rootView) {
        // Casts the root before any lookup; a root that is not a LinearLayout throws
        // ClassCastException.
        return new ItemStockSearchPartBinding((LinearLayout) rootView);
    }
}
