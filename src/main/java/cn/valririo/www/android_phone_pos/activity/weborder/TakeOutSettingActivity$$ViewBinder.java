/*
 * Connects the take-out settings layout to the fields of TakeOutSettingActivity and sends the
 * clicks of its interactive views to that activity's single onClick method. bind looks up each
 * view by resource id inside source and stores it in the matching target field. For views that
 * react to taps, bind also attaches a DebouncingOnClickListener that forwards to target.onClick.
 * unbind sets the same 31 fields back to null. bind has to run after the layout is inflated,
 * because each lookup is required and fails when the id is missing.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The type bound T is the activity or a subclass, so bind can write its package-visible fields and
 * call onClick(View) without casts.
 */
public class TakeOutSettingActivity$$ViewBinder<T extends TakeOutSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each block first assigns view and then uses it, so
    // each listener is attached to the view that was just found.
    View view;
    // findRequiredView throws an IllegalStateException when no view has this id. The message uses
    // the description string, which names the field and the click method that depend on it. A
    // layout that drops or renames an id therefore fails here at bind time, not later as a null
    // field.
    view = finder.findRequiredView(source, R.id.setting_auto_cb, "field 'settingAntuCb' and method 'onClick'");
    // castView converts the found view to the field's declared type. If the layout uses another
    // widget class, it throws and names the field instead of causing a ClassCastException
    // elsewhere.
    target.settingAntuCb = finder.castView(view, R.id.setting_auto_cb, "field 'settingAntuCb'");
    // Every clickable view gets its own listener instance, but DebouncingOnClickListener keeps one
    // shared enabled flag that is reset by a posted runnable. A second tap on any bound view
    // before that reset runs is dropped.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // All clickable views go to the same onClick, which tells them apart by v.getId(). A new
          // clickable view must also get a case there.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.receive_checkbox, "field 'receiveCb' and method 'onClick'");
    target.receiveCb = finder.castView(view, R.id.receive_checkbox, "field 'receiveCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.kds_checkbox, "field 'kdsCb' and method 'onClick'");
    target.kdsCb = finder.castView(view, R.id.kds_checkbox, "field 'kdsCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.delivery_checkbox, "field 'deliveryCb' and method 'onClick'");
    target.deliveryCb = finder.castView(view, R.id.delivery_checkbox, "field 'deliveryCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.checkout_checkbox, "field 'checkoutCb' and method 'onClick'");
    target.checkoutCb = finder.castView(view, R.id.checkout_checkbox, "field 'checkoutCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.appointment_manual_cb, "field 'appointment_manual_cb' and method 'onClick'");
    target.appointment_manual_cb = finder.castView(view, R.id.appointment_manual_cb, "field 'appointment_manual_cb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.takeout_setting_cb, "field 'takeoutSettingCb' and method 'onClick'");
    target.takeoutSettingCb = finder.castView(view, R.id.takeout_setting_cb, "field 'takeoutSettingCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // From here on, views such as this layout have a field but no click listener. Their state is
    // only read or set by the activity's own code.
    view = finder.findRequiredView(source, R.id.receive_takeout_group_ll, "field 'receiveTakeoutGroupLl'");
    target.receiveTakeoutGroupLl = finder.castView(view, R.id.receive_takeout_group_ll, "field 'receiveTakeoutGroupLl'");
    view = finder.findRequiredView(source, R.id.order_prompt_cb, "field 'orderPromptCb'");
    target.orderPromptCb = finder.castView(view, R.id.order_prompt_cb, "field 'orderPromptCb'");
    view = finder.findRequiredView(source, R.id.print_receipt_cb, "field 'printReceiptCb'");
    target.printReceiptCb = finder.castView(view, R.id.print_receipt_cb, "field 'printReceiptCb'");
    view = finder.findRequiredView(source, R.id.print_eleme_pre_order_meal_reminder_cb, "field 'printElemePreOrderMealReminderCb'");
    target.printElemePreOrderMealReminderCb = finder.castView(view, R.id.print_eleme_pre_order_meal_reminder_cb, "field 'printElemePreOrderMealReminderCb'");
    view = finder.findRequiredView(source, R.id.receive_ele_cb, "field 'receiveEleCb' and method 'onClick'");
    target.receiveEleCb = finder.castView(view, R.id.receive_ele_cb, "field 'receiveEleCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.receive_meituan_cb, "field 'receiveMeituanCb' and method 'onClick'");
    target.receiveMeituanCb = finder.castView(view, R.id.receive_meituan_cb, "field 'receiveMeituanCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.receive_koubei_cb, "field 'receiveKoubeiCb' and method 'onClick'");
    target.receiveKoubeiCb = finder.castView(view, R.id.receive_koubei_cb, "field 'receiveKoubeiCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.receive_ziying_cb, "field 'receiveZiyingCb' and method 'onClick'");
    target.receiveZiyingCb = finder.castView(view, R.id.receive_ziying_cb, "field 'receiveZiyingCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // fn_weight_ll and shunfengDefaultGoodsTypeLl are containers whose visibility the activity
    // switches. Their checkboxes get no click listener here.
    view = finder.findRequiredView(source, R.id.fn_weight_ll, "field 'fn_weight_ll'");
    target.fn_weight_ll = finder.castView(view, R.id.fn_weight_ll, "field 'fn_weight_ll'");
    view = finder.findRequiredView(source, R.id.fn_weight_cb, "field 'fn_weight_cb'");
    target.fn_weight_cb = finder.castView(view, R.id.fn_weight_cb, "field 'fn_weight_cb'");
    view = finder.findRequiredView(source, R.id.shunfeng_default_goods_type_ll, "field 'shunfengDefaultGoodsTypeLl'");
    target.shunfengDefaultGoodsTypeLl = finder.castView(view, R.id.shunfeng_default_goods_type_ll, "field 'shunfengDefaultGoodsTypeLl'");
    view = finder.findRequiredView(source, R.id.shunfeng_default_goods_type_cb, "field 'shunfengDefaultGoodsTypeCb'");
    target.shunfengDefaultGoodsTypeCb = finder.castView(view, R.id.shunfeng_default_goods_type_cb, "field 'shunfengDefaultGoodsTypeCb'");
    view = finder.findRequiredView(source, R.id.instore_print_receipt_cb, "field 'instore_print_receipt_cb'");
    target.instore_print_receipt_cb = finder.castView(view, R.id.instore_print_receipt_cb, "field 'instore_print_receipt_cb'");
    // The sync button takes part in the shared debounce as well, so a fast double tap starts only
    // one sync through onClick.
    view = finder.findRequiredView(source, R.id.sync_web_order_btn, "field 'sync_web_order_btn' and method 'onClick'");
    target.sync_web_order_btn = finder.castView(view, R.id.sync_web_order_btn, "field 'sync_web_order_btn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_kds_ll, "field 'order_kds_ll'");
    target.order_kds_ll = finder.castView(view, R.id.order_kds_ll, "field 'order_kds_ll'");
    view = finder.findRequiredView(source, R.id.web_order_print_combo_detail_cb, "field 'web_order_print_combo_detail_cb'");
    target.web_order_print_combo_detail_cb = finder.castView(view, R.id.web_order_print_combo_detail_cb, "field 'web_order_print_combo_detail_cb'");
    view = finder.findRequiredView(source, R.id.receive_jingdong_cb, "field 'receiveJingdongCb' and method 'onClick'");
    target.receiveJingdongCb = finder.castView(view, R.id.receive_jingdong_cb, "field 'receiveJingdongCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.receive_douyin_hour_cb, "field 'receiveDouyinHourCb' and method 'onClick'");
    target.receiveDouyinHourCb = finder.castView(view, R.id.receive_douyin_hour_cb, "field 'receiveDouyinHourCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.receive_uber_cb, "field 'receive_uber_cb' and method 'onClick'");
    target.receive_uber_cb = finder.castView(view, R.id.receive_uber_cb, "field 'receive_uber_cb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // autoAcceptIncludeSelfDeliveryCb is bound without a click listener. Its state is read only
    // when the settings are saved.
    view = finder.findRequiredView(source, R.id.auto_accept_include_self_delivery_cb, "field 'autoAcceptIncludeSelfDeliveryCb'");
    target.autoAcceptIncludeSelfDeliveryCb = finder.castView(view, R.id.auto_accept_include_self_delivery_cb, "field 'autoAcceptIncludeSelfDeliveryCb'");
    view = finder.findRequiredView(source, R.id.receive_foodpanda_cb, "field 'receive_foodpanda_cb' and method 'onClick'");
    target.receive_foodpanda_cb = finder.castView(view, R.id.receive_foodpanda_cb, "field 'receive_foodpanda_cb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.receive_grabfood_cb, "field 'receive_grabfood_cb' and method 'onClick'");
    target.receive_grabfood_cb = finder.castView(view, R.id.receive_grabfood_cb, "field 'receive_grabfood_cb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.receive_douyin_diandan_cb, "field 'receive_douyin_diandan_cb' and method 'onClick'");
    target.receive_douyin_diandan_cb = finder.castView(view, R.id.receive_douyin_diandan_cb, "field 'receive_douyin_diandan_cb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.receive_hungrypanda_cb, "field 'receive_hungrypanda_cb' and method 'onClick'");
    target.receive_hungrypanda_cb = finder.castView(view, R.id.receive_hungrypanda_cb, "field 'receive_hungrypanda_cb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // The help icon has no field, so only a listener is attached. The lookup is still required, so
    // a layout without this id fails at bind time.
    view = finder.findRequiredView(source, R.id.setting_auto_help_iv, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears each field that bind assigned, so the activity stops holding views after unbinding.
   * Listeners stay attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    // The order follows the assignments in bind. A field added to bind needs a matching null here
    // to keep the two lists equal.
    target.settingAntuCb = null;
    target.receiveCb = null;
    target.kdsCb = null;
    target.deliveryCb = null;
    target.checkoutCb = null;
    target.appointment_manual_cb = null;
    target.takeoutSettingCb = null;
    target.receiveTakeoutGroupLl = null;
    target.orderPromptCb = null;
    target.printReceiptCb = null;
    target.printElemePreOrderMealReminderCb = null;
    target.receiveEleCb = null;
    target.receiveMeituanCb = null;
    target.receiveKoubeiCb = null;
    target.receiveZiyingCb = null;
    target.fn_weight_ll = null;
    target.fn_weight_cb = null;
    target.shunfengDefaultGoodsTypeLl = null;
    target.shunfengDefaultGoodsTypeCb = null;
    target.instore_print_receipt_cb = null;
    target.sync_web_order_btn = null;
    target.order_kds_ll = null;
    target.web_order_print_combo_detail_cb = null;
    target.receiveJingdongCb = null;
    target.receiveDouyinHourCb = null;
    target.receive_uber_cb = null;
    target.autoAcceptIncludeSelfDeliveryCb = null;
    target.receive_foodpanda_cb = null;
    target.receive_grabfood_cb = null;
    target.receive_douyin_diandan_cb = null;
    target.receive_hungrypanda_cb = null;
  }
}
