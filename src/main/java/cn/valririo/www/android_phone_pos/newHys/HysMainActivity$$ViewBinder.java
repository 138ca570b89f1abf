/*
 * Connects HysMainActivity's fields and its click handler to the views of a layout, using
 * ButterKnife's finder interface. bind looks up thirty-three view ids in source, casts each view
 * to its field's type and stores it in the target. Six of these views also get a click listener
 * that forwards to target.onClick. unbind sets all thirty-three fields back to null. The fields
 * are written directly, so they must stay reachable from this class, and every listed view must
 * already exist in source when bind runs.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Binds the kiosk main screen's views and click handlers by id. Every view is required, so a
 * layout missing any of these ids fails in bind.
 */
public class HysMainActivity$$ViewBinder<T extends HysMainActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, which throws when the id is not in source. The
     * quoted description names the field, and for clickable views the method too, so the error
     * says which binding failed. castView then throws if the view is not of the field's type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A field with no click handler is found and cast in one expression; the id and
        // description are passed twice so that either step can report them.
        target.ctgLl = finder.castView(finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'"), R.id.ctg_ll, "field 'ctgLl'");
        target.ctgLs = finder.castView(finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'"), R.id.ctg_ls, "field 'ctgLs'");
        target.hysCtgLs = finder.castView(finder.findRequiredView(source, R.id.hys_ctg_ls, "field 'hysCtgLs'"), R.id.hys_ctg_ls, "field 'hysCtgLs'");
        target.hysCtgLl = finder.castView(finder.findRequiredView(source, R.id.hys_ctg_ll, "field 'hysCtgLl'"), R.id.hys_ctg_ll, "field 'hysCtgLl'");
        target.productGv = finder.castView(finder.findRequiredView(source, R.id.product_gv, "field 'productGv'"), R.id.product_gv, "field 'productGv'");
        target.hysProductLs = finder.castView(finder.findRequiredView(source, R.id.hys_product_ls, "field 'hysProductLs'"), R.id.hys_product_ls, "field 'hysProductLs'");
        target.hysOperaLl = finder.castView(finder.findRequiredView(source, R.id.hys_opera_ll, "field 'hysOperaLl'"), R.id.hys_opera_ll, "field 'hysOperaLl'");
        // Clickable views go into view first, so the same object gets both the field and the
        // listener. The six clickable ids are hys_fun_entry_tv, right_tv, left_iv, customer_ll,
        // ll_checkout_btn and ll_discount_btn.
        view = finder.findRequiredView(source, R.id.hys_fun_entry_tv, "field 'hysFunEntryTv' and method 'onClick'");
        target.hysFunEntryTv = finder.castView(view, R.id.hys_fun_entry_tv, "field 'hysFunEntryTv'");
        // DebouncingOnClickListener calls doClick only while a flag shared by all such listeners
        // is set. It clears the flag and posts its reset, so a fast double tap does not reach
        // onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All six listeners call the same onClick with the clicked view, so the activity
                // must tell them apart by that view, for example by its id.
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv' and method 'onClick'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onClick'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.leftBottomTv = finder.castView(finder.findRequiredView(source, R.id.left_bottom_tv, "field 'leftBottomTv'"), R.id.left_bottom_tv, "field 'leftBottomTv'");
        target.titleBar = finder.castView(finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'"), R.id.title_bar, "field 'titleBar'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.customerLoginTv = finder.castView(finder.findRequiredView(source, R.id.customer_login_tv, "field 'customerLoginTv'"), R.id.customer_login_tv, "field 'customerLoginTv'");
        target.customerDetailLl = finder.castView(finder.findRequiredView(source, R.id.customer_detail_ll, "field 'customerDetailLl'"), R.id.customer_detail_ll, "field 'customerDetailLl'");
        target.customerNameTv = finder.castView(finder.findRequiredView(source, R.id.customer_name_tv, "field 'customerNameTv'"), R.id.customer_name_tv, "field 'customerNameTv'");
        target.customerBalanceTv = finder.castView(finder.findRequiredView(source, R.id.customer_balance_tv, "field 'customerBalanceTv'"), R.id.customer_balance_tv, "field 'customerBalanceTv'");
        target.customerAvatar = finder.castView(finder.findRequiredView(source, R.id.customer_avatar, "field 'customerAvatar'"), R.id.customer_avatar, "field 'customerAvatar'");
        view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl' and method 'onClick'");
        target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.myOrderLl = finder.castView(finder.findRequiredView(source, R.id.my_order_ll, "field 'myOrderLl'"), R.id.my_order_ll, "field 'myOrderLl'");
        // The field myOrderItemLl and the id my_orderitem_ll are spelled differently; only this
        // line pairs them.
        target.myOrderItemLl = finder.castView(finder.findRequiredView(source, R.id.my_orderitem_ll, "field 'myOrderItemLl'"), R.id.my_orderitem_ll, "field 'myOrderItemLl'");
        target.operaLl = finder.castView(finder.findRequiredView(source, R.id.opera_ll, "field 'operaLl'"), R.id.opera_ll, "field 'operaLl'");
        target.llOriginalPrice = finder.castView(finder.findRequiredView(source, R.id.ll_original_price, "field 'llOriginalPrice'"), R.id.ll_original_price, "field 'llOriginalPrice'");
        target.originalPriceTv = finder.castView(finder.findRequiredView(source, R.id.original_price_tv, "field 'originalPriceTv'"), R.id.original_price_tv, "field 'originalPriceTv'");
        view = finder.findRequiredView(source, R.id.ll_checkout_btn, "field 'llCheckoutBtn' and method 'onClick'");
        target.llCheckoutBtn = finder.castView(view, R.id.ll_checkout_btn, "field 'llCheckoutBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.qtyAmountTv = finder.castView(finder.findRequiredView(source, R.id.qty_amount_tv, "field 'qtyAmountTv'"), R.id.qty_amount_tv, "field 'qtyAmountTv'");
        target.llDiscount = finder.castView(finder.findRequiredView(source, R.id.ll_discount, "field 'llDiscount'"), R.id.ll_discount, "field 'llDiscount'");
        view = finder.findRequiredView(source, R.id.ll_discount_btn, "field 'llDiscountBtn' and method 'onClick'");
        target.llDiscountBtn = finder.castView(view, R.id.ll_discount_btn, "field 'llDiscountBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.orderListRv = finder.castView(finder.findRequiredView(source, R.id.order_list_rv, "field 'orderListRv'"), R.id.order_list_rv, "field 'orderListRv'");
        target.hysProductLsHeaderTv = finder.castView(finder.findRequiredView(source, R.id.hys_product_ls_header_tv, "field 'hysProductLsHeaderTv'"), R.id.hys_product_ls_header_tv, "field 'hysProductLsHeaderTv'");
        target.productLsHeaderTv = finder.castView(finder.findRequiredView(source, R.id.product_ls_header_tv, "field 'productLsHeaderTv'"), R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
        target.carIv = finder.castView(finder.findRequiredView(source, R.id.car_iv, "field 'carIv'"), R.id.car_iv, "field 'carIv'");
        // bind stops at the first lookup that throws, so a failure on any earlier line leaves this
        // and every later field unset.
        target.rlMain = finder.castView(finder.findRequiredView(source, R.id.rl_main, "field 'rlMain'"), R.id.rl_main, "field 'rlMain'");
    }

    /**
     * Only clears the references so the activity no longer holds the views; the click listeners
     * set in bind stay on the views.
     */
    @Override
    public void unbind(T target) {
        target.ctgLl = null;
        target.ctgLs = null;
        target.hysCtgLs = null;
        target.hysCtgLl = null;
        target.productGv = null;
        target.hysProductLs = null;
        target.hysOperaLl = null;
        target.hysFunEntryTv = null;
        target.rightTv = null;
        target.leftIv = null;
        target.leftBottomTv = null;
        target.titleBar = null;
        target.titleTv = null;
        target.customerLoginTv = null;
        target.customerDetailLl = null;
        target.customerNameTv = null;
        target.customerBalanceTv = null;
        target.customerAvatar = null;
        target.customerLl = null;
        target.myOrderLl = null;
        target.myOrderItemLl = null;
        target.operaLl = null;
        target.llOriginalPrice = null;
        target.originalPriceTv = null;
        target.llCheckoutBtn = null;
        target.qtyAmountTv = null;
        target.llDiscount = null;
        target.llDiscountBtn = null;
        target.orderListRv = null;
        target.hysProductLsHeaderTv = null;
        target.productLsHeaderTv = null;
        target.carIv = null;
        target.rlMain = null;
    }
}
