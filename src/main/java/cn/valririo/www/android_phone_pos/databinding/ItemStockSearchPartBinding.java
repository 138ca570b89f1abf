package cn.valririo.www.android_phone_pos.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.volley.toolbox.NetworkImageView;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout item_stock_search_part (fields under the short names its callers use). */
public final class ItemStockSearchPartBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /** Stock value. */
    @NonNull
    public final TextView b;
    /** Stock label. */
    @NonNull
    public final TextView c;
    /** Goods number. */
    @NonNull
    public final TextView d;
    /** Description. */
    @NonNull
    public final TextView e;
    /** Product image. */
    @NonNull
    public final NetworkImageView f;
    /** Name. */
    @NonNull
    public final TextView g;
    /** Price. */
    @NonNull
    public final TextView h;

    private ItemStockSearchPartBinding(LinearLayout rootView) {
        this.rootView = rootView;
        b = rootView.findViewById(R.id.all_stock);
        c = rootView.findViewById(R.id.all_stock_str_tv);
        d = rootView.findViewById(R.id.barcode_tv);
        e = rootView.findViewById(R.id.ext_tv);
        f = rootView.findViewById(R.id.img);
        g = rootView.findViewById(R.id.name_tv);
        h = rootView.findViewById(R.id.price_tv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStockSearchPartBinding bind(@NonNull View rootView) {
        return new ItemStockSearchPartBinding((LinearLayout) rootView);
    }
}
