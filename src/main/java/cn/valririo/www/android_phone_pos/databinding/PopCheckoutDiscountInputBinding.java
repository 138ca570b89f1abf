/*
 * Gives typed access to the views of the pop_checkout_discount_input layout, each looked up once
 * when the binding is built. Either inflate overload creates the view tree and passes it to bind.
 * bind hands it to the private constructor, which fills every field from that tree. Callers then
 * read the fields and show getRoot in their window or parent.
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
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout pop_checkout_discount_input. */
public final class PopCheckoutDiscountInputBinding implements ViewBinding {
    /**
     * The layout's root, returned by getRoot; every other field is a view found inside it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView titleTv;

    @NonNull
    public final TextView currencyTv1;

    @NonNull
    public final TextView payableTv;

    @NonNull
    public final TextView extInfoTv;

    @NonNull
    public final TextView compareTv;

    @NonNull
    public final Button discountBtn;

    @NonNull
    public final TextView discountTv;

    @NonNull
    public final Button subMoneyBtn;

    @NonNull
    public final TextView subMoneyTv;

    @NonNull
    public final Button afterMoneyBtn;

    @NonNull
    public final TextView currencyTv2;

    @NonNull
    public final TextView afterMoneyTv;

    @NonNull
    public final LinearLayout discountLl1;

    @NonNull
    public final LinearLayout discountLl2;

    @NonNull
    public final Button d98;

    @NonNull
    public final Button d95;

    @NonNull
    public final Button d90;

    @NonNull
    public final Button d88;

    @NonNull
    public final Button d85;

    @NonNull
    public final Button d80;

    @NonNull
    public final Button d70;

    @NonNull
    public final Button d60;

    /**
     * Each field comes from findViewById on the root, which searches the root and all its
     * descendants and returns null for an id that is not there. None of these lookups is checked,
     * so the field for a missing id would hold null.
     */
    private PopCheckoutDiscountInputBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        titleTv = rootView.findViewById(R.id.title_tv);
        currencyTv1 = rootView.findViewById(R.id.currency_tv1);
        payableTv = rootView.findViewById(R.id.payable_tv);
        extInfoTv = rootView.findViewById(R.id.ext_info_tv);
        compareTv = rootView.findViewById(R.id.compare_tv);
        discountBtn = rootView.findViewById(R.id.discount_btn);
        discountTv = rootView.findViewById(R.id.discount_tv);
        subMoneyBtn = rootView.findViewById(R.id.sub_money_btn);
        subMoneyTv = rootView.findViewById(R.id.sub_money_tv);
        afterMoneyBtn = rootView.findViewById(R.id.after_money_btn);
        currencyTv2 = rootView.findViewById(R.id.currency_tv2);
        afterMoneyTv = rootView.findViewById(R.id.after_money_tv);
        discountLl1 = rootView.findViewById(R.id.discount_ll1);
        discountLl2 = rootView.findViewById(R.id.discount_ll2);
        // The eight buttons d98 to d60 are found by ids with the same names as the fields.
        d98 = rootView.findViewById(R.id.d98);
        d95 = rootView.findViewById(R.id.d95);
        d90 = rootView.findViewById(R.id.d90);
        d88 = rootView.findViewById(R.id.d88);
        d85 = rootView.findViewById(R.id.d85);
        d80 = rootView.findViewById(R.id.d80);
        d70 = rootView.findViewById(R.id.d70);
        d60 = rootView.findViewById(R.id.d60);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument inflate with no parent and no attaching, so the root's own
     * layout_ attributes have no parent to build layout params from.
     */
    @NonNull
    public static PopCheckoutDiscountInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopCheckoutDiscountInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach; a given parent only supplies layout params,
        // and the view is added by addView below. So attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.pop_checkout_discount_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopCheckoutDiscountInputBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException when the given view is not a LinearLayout.
        return new PopCheckoutDiscountInputBinding((LinearLayout) rootView);
    }
}
