/*
 * Gives typed access to the views of the pop_multi_check_data_collect layout, all looked up once
 * when the binding is built. Both inflate overloads create the tree and pass it to bind, which can
 * also be called on a view inflated elsewhere. bind hands the root to the private constructor, and
 * that constructor finds every public field by id under it. The caller then works only through
 * these fields and shows the tree through getRoot.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.volley.toolbox.NetworkImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout pop_multi_check_data_collect: the counted quantity of one product. */
public final class PopMultiCheckDataCollectBinding implements ViewBinding {
    /**
     * The view tree's root, returned by getRoot and searched by every lookup in the constructor.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * findViewById also tests the view it is called on, so if the root itself carries the id
     * root_ll this field is the same object as rootView; otherwise it is a descendant with that
     * id.
     */
    @NonNull
    public final LinearLayout rootLl;
    @NonNull
    public final LinearLayout titleBar;
    /**
     * A Volley NetworkImageView, which shows a picture fetched from a URL once setImageUrl is
     * given that URL and an ImageLoader.
     */
    @NonNull
    public final NetworkImageView productIv;
    @NonNull
    public final TextView barcodeTv;
    @NonNull
    public final TextView nameTv;
    @NonNull
    public final TextView stockTv;
    @NonNull
    public final TextView sellAmountTv;
    @NonNull
    public final TextView buyAmountTv;
    @NonNull
    public final TextView originalQtyTv;
    @NonNull
    public final LinearLayout unitLl;
    @NonNull
    public final TextView unitTv;
    @NonNull
    public final ImageView unitArrowIv;
    @NonNull
    public final LinearLayout checkModeLl;
    @NonNull
    public final LinearLayout addUpLl;
    @NonNull
    public final ImageView addUpIv;
    @NonNull
    public final LinearLayout replaceLl;
    @NonNull
    public final ImageView replaceIv;
    @NonNull
    public final TextView inputTv;
    @NonNull
    public final TextView caseHintTv;
    @NonNull
    public final LinearLayout caseQtyLl;
    @NonNull
    public final TextView caseQtyTv;
    @NonNull
    public final LinearLayout caseUnitLl;
    @NonNull
    public final TextView caseUnitTv;
    @NonNull
    public final LinearLayout extraLl;
    @NonNull
    public final LinearLayout extraLl2;

    /**
     * Every field is filled by findViewById on the root, which returns null for an id not in the
     * tree. Nothing here checks the results, so a layout that lacks one of these ids shows up only
     * when that field is first used.
     */
    private PopMultiCheckDataCollectBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.rootLl = rootView.findViewById(R.id.root_ll);
        this.titleBar = rootView.findViewById(R.id.title_bar);
        this.productIv = rootView.findViewById(R.id.product_iv);
        this.barcodeTv = rootView.findViewById(R.id.barcode_tv);
        this.nameTv = rootView.findViewById(R.id.name_tv);
        this.stockTv = rootView.findViewById(R.id.stock_tv);
        this.sellAmountTv = rootView.findViewById(R.id.sell_amount_tv);
        this.buyAmountTv = rootView.findViewById(R.id.buy_amount_tv);
        this.originalQtyTv = rootView.findViewById(R.id.original_qty_tv);
        this.unitLl = rootView.findViewById(R.id.unit_ll);
        this.unitTv = rootView.findViewById(R.id.unit_tv);
        this.unitArrowIv = rootView.findViewById(R.id.unit_arrow_iv);
        this.checkModeLl = rootView.findViewById(R.id.check_mode_ll);
        this.addUpLl = rootView.findViewById(R.id.add_up_ll);
        this.addUpIv = rootView.findViewById(R.id.add_up_iv);
        this.replaceLl = rootView.findViewById(R.id.replace_ll);
        this.replaceIv = rootView.findViewById(R.id.replace_iv);
        this.inputTv = rootView.findViewById(R.id.input_tv);
        this.caseHintTv = rootView.findViewById(R.id.case_hint_tv);
        this.caseQtyLl = rootView.findViewById(R.id.case_qty_ll);
        this.caseQtyTv = rootView.findViewById(R.id.case_qty_tv);
        this.caseUnitLl = rootView.findViewById(R.id.case_unit_ll);
        this.caseUnitTv = rootView.findViewById(R.id.case_unit_tv);
        this.extraLl = rootView.findViewById(R.id.extra_ll);
        this.extraLl2 = rootView.findViewById(R.id.extra_ll2);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopMultiCheckDataCollectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach; the parent, when given, only supplies layout
     * params for the root, and addView does the attaching. So attachToParent true needs a non-null
     * parent.
     */
    @NonNull
    public static PopMultiCheckDataCollectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pop_multi_check_data_collect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopMultiCheckDataCollectBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException when the view passed in is not a LinearLayout.
        return new PopMultiCheckDataCollectBinding((LinearLayout) rootView);
    }
}
