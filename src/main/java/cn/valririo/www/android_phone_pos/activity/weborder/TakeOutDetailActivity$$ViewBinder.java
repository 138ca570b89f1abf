/*
 * Wires the layout's views to the fields of TakeOutDetailActivity and routes the clickable ones to
 * the activity's single onClick(View). bind looks up each id in source, casts the view to the
 * field's type and, for the clickable ones, installs a debouncing listener. unbind later clears
 * the field references. Because every click lands in the same onClick, the activity tells the
 * actions apart by the clicked view.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Binds each view field by id and routes the listed clicks to target.onClick. Every field is required:
 * findRequiredView throws if the layout lacks the id.
 */
public class TakeOutDetailActivity$$ViewBinder<T extends TakeOutDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs once per created view hierarchy, and finder decides how ids are looked up in source. The
   * description strings appear only in the exception raised when an id is missing or a view has
   * the wrong type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_checkout_tv, "field 'orderCheckoutTv' and method 'onClick'");
    // castView throws if the view is not of the field's declared type, so changing a view's class
    // in the layout means changing the field too.
    target.orderCheckoutTv = finder.castView(view, R.id.order_checkout_tv, "field 'orderCheckoutTv'");
    // ButterKnife's DebouncingOnClickListener drops further clicks, on every view that uses one,
    // until a runnable it posts to the main thread has run. A quick double tap therefore reaches
    // onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // p0 is the clicked view, so onClick must branch on its id.
          target.onClick(p0);
        }
      });
    // Three more action views are wired the same way, and each shares the one onClick.
    view = finder.findRequiredView(source, R.id.order_receive_tv, "field 'orderReceiveTv' and method 'onClick'");
    target.orderReceiveTv = finder.castView(view, R.id.order_receive_tv, "field 'orderReceiveTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_delivery_tv, "field 'orderDeliveryTv' and method 'onClick'");
    target.orderDeliveryTv = finder.castView(view, R.id.order_delivery_tv, "field 'orderDeliveryTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_kds_tv, "field 'orderKdsTv' and method 'onClick'");
    target.orderKdsTv = finder.castView(view, R.id.order_kds_tv, "field 'orderKdsTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // The field name here must match the activity's field exactly, so renaming re_print_btn there
    // means renaming it here.
    view = finder.findRequiredView(source, R.id.re_print_btn, "field 're_print_btn' and method 'onClick'");
    target.re_print_btn = finder.castView(view, R.id.re_print_btn, "field 're_print_btn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // deliverLl is a layout, not a text view, yet it is clickable too and reports to the same
    // onClick.
    view = finder.findRequiredView(source, R.id.deliver_ll, "field 'deliverLl' and method 'onClick'");
    target.deliverLl = finder.castView(view, R.id.deliver_ll, "field 'deliverLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // From here the views are only stored in fields, with no click handling, until copy_tv.
    view = finder.findRequiredView(source, R.id.delivertype_iv, "field 'deliverTypeIv'");
    target.deliverTypeIv = finder.castView(view, R.id.delivertype_iv, "field 'deliverTypeIv'");
    view = finder.findRequiredView(source, R.id.delivertype_tv, "field 'deliverTypeTv'");
    target.deliverTypeTv = finder.castView(view, R.id.delivertype_tv, "field 'deliverTypeTv'");
    view = finder.findRequiredView(source, R.id.deliver_status_tv, "field 'deliverStatusTv'");
    target.deliverStatusTv = finder.castView(view, R.id.deliver_status_tv, "field 'deliverStatusTv'");
    // title_tv and right_tv come from the screen's title bar, which BaseActivity.initTitleBar also
    // looks up by name. right_tv gets no listener here, so if initTitleBar runs after bind, it can
    // still route that view to onTitleRightClick, because initTitleBar skips only views that
    // already have a listener.
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, R.id.delivery_tv, "field 'deliveryTv'");
    target.deliveryTv = finder.castView(view, R.id.delivery_tv, "field 'deliveryTv'");
    // deliveryLl, which is a different view from deliverLl above, is stored without a listener, so
    // tapping it does nothing through this binder.
    view = finder.findRequiredView(source, R.id.delivery_ll, "field 'deliveryLl'");
    target.deliveryLl = finder.castView(view, R.id.delivery_ll, "field 'deliveryLl'");
    view = finder.findRequiredView(source, R.id.customer_info_tv, "field 'customerInfoTv'");
    target.customerInfoTv = finder.castView(view, R.id.customer_info_tv, "field 'customerInfoTv'");
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    view = finder.findRequiredView(source, R.id.datetime_tv, "field 'dateTimeTv'");
    target.dateTimeTv = finder.castView(view, R.id.datetime_tv, "field 'dateTimeTv'");
    view = finder.findRequiredView(source, R.id.product_lv, "field 'productLv'");
    target.productLv = finder.castView(view, R.id.product_lv, "field 'productLv'");
    view = finder.findRequiredView(source, R.id.total_qty_tv, "field 'totalQtyTv'");
    target.totalQtyTv = finder.castView(view, R.id.total_qty_tv, "field 'totalQtyTv'");
    view = finder.findRequiredView(source, R.id.order_fee_ll, "field 'orderFeeLl'");
    target.orderFeeLl = finder.castView(view, R.id.order_fee_ll, "field 'orderFeeLl'");
    view = finder.findRequiredView(source, R.id.order_pay_ll, "field 'orderPayLl'");
    target.orderPayLl = finder.castView(view, R.id.order_pay_ll, "field 'orderPayLl'");
    view = finder.findRequiredView(source, R.id.indicator_iv, "field 'indicatorIv'");
    target.indicatorIv = finder.castView(view, R.id.indicator_iv, "field 'indicatorIv'");
    view = finder.findRequiredView(source, R.id.line_fl, "field 'lineFl'");
    target.lineFl = finder.castView(view, R.id.line_fl, "field 'lineFl'");
    // orderKdsLl and orderKdsArrow are stored without listeners; orderKdsTv above is the clickable
    // one.
    view = finder.findRequiredView(source, R.id.order_kds_ll, "field 'orderKdsLl'");
    target.orderKdsLl = finder.castView(view, R.id.order_kds_ll, "field 'orderKdsLl'");
    view = finder.findRequiredView(source, R.id.order_kds_arrow, "field 'orderKdsArrow'");
    target.orderKdsArrow = finder.castView(view, R.id.order_kds_arrow, "field 'orderKdsArrow'");
    view = finder.findRequiredView(source, R.id.sn_select_info_tv, "field 'sn_select_info_tv'");
    target.sn_select_info_tv = finder.castView(view, R.id.sn_select_info_tv, "field 'sn_select_info_tv'");
    // copy_tv, logistics_ll and copy_btn are clickable again and share onClick.
    view = finder.findRequiredView(source, R.id.copy_tv, "field 'copyTv' and method 'onClick'");
    target.copyTv = finder.castView(view, R.id.copy_tv, "field 'copyTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.logistics_ll, "field 'logisticsLl' and method 'onClick'");
    target.logisticsLl = finder.castView(view, R.id.logistics_ll, "field 'logisticsLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // trackingNoTv and companyTv are only stored; the activity fills them itself.
    view = finder.findRequiredView(source, R.id.trackingNo_tv, "field 'trackingNoTv'");
    target.trackingNoTv = finder.castView(view, R.id.trackingNo_tv, "field 'trackingNoTv'");
    view = finder.findRequiredView(source, R.id.company_tv, "field 'companyTv'");
    target.companyTv = finder.castView(view, R.id.company_tv, "field 'companyTv'");
    view = finder.findRequiredView(source, R.id.copy_btn, "field 'copy_btn' and method 'onClick'");
    target.copy_btn = finder.castView(view, R.id.copy_btn, "field 'copy_btn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // copy_segments_btn gets only a click listener and no field, so unbind has nothing of it to
    // clear and its listener stays on the view.
    view = finder.findRequiredView(source, R.id.copy_segments_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls each field that bind set, in the same order, so the activity stops referencing the
   * views. The listeners installed in bind stay on the views and still call target.
   */
  @Override
  public void unbind(T target) {
    target.orderCheckoutTv = null;
    target.orderReceiveTv = null;
    target.orderDeliveryTv = null;
    target.orderKdsTv = null;
    target.re_print_btn = null;
    target.deliverLl = null;
    target.deliverTypeIv = null;
    target.deliverTypeTv = null;
    target.deliverStatusTv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.deliveryTv = null;
    target.deliveryLl = null;
    target.customerInfoTv = null;
    target.remarkTv = null;
    target.remarkLl = null;
    target.dateTimeTv = null;
    target.productLv = null;
    target.totalQtyTv = null;
    target.orderFeeLl = null;
    target.orderPayLl = null;
    target.indicatorIv = null;
    target.lineFl = null;
    target.orderKdsLl = null;
    target.orderKdsArrow = null;
    target.sn_select_info_tv = null;
    target.copyTv = null;
    target.logisticsLl = null;
    target.trackingNoTv = null;
    target.companyTv = null;
    target.copy_btn = null;
  }
}
