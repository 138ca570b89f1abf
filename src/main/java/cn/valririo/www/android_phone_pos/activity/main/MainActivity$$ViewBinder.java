/*
 * Runs once per bind. Each id is looked up in the source, cast to its field's type and stored on
 * the target. Ids whose description also names 'method' get a debouncing click listener that
 * passes the clicked view to the single target.onClick. Lookups run in declaration order, so the
 * first id missing from the layout stops the bind with an exception and leaves every later field
 * unset. unbind nulls the same fields in the same order; it neither touches the three close views
 * that have only a listener nor removes any listener set in bind.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Binds MainActivity's @Bind views and routes its @OnClick ids to onClick. Every lookup is
 * required: an id missing from the layout fails with the field or method named in the message.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is what finder searches; target receives the fields and the callbacks, and is final
   * because every anonymous listener below captures it.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each value is consumed by its cast and, where present,
    // its listener before the next lookup overwrites it.
    View view;
    // The description text only feeds the exception message when messageIv is missing or of the
    // wrong type; it plays no part in finding the view.
    view = finder.findRequiredView(source, R.id.message_iv, "field 'messageIv'");
    target.messageIv = finder.castView(view, R.id.message_iv, "field 'messageIv'");
    // Naming both the field and the method in the message shows which binding failed when
    // message_ll is absent.
    view = finder.findRequiredView(source, R.id.message_ll, "field 'messageLl' and method 'onClick'");
    target.messageLl = finder.castView(view, R.id.message_ll, "field 'messageLl'");
    // ButterKnife's DebouncingOnClickListener shares one enabled flag across all its instances and
    // turns it back on with a post to the main thread, so a second tap on any of these views
    // within the same frame is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the tapped view; it is the only thing onClick receives to tell which of the bound
        // views was hit.
        target.onClick(p0);
      }
    });
    // messageQtyTv, qtyAmountTv and the three quick fields after them are bound as fields only,
    // with no listener.
    view = finder.findRequiredView(source, R.id.message_qty_tv, "field 'messageQtyTv'");
    target.messageQtyTv = finder.castView(view, R.id.message_qty_tv, "field 'messageQtyTv'");
    view = finder.findRequiredView(source, R.id.qty_amount_tv, "field 'qtyAmountTv'");
    target.qtyAmountTv = finder.castView(view, R.id.qty_amount_tv, "field 'qtyAmountTv'");
    view = finder.findRequiredView(source, R.id.quick_qty_tv, "field 'quickQtyTv'");
    target.quickQtyTv = finder.castView(view, R.id.quick_qty_tv, "field 'quickQtyTv'");
    view = finder.findRequiredView(source, R.id.quick_amount_tv, "field 'quickAmountTv'");
    target.quickAmountTv = finder.castView(view, R.id.quick_amount_tv, "field 'quickAmountTv'");
    view = finder.findRequiredView(source, R.id.quick_currency_tv, "field 'quickCurrencyTv'");
    target.quickCurrencyTv = finder.castView(view, R.id.quick_currency_tv, "field 'quickCurrencyTv'");
    // The id all_qty_tv is stored in the field qtyTv, so searching for the id by the field's name
    // will not find it.
    view = finder.findRequiredView(source, R.id.all_qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.all_qty_tv, "field 'qtyTv'");
    // count_tv is both kept as a field and made clickable.
    view = finder.findRequiredView(source, R.id.count_tv, "field 'count_tv' and method 'onClick'");
    target.count_tv = finder.castView(view, R.id.count_tv, "field 'count_tv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // count_ll is kept only as a field; this binder gives it no listener.
    view = finder.findRequiredView(source, R.id.count_ll, "field 'count_ll'");
    target.count_ll = finder.castView(view, R.id.count_ll, "field 'count_ll'");
    // ll_checkout_btn is a clickable checkout container; the checkout_btn view bound further down
    // has no listener of its own.
    view = finder.findRequiredView(source, R.id.ll_checkout_btn, "field 'llCheckoutBtn' and method 'onClick'");
    target.llCheckoutBtn = finder.castView(view, R.id.ll_checkout_btn, "field 'llCheckoutBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // operaLl is a plain field; among this run only carLl, bound next, reacts to taps.
    view = finder.findRequiredView(source, R.id.opera_ll, "field 'operaLl'");
    target.operaLl = finder.castView(view, R.id.opera_ll, "field 'operaLl'");
    view = finder.findRequiredView(source, R.id.car_ll, "field 'carLl' and method 'onClick'");
    target.carLl = finder.castView(view, R.id.car_ll, "field 'carLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // carIv and mainCarIv are separate ids, both required, and neither forwards taps.
    view = finder.findRequiredView(source, R.id.car_iv, "field 'carIv'");
    target.carIv = finder.castView(view, R.id.car_iv, "field 'carIv'");
    view = finder.findRequiredView(source, R.id.main_car_iv, "field 'mainCarIv'");
    target.mainCarIv = finder.castView(view, R.id.main_car_iv, "field 'mainCarIv'");
    // searchIv and noCodeIv both route taps to the same onClick; only the view passed along
    // separates them.
    view = finder.findRequiredView(source, R.id.search_iv, "field 'searchIv' and method 'onClick'");
    target.searchIv = finder.castView(view, R.id.search_iv, "field 'searchIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.no_code_iv, "field 'noCodeIv' and method 'onClick'");
    target.noCodeIv = finder.castView(view, R.id.no_code_iv, "field 'noCodeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The view comes back as a plain View and castView casts it to the field's declared type, so a
    // changed view class in the layout surfaces as a wrong-type exception at bind time.
    view = finder.findRequiredView(source, R.id.fun1_btn, "field 'fun1Btn' and method 'onClick'");
    target.fun1Btn = finder.castView(view, R.id.fun1_btn, "field 'fun1Btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // hangGetIv and hangTv both forward taps, while their container hang_rl below is field-only.
    view = finder.findRequiredView(source, R.id.hang_get_iv, "field 'hangGetIv' and method 'onClick'");
    target.hangGetIv = finder.castView(view, R.id.hang_get_iv, "field 'hangGetIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hang_tv, "field 'hangTv' and method 'onClick'");
    target.hangTv = finder.castView(view, R.id.hang_tv, "field 'hangTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hang_rl, "field 'hang_rl'");
    target.hang_rl = finder.castView(view, R.id.hang_rl, "field 'hang_rl'");
    // titleTv is field-only; the tappable parts of the title bar bound here are rightTv and
    // rightTvClear, found next.
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv' and method 'onClick'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // rightTvClear has its own id and its own listener, so onClick receives it as a view distinct
    // from rightTv.
    view = finder.findRequiredView(source, R.id.right_tv_clear, "field 'rightTvClear' and method 'onClick'");
    target.rightTvClear = finder.castView(view, R.id.right_tv_clear, "field 'rightTvClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // rightIv, like leftIv further down, is bound without a listener, unlike the text views beside
    // it.
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.scan_mode_iv, "field 'scan_mode_iv' and method 'onClick'");
    target.scan_mode_iv = finder.castView(view, R.id.scan_mode_iv, "field 'scan_mode_iv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hys_setting, "field 'hysSetting' and method 'onClick'");
    target.hysSetting = finder.castView(view, R.id.hys_setting, "field 'hysSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    // discount_rules_select_iv is both the field name and the id; its taps reach onClick like
    // every other listener here.
    view = finder.findRequiredView(source, R.id.discount_rules_select_iv, "field 'discount_rules_select_iv' and method 'onClick'");
    target.discount_rules_select_iv = finder.castView(view, R.id.discount_rules_select_iv, "field 'discount_rules_select_iv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // titleBarLeftDv, titleBar and ctgLs are looked up in a row with no listeners; a missing title
    // bar id fails before moreIv is reached.
    view = finder.findRequiredView(source, R.id.title_bar_left_dv, "field 'titleBarLeftDv'");
    target.titleBarLeftDv = finder.castView(view, R.id.title_bar_left_dv, "field 'titleBarLeftDv'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
    target.ctgLs = finder.castView(view, R.id.ctg_ls, "field 'ctgLs'");
    // moreIv is the only clickable view in the run from titleBarLeftDv to productLsHeaderTv.
    view = finder.findRequiredView(source, R.id.more_iv, "field 'moreIv' and method 'onClick'");
    target.moreIv = finder.castView(view, R.id.more_iv, "field 'moreIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // productGv and productLs are both required, so the layout must hold both the grid id and the
    // list id.
    view = finder.findRequiredView(source, R.id.product_gv, "field 'productGv'");
    target.productGv = finder.castView(view, R.id.product_gv, "field 'productGv'");
    view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
    target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
    view = finder.findRequiredView(source, R.id.hys_title_bar_rv, "field 'hysTitleBarRv'");
    target.hysTitleBarRv = finder.castView(view, R.id.hys_title_bar_rv, "field 'hysTitleBarRv'");
    view = finder.findRequiredView(source, R.id.hys_title_bar, "field 'hysTitleBar'");
    target.hysTitleBar = finder.castView(view, R.id.hys_title_bar, "field 'hysTitleBar'");
    view = finder.findRequiredView(source, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    target.productLsHeaderTv = finder.castView(view, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    // ntfCloseIv is both a field and clickable; the close views for takeout, self order and
    // comment are bound at the end with no field.
    view = finder.findRequiredView(source, R.id.ntf_close_iv, "field 'ntfCloseIv' and method 'onClick'");
    target.ntfCloseIv = finder.castView(view, R.id.ntf_close_iv, "field 'ntfCloseIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'ntfMsgTv'");
    target.ntfMsgTv = finder.castView(view, R.id.ntf_msg_tv, "field 'ntfMsgTv'");
    // Each of these notification containers (ntfLl, selfOrderNtfLl, takeoutNtfLl and later
    // commentNtfLl) takes taps, while its message text view is field-only.
    view = finder.findRequiredView(source, R.id.ntf_ll, "field 'ntfLl' and method 'onClick'");
    target.ntfLl = finder.castView(view, R.id.ntf_ll, "field 'ntfLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.self_order_ntf_msg_tv, "field 'selfOrderNtfMsgTv'");
    target.selfOrderNtfMsgTv = finder.castView(view, R.id.self_order_ntf_msg_tv, "field 'selfOrderNtfMsgTv'");
    view = finder.findRequiredView(source, R.id.self_order_ntf_ll, "field 'selfOrderNtfLl' and method 'onClick'");
    target.selfOrderNtfLl = finder.castView(view, R.id.self_order_ntf_ll, "field 'selfOrderNtfLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.takeout_ntf_msg_tv, "field 'takeoutNtfMsgTv'");
    target.takeoutNtfMsgTv = finder.castView(view, R.id.takeout_ntf_msg_tv, "field 'takeoutNtfMsgTv'");
    view = finder.findRequiredView(source, R.id.takeout_ntf_ll, "field 'takeoutNtfLl' and method 'onClick'");
    target.takeoutNtfLl = finder.castView(view, R.id.takeout_ntf_ll, "field 'takeoutNtfLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // servingQtyTv and servingIv carry no listener; of the three serving views only servingLl
    // forwards taps.
    view = finder.findRequiredView(source, R.id.serving_qty_tv, "field 'servingQtyTv'");
    target.servingQtyTv = finder.castView(view, R.id.serving_qty_tv, "field 'servingQtyTv'");
    view = finder.findRequiredView(source, R.id.serving_iv, "field 'servingIv'");
    target.servingIv = finder.castView(view, R.id.serving_iv, "field 'servingIv'");
    view = finder.findRequiredView(source, R.id.serving_ll, "field 'servingLl' and method 'onClick'");
    target.servingLl = finder.castView(view, R.id.serving_ll, "field 'servingLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Unlike the other notification containers, flowNtfLl gets no click listener, and its message
    // view flowNtfMsgTv is looked up only after netStatusIv.
    view = finder.findRequiredView(source, R.id.flow_ntf_ll, "field 'flowNtfLl'");
    target.flowNtfLl = finder.castView(view, R.id.flow_ntf_ll, "field 'flowNtfLl'");
    // netStatusIv forwards taps and sits in bind order between the two field-only views of the
    // flow bar.
    view = finder.findRequiredView(source, R.id.net_status_iv, "field 'netStatusIv' and method 'onClick'");
    target.netStatusIv = finder.castView(view, R.id.net_status_iv, "field 'netStatusIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.flow_ntf_msg_tv, "field 'flowNtfMsgTv'");
    target.flowNtfMsgTv = finder.castView(view, R.id.flow_ntf_msg_tv, "field 'flowNtfMsgTv'");
    // shoppingCardLl forwards taps; the discard views after it are field-only.
    view = finder.findRequiredView(source, R.id.shopping_card_ll, "field 'shoppingCardLl' and method 'onClick'");
    target.shoppingCardLl = finder.castView(view, R.id.shopping_card_ll, "field 'shoppingCardLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // discardBottomLl, discardAmountTv and discardSubtotalTv form a group with no listeners.
    view = finder.findRequiredView(source, R.id.discard_bottom_ll, "field 'discardBottomLl'");
    target.discardBottomLl = finder.castView(view, R.id.discard_bottom_ll, "field 'discardBottomLl'");
    view = finder.findRequiredView(source, R.id.discard_amount_tv, "field 'discardAmountTv'");
    target.discardAmountTv = finder.castView(view, R.id.discard_amount_tv, "field 'discardAmountTv'");
    view = finder.findRequiredView(source, R.id.discard_subtotal_tv, "field 'discardSubtotalTv'");
    target.discardSubtotalTv = finder.castView(view, R.id.discard_subtotal_tv, "field 'discardSubtotalTv'");
    // From quickCheckoutRl through checkoutBtn every lookup is field-only; checkoutBtn gets no
    // listener, and checkoutTv next is the clickable one.
    view = finder.findRequiredView(source, R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
    target.quickCheckoutRl = finder.castView(view, R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
    view = finder.findRequiredView(source, R.id.quick_bottom_rl, "field 'quickBottomRl'");
    target.quickBottomRl = finder.castView(view, R.id.quick_bottom_rl, "field 'quickBottomRl'");
    view = finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
    target.amountSymbolTv = finder.castView(view, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn'");
    target.checkoutBtn = finder.castView(view, R.id.checkout_btn, "field 'checkoutBtn'");
    // checkoutTv forwards taps to the same onClick as ll_checkout_btn above; onClick gets two
    // different views for them.
    view = finder.findRequiredView(source, R.id.checkout_tv, "field 'checkoutTv' and method 'onClick'");
    target.checkoutTv = finder.castView(view, R.id.checkout_tv, "field 'checkoutTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // carInfoRl and bottomLl are plain fields; carInfoRl is a different id from cart_info_rl,
    // which is bound near the end.
    view = finder.findRequiredView(source, R.id.car_info_rl, "field 'carInfoRl'");
    target.carInfoRl = finder.castView(view, R.id.car_info_rl, "field 'carInfoRl'");
    view = finder.findRequiredView(source, R.id.bottom_ll, "field 'bottomLl'");
    target.bottomLl = finder.castView(view, R.id.bottom_ll, "field 'bottomLl'");
    // rlBottom forwards taps, while rlMain, the shadow views and menuHsv after it are field-only.
    view = finder.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom' and method 'onClick'");
    target.rlBottom = finder.castView(view, R.id.rl_bottom, "field 'rlBottom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_main, "field 'rlMain'");
    target.rlMain = finder.castView(view, R.id.rl_main, "field 'rlMain'");
    view = finder.findRequiredView(source, R.id.left_shadow_iv, "field 'leftShadowIv'");
    target.leftShadowIv = finder.castView(view, R.id.left_shadow_iv, "field 'leftShadowIv'");
    view = finder.findRequiredView(source, R.id.right_shadow_iv, "field 'rightShadowIv'");
    target.rightShadowIv = finder.castView(view, R.id.right_shadow_iv, "field 'rightShadowIv'");
    // menuHsv is required like every other lookup; a layout without menu_hsv stops the bind here,
    // leaving the comment and later fields null.
    view = finder.findRequiredView(source, R.id.menu_hsv, "field 'menuHsv'");
    target.menuHsv = finder.castView(view, R.id.menu_hsv, "field 'menuHsv'");
    view = finder.findRequiredView(source, R.id.comment_ntf_msg_tv, "field 'commentNtfMsgTv'");
    target.commentNtfMsgTv = finder.castView(view, R.id.comment_ntf_msg_tv, "field 'commentNtfMsgTv'");
    view = finder.findRequiredView(source, R.id.comment_ntf_ll, "field 'commentNtfLl' and method 'onClick'");
    target.commentNtfLl = finder.castView(view, R.id.comment_ntf_ll, "field 'commentNtfLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // checkZeroLogIv, cart_info_rl, ctgLl and rfid_title_tv are the last fields set, and
    // rfid_title_tv is also the last one unbind clears.
    view = finder.findRequiredView(source, R.id.check_zero_log_iv, "field 'checkZeroLogIv'");
    target.checkZeroLogIv = finder.castView(view, R.id.check_zero_log_iv, "field 'checkZeroLogIv'");
    view = finder.findRequiredView(source, R.id.cart_info_rl, "field 'cart_info_rl'");
    target.cart_info_rl = finder.castView(view, R.id.cart_info_rl, "field 'cart_info_rl'");
    view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
    target.ctgLl = finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
    view = finder.findRequiredView(source, R.id.rfid_title_tv, "field 'rfid_title_tv'");
    target.rfid_title_tv = finder.castView(view, R.id.rfid_title_tv, "field 'rfid_title_tv'");
    // The three close views from here on are looked up only to attach a listener; no target field
    // holds them, so the description names just the method.
    view = finder.findRequiredView(source, R.id.takeout_ntf_close_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Same pattern as the takeout close view: a listener only, with no field to clear in unbind.
    view = finder.findRequiredView(source, R.id.self_order_ntf_close_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The comment bar's close view is the last lookup in bind, reached only if every required id
    // before it was found.
    view = finder.findRequiredView(source, R.id.comment_ntf_close_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the fields so the target holds no views after unbind; the views keep the listeners set
   * in bind, and those listeners still hold target.
   */
  @Override
  public void unbind(T target) {
    // The order matches bind, and plain null assignments cannot throw, so every field is cleared
    // even when the layout has changed.
    target.messageIv = null;
    target.messageLl = null;
    target.messageQtyTv = null;
    target.qtyAmountTv = null;
    target.quickQtyTv = null;
    target.quickAmountTv = null;
    target.quickCurrencyTv = null;
    target.qtyTv = null;
    target.count_tv = null;
    target.count_ll = null;
    target.llCheckoutBtn = null;
    target.operaLl = null;
    target.carLl = null;
    target.carIv = null;
    target.mainCarIv = null;
    target.searchIv = null;
    target.noCodeIv = null;
    target.fun1Btn = null;
    target.hangGetIv = null;
    target.hangTv = null;
    target.hang_rl = null;
    target.titleTv = null;
    target.rightTv = null;
    target.rightTvClear = null;
    target.rightIv = null;
    target.scan_mode_iv = null;
    target.hysSetting = null;
    target.leftIv = null;
    target.discount_rules_select_iv = null;
    target.titleBarLeftDv = null;
    target.titleBar = null;
    target.ctgLs = null;
    target.moreIv = null;
    target.productGv = null;
    target.productLs = null;
    target.hysTitleBarRv = null;
    target.hysTitleBar = null;
    target.productLsHeaderTv = null;
    target.ntfCloseIv = null;
    target.ntfMsgTv = null;
    target.ntfLl = null;
    target.selfOrderNtfMsgTv = null;
    target.selfOrderNtfLl = null;
    target.takeoutNtfMsgTv = null;
    target.takeoutNtfLl = null;
    target.servingQtyTv = null;
    target.servingIv = null;
    target.servingLl = null;
    target.flowNtfLl = null;
    target.netStatusIv = null;
    target.flowNtfMsgTv = null;
    target.shoppingCardLl = null;
    target.discardBottomLl = null;
    target.discardAmountTv = null;
    target.discardSubtotalTv = null;
    target.quickCheckoutRl = null;
    target.quickBottomRl = null;
    target.amountSymbolTv = null;
    target.amountTv = null;
    target.checkoutBtn = null;
    target.checkoutTv = null;
    target.carInfoRl = null;
    target.bottomLl = null;
    target.rlBottom = null;
    target.rlMain = null;
    target.leftShadowIv = null;
    target.rightShadowIv = null;
    target.menuHsv = null;
    target.commentNtfMsgTv = null;
    target.commentNtfLl = null;
    target.checkZeroLogIv = null;
    target.cart_info_rl = null;
    target.ctgLl = null;
    // The last field cleared matches the last one bind set, so a field added to bind needs a
    // matching line here.
    target.rfid_title_tv = null;
  }
}
