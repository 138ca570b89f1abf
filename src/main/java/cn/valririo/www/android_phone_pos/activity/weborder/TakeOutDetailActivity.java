/*
 * Shows one take-out order on a POS screen and drives its workflow: accepting it, sending it to
 * the kitchen, arranging delivery through a courier platform or a shipping carrier, checking it
 * out, and cancelling it. onCreate loads the order, then refreshOrderView draws the customer,
 * item, fee and payment sections, and refreshOrderButtons turns on only the action buttons that
 * fit the current integer state. User actions start server calls through TakeOutOrderHelper, and
 * each reply comes back in one of three ways: an ApiCallback, a success or error listener, or a
 * tagged ApiRespondData event handled in onHttpRespond. Each reply updates the shared order
 * object, the local TakeoutOrderDao record and the buttons together. Chooser screens return
 * through onActivityResult by request code, and bus events from other screens refresh or close
 * this one.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.config.ApiConfig;
import app.config.ApiRequest;
import app.config.ThirdPartyCouponKt;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.http.ApiCallback;

import checkout.CheckoutResultChecker;
import app.receipt.ReceiptPrinter;

import cn.valririo.www.android_phone_pos.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.couponPaySwitch.CouponCancelOrderResponse;
import cn.valririo.www.otto.BakeKdsEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DeviceTypeUtil;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.view.StaticListView;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.DeliverOrderCancelReason;
import cn.valririo.www.vo.LogisticsOrderDistributionInfo;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderShipmentInfo;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import cn.valririo.www.vo.web_order.ProductOrderItem;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;
import cn.valririo.www.vo.web_order.Productorder;
import cn.valririo.www.vo.web_order.ProductorderExtraFee;
import cn.valririo.www.vo.web_order.WeightRefundRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import app.db.ProductTable;
import app.db.CustomerSearchCache;
import app.db.TakeoutOrderDao;
import app.db.TicketCustomerDao;

import com.squareup.otto.Subscribe;

import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import json.JsonParser2;

import app.display.AppLogger;

import me.grantland.widget.AutofitTextView;

import app.hang.PosSettings;


import selling.SellingManager;

import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;

import app.weborder.CheckoutCallback;
import app.weborder.TakeOutOrderHelper;

import ui.KeyValueRow;

/**
 * Activity holding one order plus the flags that link multi-step flows: delivery request then
 * status poll, courier cancel then order cancel, logistics entry then shipping. Most flows end in
 * notifyStateAndFinish, or in returnOrderResult, which hands the possibly changed order back to
 * the caller.
 */
public class TakeOutDetailActivity extends BaseActivity {


    /**
     * The order being shown. It comes from the launching intent or from the local DAO, and every
     * handler here reads and updates it in place.
     */
    private ProductOrderAndItems order;
    /**
     * Maps each item that needs serial numbers to the serials collected for it. Each list is
     * created empty, with room for the item's integer quantity, and is replaced wholesale when the
     * serial screen returns its map.
     */
    private HashMap<Item, ArrayList<String>> productSnMap;
    /**
     * Set only when the screen was opened from a held receipt. notifyStateAndFinish closes the
     * screen only in that case, and the error dialog shows an extra remove button only then.
     */
    private HangReceipt hangReceipt;
    @Bind(R.id.order_checkout_tv)
    TextView orderCheckoutTv;
    @Bind(R.id.order_receive_tv)
    TextView orderReceiveTv;
    @Bind(R.id.order_delivery_tv)
    TextView orderDeliveryTv;
    @Bind(R.id.order_kds_tv)
    TextView orderKdsTv;
    @Bind(R.id.re_print_btn)
    Button re_print_btn;

    @Bind(R.id.deliver_ll)
    LinearLayout deliverLl;
    @Bind(R.id.delivertype_iv)
    ImageView deliverTypeIv;
    @Bind(R.id.delivertype_tv)
    TextView deliverTypeTv;
    @Bind(R.id.deliver_status_tv)
    TextView deliverStatusTv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.delivery_tv)
    TextView deliveryTv;
    @Bind(R.id.delivery_ll)
    LinearLayout deliveryLl;
    @Bind(R.id.customer_info_tv)
    TextView customerInfoTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.datetime_tv)
    TextView dateTimeTv;
    @Bind(R.id.product_lv)
    StaticListView productLv;
    @Bind(R.id.total_qty_tv)
    TextView totalQtyTv;
    @Bind(R.id.order_fee_ll)
    LinearLayout orderFeeLl;
    @Bind(R.id.order_pay_ll)
    LinearLayout orderPayLl;

    @Bind(R.id.indicator_iv)
    ImageView indicatorIv;
    @Bind(R.id.line_fl)
    FrameLayout lineFl;

    @Bind(R.id.order_kds_ll)
    LinearLayout orderKdsLl;
    @Bind(R.id.order_kds_arrow)
    ImageView orderKdsArrow;
    @Bind(R.id.sn_select_info_tv)
    TextView sn_select_info_tv;
    @Bind(R.id.copy_tv)
    TextView copyTv;

    @Bind(R.id.logistics_ll)
    LinearLayout logisticsLl;
    @Bind(R.id.trackingNo_tv)
    TextView trackingNoTv;
    @Bind(R.id.company_tv)
    TextView companyTv;
    @Bind(R.id.copy_btn)
    Button copy_btn;

    /**
     * Cancel reasons from the last requestCancelReasons reply, kept so the courier-cancel branch
     * of onActivityResult can look up the chosen position's id and text.
     */
    private DeliverOrderCancelReason[] cancelReasons;
    /**
     * The courier order returned by requestDelivery's success. DeliverStatusCallback persists it
     * through updateLogisticsOrder once the status query confirms it, then always clears it, so it
     * is written at most once.
     */
    TakeoutDeliverOrder pendingDeliverOrder;
    /**
     * Uid of the courier order tied to this order; 0 means none. requestDelivery sets it before
     * the server answers, so status queries and later cancels use the new id.
     */
    private long logisticsOrderUid;
    /**
     * Becomes true once a delivery-ticket dispatch has already run for this delivery. The shipping
     * reply then skips dispatchOrderNoPrint, so the same step does not run twice.
     */
    private boolean deliveryRequested = false;
    /**
     * Becomes true when the order cancel has to wait for the courier order to be cancelled first.
     * The courier-cancel success then goes on to startCancelOrder instead of only refreshing the
     * status.
     */
    private boolean cancelRequested = false;
    /**
     * Despite its name, this holds the total integer quantity of items that need serials, not the
     * number already scanned. It is shown as the denominator once serials come back.
     */
    private int selectedSnCount = 0;
    /**
     * Latest carrier shipment records for the order. The list object is kept and refilled, and it
     * is serialized to JSON whenever the logistics screen is opened.
     */
    private List<OrderShipmentInfo> shipmentInfos = new ArrayList<>();
    /**
     * Becomes true when the user chooses to enter logistics details before shipping. The result
     * branch for request 376 then ships the order and clears it.
     */
    private boolean awaitingLogistics = false;
    /** The logistics entry screen, not written yet: opened by name. */
    private static final String PopLogisticsClass = "cn.valririo.www.android_phone_pos.activity.weborder.logistics.PopLogisticsActivity";

    /**
     * Loads the order, preferring the serialized extra; when that is missing, it falls back to the
     * held receipt's web order number looked up in TakeoutOrderDao. If neither gives an order, it
     * returns after binding views, so the screen stays unfilled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_detail);
        ButterKnife.bind(this);
        initTitleBar();
        if (getIntent() != null) {
            order = (ProductOrderAndItems) getIntent().getSerializableExtra("args_order");
            hangReceipt = (HangReceipt) getIntent().getSerializableExtra("args_hang_receipt");
            if (order == null && hangReceipt != null) {
                String webOrderNo = hangReceipt.getWebOrderNo();
                order = TakeoutOrderDao.getInstance().findByOrderNo(webOrderNo);
            }
        }
        if (order == null) {
            return;
        }
        // The uid is copied out before refreshOrderView, because that method decides from it
        // whether to show the courier panel and start a status query.
        logisticsOrderUid = order.getLogisticsOrderUid();

        refreshOrderView();

        //扫码是否启用
        refreshSnSelection(order.getState());
    }

    /**
     * Rebuilds productSnMap from scratch. An item is included when CustomerSearchCache has rows
     * for its productUid. For example, two matching items with quantities 2 and 3 give a map of
     * two entries and selectedSnCount 5. The counter shows only when serial scanning is on, the
     * state is neither 3 nor 4, and at least one item matched.
     */
    private void refreshSnSelection(Integer state) {
        selectedSnCount = 0;
        productSnMap = new HashMap<>(order.getOrderItems().size());
        for (Item productOrderItem : order.getOrderItems()) {
            if (ListUtils.isNotEmpty(CustomerSearchCache.getInstance().searchData("productUid=?", new String[]{productOrderItem.getProductUid() + ""}))) {
                // intValue truncates fractional quantities, so an item with quantity 2.5 needs and
                // reserves room for only 2 serials.
                productSnMap.put(productOrderItem, new ArrayList<>(productOrderItem.getProductQuantity().intValue()));
                selectedSnCount += productOrderItem.getProductQuantity().intValue();
            }
        }
        if (DeviceTypeUtil.isSnScanEnabled() && state != 4 && state != 3 && productSnMap.size() > 0){
            sn_select_info_tv.setText(selectedSnCount + "");
            sn_select_info_tv.setVisibility(View.VISIBLE);
        } else {
            sn_select_info_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every section from the order. It is called on create and again after refund or state
     * updates, so the fee and pay containers are cleared with removeAllViews before rows are
     * added, which keeps rows from repeating.
     */
    private void refreshOrderView() {
        titleTv.setText(R.string.takeout_detail_title);
        rightTv.setText(R.string.order_cancel);
        rightTv.setClickable(true);

        // The same formatter serves the expected-delivery, reservation and order-time texts. The
        // order time always uses the full year-month-day hour:minute:second pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Integer deliveryType = order.getDeliveryType();
        // Delivery types 1 and 2 get fixed labels. Every other type shows the expected delivery
        // time if there is one, else the reservation time if there is one, else the
        // immediate-delivery text.
        if (deliveryType.intValue() == 1) {//配送
            deliveryTv.setText(R.string.delivery_self);
        } else if (deliveryType.intValue() == 2) {//堂用
            deliveryTv.setText(R.string.instore);
        } else {
            if (order.getDeliveryTime() != null) {//期望送达时间
                String deliveryTimeStr = order.getDeliveryTimeStr(simpleDateFormat);
                deliveryTv.setText(deliveryTimeStr + deliveryTv.getResources().getString(R.string.takeout_order_delivery));
            } else {
                Date reservationTime = order.getReservationTime();
                if (reservationTime != null) {//预约时间
                    String dateStr = simpleDateFormat.format(reservationTime);
                    deliveryTv.setText(DimenUtil.getString(R.string.takeout_reversation) + dateStr);
                } else {//立即送达
                    deliveryTv.setText(DimenUtil.getString(R.string.takeout_order_delivery_now));
                }
            }
        }

        String customerName = order.getCustomerName();
        String customerTel = order.getCustomerTel();
        String customerAddress = order.getCustomerAddress();

        StringBuilder customerStr = new StringBuilder();
        // Name and phone share the first line and the address takes the second. The copy button
        // copies this exact text, while the segmented copy rebuilds the three fields separately.
        customerStr.append(customerName).append(" ").append(customerTel).append("\n").append(customerAddress);
        customerInfoTv.setText(customerStr);
        String remark = order.getComment();
        if (!TextUtils.isEmpty(remark)) {
            remarkLl.setVisibility(View.VISIBLE);
            remarkTv.setText(remark);
        } else {
            remarkLl.setVisibility(View.GONE);
        }
        dateTimeTv.setText(simpleDateFormat.format(order.getDatetime()));

        List<Item> productList = order.getOrderItems();
        BigDecimal productTotalAmount = BigDecimal.ZERO;

        AppLogger.debug("", "productList size >>> " + productList.size());
        if (ListUtils.isNotEmpty(productList)) {
            // The summary shows the line count and the summed quantity. For example, three lines
            // with quantities 1, 2 and 0.5 show 3 lines and 3.5 units.
            BigDecimal totalQty = BigDecimal.ZERO;
            for (Item product : productList) {
                BigDecimal qty = product.getProductQuantity();
                totalQty = totalQty.add(qty);
            }
            totalQtyTv.setText(getString(R.string.web_order_total_qty, productList.size(), MoneyUtil.formatNumber(totalQty)));

            ProductAdapter adapter = new ProductAdapter(this, productList);
            productLv.setAdapter(adapter);
            // Tapping a line that has take-away sub-items opens a dialog listing them as
            // name*quantity joined by commas. For example, sub-items A×1 and B×2 become "A*1,B*2"
            // once the trailing comma is cut off; lines without sub-items do nothing.
            productLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<ProductOrderItemTakeawaySubItem> takeawaySubItems = productList.get(position).getOrderItemTakeawaySubItems();
                    if (ListUtils.isNotEmpty(takeawaySubItems)) {
                        StringBuilder product_str = new StringBuilder();
                        product_str.append(DimenUtil.getString(R.string.product_list_of_combo));
                        for (ProductOrderItemTakeawaySubItem product : takeawaySubItems) {
                            product_str.append(product.getProductName()).append("*").append(MoneyUtil.formatNumber(product.getProductQuantity())).append(",");
                        }
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(product_str.substring(0, product_str.length() - 1));
                        warningDialogFragment.setHideCancel(true);
                        warningDialogFragment.showOn(TakeOutDetailActivity.this);
                    }
                }
            });

            // The product subtotal skips items in state 2, which the adapter marks as refunded.
            // For example, amounts 10, 15 (state 2) and 8 give a subtotal of 18.
            for (Item item : productList) {
                if (item.getState() == 2) {
                    continue;
                }
                BigDecimal amount = ItemAmountUtil.getItemAmount(item);
                productTotalAmount = productTotalAmount.add(amount);
            }

        } else {
            productLv.setVisibility(View.GONE);
            totalQtyTv.setVisibility(View.GONE);
        }


        //订单费用明细

        orderFeeLl.removeAllViews();

        // Fee rows appear in a fixed order: product subtotal, shipping fee, extra fees, then
        // package fee and tax, which appear only when present and above zero. The receivable row
        // comes last.
        String title = DimenUtil.getString(R.string.takeout_order_product_total_amount);
        String value = CurrencyConfig.symbol + MoneyUtil.formatNumber(productTotalAmount);
        orderFeeLl.addView(new KeyValueRow(this, title, value).getView());
        title = DimenUtil.getString(R.string.takeout_order_shipping_fee);
        value = "+" + CurrencyConfig.symbol + MoneyUtil.formatNumber(order.getShippingFee());
        orderFeeLl.addView(new KeyValueRow(this, title, value).getView());
        //额外费用
        addExtraFeeRows(order.getExtraFees());

        //包装费
        BigDecimal packageFee = order.getPackageFee();
        if (packageFee != null && packageFee.compareTo(BigDecimal.ZERO) > 0) {
            title = DimenUtil.getString(R.string.takeout_order_package_fee);
            value = "+" + CurrencyConfig.symbol + MoneyUtil.formatNumber(packageFee);
            orderFeeLl.addView(new KeyValueRow(this, title, value).getView());
        }
        BigDecimal taxAmount = order.getTaxFee();
        if (taxAmount!=null&&taxAmount.compareTo(BigDecimal.ZERO)>0){
            value = "+" + CurrencyConfig.symbol + MoneyUtil.formatNumber(taxAmount);
            orderFeeLl.addView(new KeyValueRow(this, DimenUtil.getString(R.string.tax_amount), value).getView());
        }

        //应收金额

        BigDecimal receiveTotal;
        // One order-source string gets a receivable of zero, and its row shows the helper's
        // payment description instead of a number. Every other source starts from the order total.
        if ("DOUYIN_DIANDAN".equals(order.getOrderSource())) {
            receiveTotal = BigDecimal.ZERO;
        } else {
            receiveTotal = order.getTotalAmount();
        }

        // A pending weight refund reduces the receivable. For example, a total of 58.00 with a
        // 3.50 weight refund shows 54.50. The same subtraction is repeated for the received row
        // further down.
        WeightRefundRequest weightRefund = order.getWeightRefundRequest();
        if (weightRefund != null) {
            receiveTotal = receiveTotal.subtract(weightRefund.getRefundAmount());
        }

        KeyValueRow orderReceive = new KeyValueRow(this, DimenUtil.getString(R.string.takeout_order_receivable_amount), CurrencyConfig.symbol + (("DOUYIN_DIANDAN".equals(order.getOrderSource())) ? TakeOutOrderHelper.getPaymentDescription(order) : MoneyUtil.formatNumber(receiveTotal)));
        orderReceive.setKeyStyle(0, DimenUtil.getColor(R.color.pp_blue));
        orderReceive.setValueStyle(0, DimenUtil.getColor(R.color.pp_blue));
        orderFeeLl.addView(orderReceive.getView());

        //订单支付
        orderPayLl.removeAllViews();
        String orderSource = order.getOrderSource();

        // needHideAmount covers eight order-source strings. For these, payment rows keep their
        // label but the amount text is blanked.
        boolean needHideAmount = "JDDJ_MIAOSONG".equals(orderSource) || "DOUYIN_HOUR".equals(orderSource) || "DOUYIN_WAIMAI".equals(orderSource) || "AOXIANG".equals(orderSource) || "UBER_EATS".equals(orderSource) || "FOOD_PANDA".equals(orderSource) || "GRAB_FOOD".equals(orderSource) || "HUNGRY_PANDA".equals(orderSource);
        boolean isHungryPanda = "HUNGRY_PANDA".equals(orderSource);

        // Branches are tried in order: the special source, then isHungryPanda, which both get a
        // label-only row; then each recorded payment line; then one fallback row built from the
        // order's own payment fields.
        List<OrderPayInfo> orderPayInfos = TakeOutOrderHelper.getPayInfos(order);
        if ("DOUYIN_DIANDAN".equals(order.getOrderSource())) {
            String customer_info = DimenUtil.getString(R.string.order_source_douyin_diandan);
            orderPayLl.addView(new KeyValueRow(this, customer_info, "").getView());
        } else if (isHungryPanda) {
            String customer_info = DimenUtil.getString(R.string.order_source_hungrypanda);
            orderPayLl.addView(new KeyValueRow(this, customer_info, "").getView());
        } else if (ListUtils.isNotEmpty(orderPayInfos)) {
            for (OrderPayInfo orderPayInfo : orderPayInfos) {
                String key = TakeOutOrderHelper.getPayDisplayName(orderPayInfo.getPayMethodName(), orderPayInfo, true);
                String orderPay = CurrencyConfig.symbol + MoneyUtil.formatNumber(orderPayInfo.getPayAmount());
                if (needHideAmount) {
                    orderPay = "";
                }
                orderPayLl.addView(new KeyValueRow(this, key, orderPay).getView());
            }
        } else {
            String payMethod = order.getPaymentMethod();
            String key;
            String value1 = CurrencyConfig.symbol + MoneyUtil.formatNumber(order.getTotalAmount());
            if (isHungryPanda) {
                key = DimenUtil.getString(R.string.order_source_hungrypanda);
            } else {
                // With no payment method text, payType 1 gets the cash-on-delivery label.
                // Otherwise the source string "ZIYING_PLATFORM" gets its own label, and any other
                // source gets the generic online-pay label.
                if (TextUtils.isEmpty(payMethod)) {
                    if (order.getPayType() == 1) {
                        key = DimenUtil.getString(R.string.takeout_order_cash_on_delivery);
                    } else {
                        if (order.getOrderSource().equals("ZIYING_PLATFORM")) {
                            key = DimenUtil.getString(R.string.order_source_ziying_platform_pay);
                        } else {
                            key = DimenUtil.getString(R.string.takeout_order_pay_online);
                        }
                    }
                } else {
                    key = TakeOutOrderHelper.getOrderSourceLabel(payMethod);
                }
            }
            if (needHideAmount) {
                value1 = "";
            }
            orderPayLl.addView(new KeyValueRow(this, key, value1).getView());
        }

        // The weight refund row is left out for the special source, whose received amount is a
        // description rather than a number.
        if (!"DOUYIN_DIANDAN".equals(order.getOrderSource())) {
            addWeightRefundRow(weightRefund, isHungryPanda);
        }

        //已收金额

        String key = DimenUtil.getString(R.string.takeout_order_received_amount);
        // The received amount follows the same rule as the receivable: zero for the special
        // source, the order total otherwise, and less any weight refund.
        BigDecimal receivedTotal = BigDecimal.ZERO;
        if (!"DOUYIN_DIANDAN".equals(order.getOrderSource())) {
            receivedTotal = order.getTotalAmount();
        }

        if (weightRefund != null) {
            receivedTotal = receivedTotal.subtract(weightRefund.getRefundAmount());
        }
        value = ("DOUYIN_DIANDAN".equals(order.getOrderSource())) ? TakeOutOrderHelper.getPaymentDescription(order) : MoneyUtil.formatNumber(receivedTotal);
        KeyValueRow orderTotal = new KeyValueRow(this, key, value);
        orderTotal.setKeyStyle(0, DimenUtil.getColor(R.color.pp_blue));
        orderTotal.setValueStyle(0, DimenUtil.getColor(R.color.pp_blue));
        orderPayLl.addView(orderTotal.getView());

        if (!"".equals(RamStatic.sdkUser.getIndustry()) && !"".equals(RamStatic.sdkUser.getIndustry()) && !"".equals(RamStatic.sdkUser.getIndustry())) {//判断厨显管理是否显示
            orderKdsLl.setVisibility(View.GONE);
            orderKdsArrow.setVisibility(View.GONE);
        } else {
            orderKdsLl.setVisibility(View.VISIBLE);
            orderKdsArrow.setVisibility(View.VISIBLE);
        }


        //按钮组

        Integer state = order.getState();
        // Buttons are set from the state before the delivery label below is chosen. For states 101
        // and -1 both places write the in-delivery text, so the result is the same in either
        // order.
        refreshOrderButtons(state);


        if (state != 101 && state != -1) {
            // Delivery types 0 and 4 label the button as delivery, and all other types label it as
            // in-store.
            if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                orderDeliveryTv.setText(R.string.order_delivery);
            } else {
                orderDeliveryTv.setText(R.string.instore);
            }
        } else {
            orderDeliveryTv.setText(getString(R.string.delivering));
        }

        // The courier panel shows only when a courier order exists and the state is not 3. The
        // runnable is posted because measured widths and screen positions are still zero before
        // layout. Once laid out, it centres the indicator and starts the status query.
        if (logisticsOrderUid != 0 && state != 3) {
            deliverLl.setVisibility(View.VISIBLE);
            lineFl.setVisibility(View.VISIBLE);
            deliverLl.post(new Runnable() {
                @Override
                public void run() {
                    int[] l = new int[2];
                    orderDeliveryTv.getLocationOnScreen(l);
                    int start = l[0];
                    int indicatorWidth = indicatorIv.getMeasuredWidth();
                    // The indicator is centred under the delivery button. For example, a button at
                    // x=200 with width 120 and an indicator of width 20 gives start = 200 + 60 −
                    // 10 = 250, so the indicator spans 250 to 270.
                    start = start + orderDeliveryTv.getMeasuredWidth() / 2 - indicatorWidth / 2;
                    indicatorIv.layout(start, indicatorIv.getTop(), start + indicatorWidth, indicatorIv.getBottom());

                    TakeOutOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, new DeliverStatusCallback());
                }
            });

        } else {
            deliverLl.setVisibility(View.GONE);
            lineFl.setVisibility(View.GONE);
        }

        //配送单不需要展示
        if (order.getShippingtemplateUid() > 0) {
            deliveryLl.setVisibility(View.GONE);
        }
        loadShipmentInfo();
    }

    /**
     * Adds the weight refund row only when a refund request exists, shown as a negative amount in
     * the theme red. For isHungryPanda orders the amount text is blank.
     */
    private void addWeightRefundRow(WeightRefundRequest weightRefund, boolean isHungryPanda) {
        if (weightRefund != null) {
            String value;
            if (isHungryPanda) {
                value = "";
            } else {
                value = "-" + CurrencyConfig.symbol + MoneyUtil.formatNumber(weightRefund.getRefundAmount());
            }
            KeyValueRow orderWeightRefund = new KeyValueRow(this, DimenUtil.getString(R.string.weight_refund), value);
            orderWeightRefund.setValueStyle(0, DimenUtil.getColor(R.color.themeRed));
            orderPayLl.addView(orderWeightRefund.getView());
        }
    }


    /**
     * Handles type-45 refresh events for this same order id, including the one
     * handleProductQueryResponse posts itself. Before the new items replace the old ones, serials
     * already scanned are copied onto them.
     */
    @Subscribe
    public void updateProductOrderRefundResult(RefreshEvent refreshEvent) {
        if (refreshEvent.getType() == 45) {
            ProductOrderAndItems productOrderAndItems = refreshEvent.getProductOrderAndItems();
            if (productOrderAndItems == null) {
                return;
            }

            if (order.getId().equals(productOrderAndItems.getId())) {
                if (productSnMap != null && productSnMap.size() > 0) {
                    for (Item item : productOrderAndItems.getOrderItems()) {
                        // The lookup relies on Item's equals and hashCode. A fresh item from the
                        // server keeps its serials only if it compares equal to the old key;
                        // otherwise it gets null.
                        ArrayList<String> productSns = productSnMap.get(item);
                        item.setProductSns(productSns);
                    }
                }
                order.setOrderItems(productOrderAndItems.getOrderItems());
                order.setProductOrderPayInfoRefundLogList(productOrderAndItems.getProductOrderPayInfoRefundLogList());
                order.setComment(productOrderAndItems.getComment());
                order.setWeightRefundRequest(productOrderAndItems.getWeightRefundRequest());
                order.setProductOrderPayInfoWeightRefundLogList(productOrderAndItems.getProductOrderPayInfoWeightRefundLogList());
                order.setProductOrderWeightRefundRequestItemList(productOrderAndItems.getProductOrderWeightRefundRequestItemList());
                order.setState(productOrderAndItems.getState());
                refreshOrderView();
            }
        }
    }

    /**
     * A type-55 event closes the screen after a toast, so whoever reopens it sees the order as
     * changed elsewhere.
     */
    @Subscribe
    public void updateProductOrder(RefreshEvent refreshEvent) {
        if (refreshEvent.getType() == 55) {
            showToast(R.string.modify_order_in_the_cloud);
            finish();
        }
    }

    /**
     * Type-12 web order events copy the day sequence, delivery time and comment from the first
     * changed order. The view is not redrawn here, so the new values appear at the next
     * refreshOrderView.
     */
    @Subscribe
    public void onWebOrderEvent(WebOrderEvent webOrderEvent) {
        if (webOrderEvent.getType() == 12 && ListUtils.isNotEmpty(webOrderEvent.getProductOrderAndItems())) {
            ProductOrderAndItems changedOrder = webOrderEvent.getProductOrderAndItems().get(0);
            order.setDaySeq(changedOrder.getDaySeq());
            order.setDeliveryTime(changedOrder.getDeliveryTime());
            order.setComment(changedOrder.getComment());
        }
    }

    /**
     * Applies a state pushed for this order number. The update runs through runOnUiThread because
     * refreshOrderButtons touches views. It changes only the state and buttons, not the rest of
     * the view.
     */
    @Subscribe
    public void onTakeOutOrderAutoEvent(TakeOutOrderAutoEvent autoEvent) {
        int state = autoEvent.getState();
        if (autoEvent.getOrderNo().equals(order.getOrderNo())) {
            AppLogger.debug("", "Detail onTakeOutOrderAutoEvent");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    order.getState().intValue();
                    order.setState(state);
                    refreshOrderButtons(state);
                }
            });
        }
    }


    /**
     * One handler for the order screen's buttons. A downgraded order blocks only checkout, with a
     * one-button warning; every other button still works. Order number and state are read once
     * here and captured by the dialog listeners below.
     */
    @OnClick({R.id.order_receive_tv, R.id.order_kds_tv, R.id.order_delivery_tv, R.id.order_checkout_tv,
            R.id.deliver_ll, R.id.copy_btn, R.id.copy_segments_btn, R.id.re_print_btn,
            R.id.logistics_ll, R.id.copy_tv})
    public void onClick(View view) {
        if (order.getDowngraded() == 1 && view.getId() == R.id.order_checkout_tv) {
            SimpleWarningDialogFragment simpleWarningDialogFragment = SimpleWarningDialogFragment.newInstance(R.string.web_order_downgrade_warning);
            simpleWarningDialogFragment.setHideCancel(true);
            simpleWarningDialogFragment.showOn(TakeOutDetailActivity.this);
            return;
        }
        String orderNo = order.getOrderNo();
        int state = order.getState();
        switch (view.getId()) {

            case R.id.logistics_ll:
                // The logistics screen is opened by class name, with the order and the current
                // shipment list as JSON.
                Intent intent = new Intent().setClassName(this, PopLogisticsClass);
                intent.putExtra("args_order", order);
                intent.putExtra("args_logistics", JsonUtil.getGson().toJson(shipmentInfos));
                ActivityLauncher.startPopLogistics(this, intent);
                break;
            case R.id.copy_btn:
                copyToClipboard(false);
                break;
            case R.id.copy_segments_btn:
                copyToClipboard(true);
                break;
            case R.id.deliver_ll://配送流程详情
                ActivityLauncher.startDeliverDetail(hostActivity, order);
                break;
            case R.id.copy_tv://快递单号复制
                ClipboardManager clipboard1 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard1 != null) {
                    clipboard1.setPrimaryClip(ClipData.newPlainText("mystore", trackingNoTv.getText().toString()));
                    showToast(R.string.copy_success_hint);
                }
                break;
            case R.id.re_print_btn:
                // Confirm reprints the kitchen ticket through dispatchOrder with mode 3. Cancel
                // prints the delivery ticket, but only when needsDeliveryPrint allows it;
                // otherwise it shows a toast.
                SimpleWarningDialogFragment simpleWarningDialogFragment = SimpleWarningDialogFragment.newInstance(R.string.takeout_order_kds_again, R.string.reprint_kiechen_and_delivery_order);
                simpleWarningDialogFragment.setConfirmText(getString(R.string.reprint_kiechen));
                simpleWarningDialogFragment.setCancelText(getString(R.string.reprint_delivery_order));
                simpleWarningDialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {

                    @Override
                    public void onDismissed() {
                    }

                    @Override
                    public void onCancel() {
                        if (TakeOutOrderHelper.needsDeliveryPrint(order)) {
                            TakeOutOrderHelper.printWebOrderTicket(order, 1, true);
                        } else {
                            showToast(R.string.not_delivery_order_can_not_print);
                        }
                    }

                    @Override
                    public void onConfirm(@Nullable Intent dataIntent) {
                        TakeOutOrderHelper.dispatchOrder(order, 3);
                    }
                });
                simpleWarningDialogFragment.showOn(hostActivity);
                break;
            case R.id.order_checkout_tv://收银
                checkoutOnline();
                break;
            case R.id.order_delivery_tv:
                //订单配送
                if (ClickGuard.isFastClick()) {
                    return;
                }
                showLoadingDialog(R.string.get_web_order_state);
                TakeOutDetailActivity activity = this;
                TakeOutOrderHelper.fetchProductOrderInfo("", orderNo).setSuccessListener(data -> activity.handleWeightRefundCheck(orderNo, data)).setErrorListener(error -> activity.onStateNetError(error));
                break;
            case R.id.order_kds_tv:
                //确认制作
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc);
                warningDialogFragment.setCancelText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                warningDialogFragment.setConfirmText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes));
                warningDialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onDismissed() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(Intent returnIntent) {
                        // The first confirmation moves the order to state 100 in the buttons, the
                        // DAO and memory, then sends it to the kitchen. When the state at click
                        // time was already 100, it only resends with mode 3.
                        if (state != 100) {
                            refreshOrderButtons(100);
                            TakeoutOrderDao.getInstance().updateState(order.getId(), 100);
                            order.setState(100);
                            TakeOutOrderHelper.dispatchOrderDefault(order);
                        } else {
                            TakeOutOrderHelper.dispatchOrder(order, 3);
                        }
                    }
                });
                warningDialogFragment.showOn(TakeOutDetailActivity.this);
                break;
            case R.id.order_receive_tv:
                //接单
                showLoadingDialog(R.string.takeout_order_receiving);
                requestReceivedOrder(orderNo);
                break;
        }
    }


    /**
     * Adds one row per extra fee, using its description as the key. Negative fees are shown as
     * their absolute value.
     */
    private void addExtraFeeRows(List<ProductorderExtraFee> extraFees) {
        if (ListUtils.isNotEmpty(extraFees)) {
            for (ProductorderExtraFee extraFee : extraFees) {
                String sing = "";
                BigDecimal fee = extraFee.getFee();
                if (fee.compareTo(BigDecimal.ZERO) > 0) {
                    sing = "";
                } else {
                    sing = "";
                    fee = fee.abs();
                }
                String description = extraFee.getDesc();
                String value = sing + CurrencyConfig.symbol + MoneyUtil.formatNumber(fee);
                orderFeeLl.addView(new KeyValueRow(TakeOutDetailActivity.this, description, value).getView());
            }
        }
    }


    /**
     * Every button is first reset to white, inactive and disabled, then the switch enables only
     * the ones that fit the state. That way no button stays enabled from an earlier state.
     */
    private void refreshOrderButtons(int state) {
        int textColor = DimenUtil.getColor(R.color.takeout_order_item_completed);
        int contentTextColor = DimenUtil.getColor(R.color.white);

        orderReceiveTv.setBackgroundResource(R.color.white);
        orderReceiveTv.setTextColor(textColor);
        orderKdsTv.setBackgroundResource(R.color.white);
        orderKdsTv.setTextColor(textColor);
        orderDeliveryTv.setBackgroundResource(R.color.white);
        orderDeliveryTv.setTextColor(textColor);
        orderCheckoutTv.setBackgroundResource(R.color.white);
        orderCheckoutTv.setTextColor(textColor);

        orderReceiveTv.setEnabled(false);
        orderKdsTv.setEnabled(false);
        orderDeliveryTv.setEnabled(false);
        orderCheckoutTv.setEnabled(false);


        // Reprint is offered only in states 2 and 4.
        if (state == 2 || state == 4) {
            re_print_btn.setVisibility(View.VISIBLE);
        } else {
            re_print_btn.setVisibility(View.GONE);
        }

        switch (state) {
            case 0:
            case 1:
                orderReceiveTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderReceiveTv.setTextColor(contentTextColor);
                orderReceiveTv.setEnabled(true);
                break;
            case 2:
                orderCheckoutTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderCheckoutTv.setTextColor(contentTextColor);
                orderCheckoutTv.setEnabled(true);
                break;
            case 3:
                //已完成
                orderDeliveryTv.setText(R.string.order_delivery);
                deliverLl.setVisibility(View.GONE);
                lineFl.setVisibility(View.GONE);
                break;
            // States -1 and 101 highlight the delivery button with the in-delivery text but keep
            // it disabled, so shipping cannot be requested again during courier delivery.
            case -1:
            case 101:
                orderDeliveryTv.setText(DimenUtil.getString(R.string.delivering));
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(contentTextColor);
                orderDeliveryTv.setEnabled(false);
                break;
            case 5:
            case 8:
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(contentTextColor);
                orderDeliveryTv.setEnabled(true);
                orderKdsTv.setText(R.string.order_kds);
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderKdsTv.setTextColor(contentTextColor);
                orderKdsTv.setEnabled(true);
                break;
            case 100:
                orderKdsTv.setText(R.string.takeout_order_kds_again);
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(contentTextColor);
                orderDeliveryTv.setEnabled(true);

                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderKdsTv.setTextColor(contentTextColor);
                orderKdsTv.setEnabled(true);
        }

        // The serial counter is hidden for states 3 and 4 and made visible for every other state,
        // whatever refreshSnSelection decided.
        if (state == 3 || state == 4) {
            sn_select_info_tv.setVisibility(View.GONE);
        } else {
            sn_select_info_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records a confirmed courier order: state 101, the current courier uid, logistics type 0 and
     * the courier's platform. It saves everything through the DAO but does not redraw the screen.
     */
    public void updateLogisticsOrder(TakeoutDeliverOrder takeoutDeliverOrder) {
        //更新配送单号
        order.setState(101);
        order.setLogisticsOrderUid(logisticsOrderUid);
        order.setLogisticsOrderType(0);
        order.setLogisticsPlatform(takeoutDeliverOrder.getLogisticsPlatform());
        TakeoutOrderDao.getInstance().updateOrder(order);
    }

    /**
     * Each request helper registers its tag only when TakeOutOrderHelper reports the request was
     * sent. onHttpRespond ignores replies whose tag is not in requestTags.
     */
    public void requestCancelOrder(String orderNo) {
        String tag = tagPrefix + "cancelOrder";
        if (TakeOutOrderHelper.requestOrderCancel(orderNo, tag)) {
            addRequestTag(tag);
        }
    }

    private void requestCheckout(String orderNo) {
        String tag = tagPrefix + "checkoutOrder";
        if (TakeOutOrderHelper.completeOrder(order, tag)) {
            addRequestTag(tag);
        }
    }

    /**
     * Creates a courier order on the given platform. The new uid is stored before the call, so the
     * status query after success uses it. A reply with isSuccess false shows the first message in
     * a dialog and leaves the order unchanged.
     */
    private void requestDelivery(@Nullable String logisticsPlatform) {
        showLoadingDialog(R.string.deliver_loading);
        long currentTimeMillis = MoneyUtil.generateUid();
        logisticsOrderUid = currentTimeMillis;
        TakeOutOrderHelper.addLogisticsOrder(order, currentTimeMillis, logisticsPlatform, 101, new ApiCallback() {
            @Override
            public void error(ApiRespondData respondData) {
                dismissLoadingDialog();
                String[] messages = respondData.getMessages();
                AppLogger.debug("", " error message : " + messages);
                if (messages != null && messages.length > 0) {
                    ManagerApp.getInstance().showToast(messages[0]);
                }
            }

            @Override
            public void success(ApiRespondData respondData) {
                dismissLoadingDialog();
                if (!respondData.isSuccess()) {
                    String[] messages = respondData.getMessages();
                    AppLogger.debug("", " error message : " + messages);
                    if (messages != null && messages.length > 0) {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(DimenUtil.getString(R.string.title_deliver_fail), messages[0]);
                        warningDialogFragment.setHideCancel(true);
                        warningDialogFragment.showOn(TakeOutDetailActivity.this);
                    }
                    return;
                }

                // The courier order is held as pending rather than saved now.
                // DeliverStatusCallback saves it only after the status query confirms a status
                // other than -1.
                pendingDeliverOrder = (TakeoutDeliverOrder) respondData.getResult();

                refreshOrderButtons(101);
                // When a delivery ticket is needed it is dispatched now, and deliveryRequested
                // makes the later shipping reply skip the same dispatch.
                boolean dispatchOrderNoPrint = TakeOutOrderHelper.needsDeliveryPrint(order);
                if (dispatchOrderNoPrint) {
                    TakeOutOrderHelper.dispatchOrderNoPrint(order);
                    deliveryRequested = true;
                }

                deliverLl.setVisibility(View.VISIBLE);
                lineFl.setVisibility(View.VISIBLE);
                TakeOutOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, new DeliverStatusCallback());
            }
        });
    }

    private void requestReceivedOrder(String orderNo) {
        String tag = tagPrefix + "receivedOrder";
        if (TakeOutOrderHelper.receiveOrder(orderNo, tag)) {
            addRequestTag(tag);
        }

    }

    private void requestDeliveryOrder(String orderNo) {
        String tag = tagPrefix + "deliveryOrder";
        if (TakeOutOrderHelper.shipOrder(orderNo, tag)) {
            addRequestTag(tag);
        }
    }

    /**
     * The title's right button cancels the order. An order already in state 3 is just closed.
     * Otherwise the user confirms, and the courier order is checked before anything is cancelled.
     */
    @Override
    public void onTitleRightClick(View v) {
        AppLogger.debug("", "onTitleRightClick????");
        if (order.getState() == 3) {
            showToast(R.string.takeout_order_canceed);
            notifyStateAndFinish();
        } else {
            BaseDialogFragment dialogFragment = SimpleWarningDialogFragment.newInstance(getString(R.string.order_cancellation_warning));
            dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onDismissed() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm(Intent intent) {
                    AppLogger.getInstance().record(tagPrefix + " OrderNo = " + order.getOrderNo() + "");
                    checkLogisticsBeforeCancel();
                }
            });
            dialogFragment.showOn(this);
        }
    }

    /**
     * Orders in state 4 cannot be cancelled. An order paid with method code -5009, found either in
     * its payment lines or, when it has none, in its own pay method code, first has its coupon
     * cancelled through ThirdPartyCouponKt. handleCancelResponse then cancels the order itself;
     * all other orders go straight to requestCancelOrder.
     */
    private void startCancelOrder() {
        if (order.getState() == 4) {
            showToast(R.string.web_order_cancel_warning);
            return;
        }
        
        showLoadingDialog(R.string.takeout_order_canceling);

        List<OrderPayInfo> payInfos = TakeOutOrderHelper.getPayInfos(order);
        boolean isDouyinCoupon = false;
        if (ListUtils.isNotEmpty(payInfos)) {
            for (OrderPayInfo orderPayInfo : payInfos) {
                if (orderPayInfo.getPayMethodCode() == -5009) {
                    isDouyinCoupon = true;
                    break;
                }
            }
        } else if (order.getPayMethodCode()!=null&&order.getPayMethodCode() == -5009) {
            isDouyinCoupon = true;
        }

        if (isDouyinCoupon) {
            TakeOutDetailActivity activity = this;
            ThirdPartyCouponKt.requestCancelOrder("-5009", order.getOrderNo(), null).setSuccessListener(data -> activity.handleCancelResponse(data)).setErrorListener(error -> activity.onCancelNetError(error));
        } else {
            requestCancelOrder(order.getOrderNo());
        }
    }

    /**
     * Lists every entry of RamStatic.deliverBeans with its icon. The chosen position returns in
     * the 215 branch of onActivityResult, which tells this chooser from the cancel-reason chooser
     * by the returned title.
     */
    private void showDeliverTypeDialog() {
        ArrayList<SingleItemSelectBean> iconBeans = new ArrayList<>();
        for (int i = 0; i < RamStatic.deliverBeans.size(); ++i) {
            String name = RamStatic.deliverBeans.get(i).getType();
            int iconRes = DimenUtil.getDeliverIcon(RamStatic.deliverBeans.get(i).getTypeId());
            SingleItemSelectBean bean = new SingleItemSelectBean(iconRes, name);
            iconBeans.add(bean);
        }
        ActivityLauncher.startSingleItemSelect(hostActivity, getString(R.string.title_deliver_type), iconBeans, -1, getString(R.string.deliver));
    }

    /**
     * Removes the held web receipt for the order's delivery type, state and number. The activity
     * finishes only when it was opened from a held receipt; otherwise the screen stays open
     * showing the updated state.
     */
    private void notifyStateAndFinish() {
        if (order != null) {
            TakeOutOrderHelper.deleteHangWebReceipt(order.getDeliveryType(), order.getState(), order.getOrderNo());
            if (hangReceipt != null) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        AppLogger.debug("", "onTitleLeftClick????");
        returnOrderResult();
    }

    /**
     * Returns the current order object with RESULT_OK so the caller can pick up any state changes
     * made here.
     */
    private void returnOrderResult() {
        Intent intent = new Intent();
        intent.putExtra("args_order", order);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 215 carries either a delivery type choice or a cancel reason, and the returned
        // title decides which.
        if (requestCode == 215) {
            if (resultCode == RESULT_OK) {
                String title = data.getStringExtra("title");
                if (getString(R.string.title_deliver_type).equals(title)) {
                    int defaultPosition = data.getIntExtra("defaultPosition", -1);
                    // The returned position indexes RamStatic.deliverBeans directly, so the list
                    // must not have changed since the chooser was built.
                    final int typeId = RamStatic.deliverBeans.get(defaultPosition).getTypeId();
                    switch (typeId) {
                        // Type 0 ships through the store's own delivery, with no courier order.
                        // Types 4 and 8 need a cargo type, and 2, 11 and 5 need package details.
                        // Any other type creates a courier order, but only if none exists yet.
                        case 0:
                            showLoadingDialog(R.string.takeout_order_deliverying);
                            requestDeliveryOrder(order.getOrderNo());
                            break;
                        case 4: // 顺丰
                        case 8: // 闪送
                            requestCargoTypes(typeId);
                            break;
                        case 2:
                        case 11:
                        case 5:
                            showPackageDialog(typeId);
                            break;
                        default:
                            if (order.getLogisticsOrderUid() == 0) {
                                deliveryTv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String logisticsPlatform = ItemAmountUtil.getLogisticsPlatform(typeId);
                                        if (logisticsPlatform != null) {
                                            requestDelivery(logisticsPlatform);
                                        } else {
                                            showToast(R.string.delivery_platform_not_support);
                                        }
                                    }
                                });
                            }
                            break;
                    }
                } else if (getString(R.string.title_cancel_reason).equals(title)) {
                    rightTv.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingDialog(DimenUtil.getString(R.string.deliver_canceling));
                        }
                    });
                    int defaultPosition = data.getIntExtra("defaultPosition", -1);
                    // The chosen reason's id and text come from cancelReasons, which
                    // requestCancelReasons filled before opening the chooser.
                    TakeOutOrderHelper.cancelLogisticsOrder(logisticsOrderUid, cancelReasons[defaultPosition].getId(), cancelReasons[defaultPosition].getReason(), 3, new ApiCallback() {
                        @Override
                        public void error(ApiRespondData respondData) {
                            dismissLoadingDialog();
                            String[] messages = respondData.getMessages();
                            AppLogger.debug("", " error message : " + messages);
                            if (messages != null && messages.length > 0) {
                                ManagerApp.getInstance().showToast(messages[0]);
                            }
                        }

                        @Override
                        public void success(ApiRespondData respondData) {
                            dismissLoadingDialog();
                            if (!respondData.isSuccess()) {
                                String[] messages = respondData.getMessages();
                                AppLogger.debug("", " error message : " + messages);
                                if (messages != null && messages.length > 0) {
                                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(DimenUtil.getString(R.string.title_cancel_deliver_fail), messages[0]);
                                    warningDialogFragment.setHideCancel(true);
                                    warningDialogFragment.showOn(hostActivity);
                                }
                                return;
                            }

                            // After a successful courier cancel, the order is saved with state -1
                            // and logistics type 1. Type 1 makes checkLogisticsBeforeCancel skip
                            // the courier check next time. If the cancel was part of cancelling
                            // the order, the order cancel goes ahead; otherwise the buttons and
                            // courier status are refreshed.
                            order.setState(-1);
                            order.setLogisticsOrderType(1);
                            TakeoutOrderDao.getInstance().updateOrder(order);
                            if (cancelRequested) {
                                startCancelOrder();
                            } else {
                                showToast(DimenUtil.getString(R.string.cancel_success));
                                refreshOrderButtons(-1);

                                TakeOutOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, new DeliverStatusCallback());
                            }
                        }
                    });
                }
            }
        } else if (DeliverDetailActivity.REQUEST_CODE == requestCode) {
            if (RESULT_OK == resultCode) {
                logisticsOrderUid = 0;
                order.setLogisticsOrderUid(0);
                TakeoutOrderDao.getInstance().updateOrder(order);

                deliverLl.setVisibility(View.GONE);
                lineFl.setVisibility(View.GONE);
                showLoadingDialog(R.string.takeout_order_deliverying);
                requestDeliveryOrder(order.getOrderNo());
            } else if (1 == resultCode) {
                ProductOrderAndItems order2 = (ProductOrderAndItems) data.getSerializableExtra(DeliverDetailActivity.EXTRA_ORDER);
                int orderState = order2.getState();
                logisticsOrderUid = order2.getLogisticsOrderUid();
                int deliverType = order2.getLogisticsOrderType();
                String logisticsPlatform = order2.getLogisticsPlatform();
                //修改状态
                order.setState(orderState);
                order.setLogisticsOrderUid(logisticsOrderUid);
                order.setLogisticsOrderType(deliverType);
                order.setLogisticsPlatform(logisticsPlatform);
                refreshOrderButtons(order.getState());
                TakeOutOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, new DeliverStatusCallback());
            }
        } else if (requestCode == 321) {//sn绑定
            // Request 321 returns the serial map from the serial screen. The counter shows scanned
            // over required; for example, lists of 2 and 1 serials with 5 required show "3/5". A
            // RESULT_OK reply retries checkout, which reopens the screen while any item is still
            // short.
            productSnMap = (HashMap<Item, ArrayList<String>>) data.getSerializableExtra("productSnMap");
            if (productSnMap != null && productSnMap.size() > 0) {
                int selectSn = 0;
                for (ArrayList<String> value : productSnMap.values()) {
                    if (value != null) {
                        selectSn += value.size();
                    }
                }
                sn_select_info_tv.setText(selectSn + "/" + selectedSnCount);
            }

            if (resultCode == RESULT_OK) {
                checkoutOnline();
            }
        } else if (requestCode == 376 && resultCode == RESULT_OK) {
            loadShipmentInfo();

            if (awaitingLogistics) {
                awaitingLogistics = false;
                showLoadingDialog(R.string.takeout_order_deliverying);
                requestDeliveryOrder(order.getOrderNo());
            }
        }
    }

    /**
     * Starts checkout. With serial scanning on, the first item whose integer quantity exceeds its
     * collected serials sends the user to the serial screen, and checkout stops there. Otherwise
     * the fresh order is fetched and the chain goes on: handleProductQueryResponse, then
     * requestMemberInfo, then requestCheckout, with the result handled in onHttpRespond.
     */
    private void checkoutOnline() {
        //扫码开关&&pos机  ====> 判断是否完成sn录入
        if (DeviceTypeUtil.isSnScanEnabled()) {
            if (productSnMap != null && productSnMap.size() > 0) {
                Iterator<Item> iterator = productSnMap.keySet().iterator();

                while (iterator.hasNext()) {
                    ProductOrderItem productOrderItem = iterator.next();
                    if (productOrderItem.getProductQuantity().intValue() > productSnMap.get(productOrderItem).size()) {
                        ActivityLauncher.startProductSnDetail(this, productSnMap);
                        return;
                    }
                }
            }
        }
        showLoadingDialog(R.string.takeout_order_checkout_online);
        TakeOutDetailActivity activity = this;
        TakeOutOrderHelper.fetchProductOrderInfo(tagPrefix + "orderService/queryProductOrderInfoForClient", order.getOrderNo()).setSuccessListener(data -> activity.handleProductQueryResponse(data)).setErrorListener(error -> activity.onTimeoutError(error));
    }

    /**
     * Only payType 2 asks the user whether to print a receipt before closing. Every other pay type
     * builds the ticket and closes without asking. With payType 2 the dialog is shown only while
     * the activity is active, so building the ticket after the screen is gone shows nothing.
     */
    private void checkoutByPayType(int payType) {
        if (payType != 2) {//在线支付直接完成订单
            TakeOutOrderHelper.buildTicketAsync(order, new ArrayList<>(), hangReceipt, ticket -> notifyStateAndFinish());
        } else {//货到付款收银一次
            // The same empty promotion list goes to both ticket building and printing, so the
            // printed receipt matches the ticket it was built with.
            List<SdkTicketItem> promotionItems = new ArrayList<>();
            TakeOutOrderHelper.buildTicketAsync(order, promotionItems, hangReceipt, new CheckoutCallback() {
                @Override
                public void onTicketCreated(final Ticket ticket) {
                    if (isActive) {
                        WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc);
                        dialogFragment.setCancelText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
                        dialogFragment.setConfirmText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));
                        dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onCancel() {
                                AppLogger.debug("", "收银成功！打印小票");
                                List<Product> sdkProducts = TakeOutOrderHelper.createProductList(order);
                                ReceiptPrinter.print(ticket, sdkProducts, promotionItems);
                                notifyStateAndFinish();

                            }

                            @Override
                            public void onConfirm(Intent returnIntent) {
                                AppLogger.debug("", "收银成功！直接完成");
                                notifyStateAndFinish();
                            }

                            @Override
                            public void onDismissed() {

                            }
                        });
                        dialogFragment.showOn(hostActivity);
                    }
                }
            });
        }
    }

    /**
     * Type-110 events carrying both a kitchen order and a printer are forwarded as a cross-store
     * print request under its own tag. An event missing either one is dropped.
     */
    @Subscribe
    public void onBakeKdsEvent(BakeKdsEvent bakeKdsEvent) {
        if (bakeKdsEvent.getType() == 110) {
            KitchenOrder kitchenOrder = bakeKdsEvent.getKitchenOrder();
            LocalUserPrinter localUserPrinter = bakeKdsEvent.getLocalUserPrinter();
            if (kitchenOrder == null || localUserPrinter == null) {
                return;
            }
            String tag = tagPrefix + "printToBakeKds";
            TakeOutOrderHelper.addCrossStorePrint(kitchenOrder, localUserPrinter, tag);
            addRequestTag(tag);
        }
    }


    /**
     * Central handler for tagged server replies. A member-info reply saves the customer snapshot
     * and moves on to checkout. A refund reply goes straight to cancelling. Any other tag is a
     * state reply whose new state is written to the buttons, the DAO and the order, with extra
     * steps for each tag.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        if (requestTags.contains(tag)) {
            if (tag.equals(tagPrefix + "memberInfo")) {
                if (apiRespondData.isSuccess()) {
                    SdkCustomer sdkCustomer = (SdkCustomer) apiRespondData.getResult();
                    // A successful lookup that returns no customer still goes on to checkout; only
                    // a failed lookup stops the flow with a toast.
                    if (sdkCustomer != null) {
                        TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, order.getOrderNo());
                        TicketCustomerDao.getInstance().saveCustomer(ticketCustomer);
                    }
                    //订单收银
                    requestCheckout(order.getOrderNo());
                } else {
                    dismissLoadingDialog();
                    showToast(R.string.web_order_customer_error);
                }
            } else if (tag.contains("web_order_refund")) {
                showToast(R.string.refund_success);
                requestCancelOrder(order.getOrderNo());
            } else {
                long orderId = order.getId();
                if (apiRespondData.isSuccess()) {
                    OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                    // A success without a state result just ends the loading dialog, leaving the
                    // order untouched.
                    if (result == null) {
                        dismissLoadingDialog();
                        return;
                    }
                    int state = result.getState();
                    int payType = order.getPayType();
                    if (tag.equals(tagPrefix + "cancelOrder")) {
                        refreshOrderButtons(state);
                        TakeoutOrderDao.getInstance().updateState(orderId, state);
                        order.setState(state);
                        // notifyStateAndFinish only asks the activity to finish, so the kitchen
                        // dispatch with mode 1 on the next lines still runs.
                        notifyStateAndFinish();
                        dismissLoadingDialog();

                        TakeOutOrderHelper.dispatchOrder(order, 1);
                    } else if (tag.equals(tagPrefix + "receivedOrder")) {
                        refreshOrderButtons(state);
                        TakeoutOrderDao.getInstance().updateState(orderId, state);
                        order.setState(state);
                        dismissLoadingDialog();
                    } else if (tag.equals(tagPrefix + "deliveryOrder")) {
                        // The delivery-ticket dispatch is skipped when requestDelivery or a
                        // finished courier status already did it for this delivery.
                        if (!deliveryRequested) {
                            boolean dispatchOrderNoPrint = TakeOutOrderHelper.needsDeliveryPrint(order);
                            if (dispatchOrderNoPrint) {
                                TakeOutOrderHelper.dispatchOrderNoPrint(order);
                            }
                        }

                        refreshOrderButtons(state);
                        TakeoutOrderDao.getInstance().updateState(orderId, state);
                        order.setState(state);
                        dismissLoadingDialog();
                        // After shipping, orders with payType 2 are offered immediate checkout;
                        // declining only logs.
                        if (payType == 2) {
                            WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc);
                            dialogFragment.setCancelText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                            dialogFragment.setConfirmText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                            dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onCancel() {
                                    AppLogger.debug("", "发货成功 下次再说");
                                }

                                @Override
                                public void onConfirm(Intent returnIntent) {
                                    AppLogger.debug("", "发货成功，收银单据");
                                    checkoutOnline();
                                }
                                @Override
                                public void onDismissed() {

                                }
                            });
                            dialogFragment.showOn(this);
                        }
                    } else if (tag.equals(tagPrefix + "checkoutOrder")) {
                        refreshOrderButtons(state);
                        TakeoutOrderDao.getInstance().updateState(orderId, state);
                        order.setState(state);
                        dismissLoadingDialog();

                        //更新订单是否处理
                        result.setIsDirty(0);
                        TakeoutOrderDao.getInstance().updateOrder(order);

                        // A check result of 0 goes on to ticket building by pay type; any other
                        // result means the order was already checked out elsewhere. Either way the
                        // held receipt is removed using the state the server returned.
                        if (CheckoutResultChecker.check(apiRespondData.isSuccess(), result) == 0) {
                            checkoutByPayType(order.getPayType());
                        } else {
                            showToast(R.string.takeout_order_have_checkouted);
                        }
                        TakeOutOrderHelper.deleteHangWebReceipt(order.getDeliveryType(), result.getState(), order.getOrderNo());
                    }
                } else {
                    // On a failed reply, a returned state still updates the order. A failed
                    // checkout reply that comes with state 4 is treated like a success; state 3
                    // closes the screen; any other state shows the error dialog. The DAO then
                    // decides the stored state through updateStateIfAllowed, and that returned
                    // value is what the buttons show.
                    int dirty = 0;
                    OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                    if (result != null) {
                        int state = result.getState();
                        order.setState(state);
                        if (tag.equals(tagPrefix + "checkoutOrder") && state == 4) {
                            dirty = result.getIsDirty();
                            if (CheckoutResultChecker.check(apiRespondData.isSuccess(), result) == 0) {
                                checkoutByPayType(order.getPayType());
                            } else {
                                showToast(R.string.takeout_order_have_checkouted);
                            }
                            TakeOutOrderHelper.deleteHangWebReceipt(order.getDeliveryType(), result.getState(), order.getOrderNo());
                        } else if (state == 3) {
                            notifyStateAndFinish();
                        } else {
                            dirty = -1;
                        }
                        int m = TakeoutOrderDao.getInstance().updateStateIfAllowed(orderId, state);
                        order.setState(m);
                        refreshOrderButtons(m);
                    } else {
                        dirty = -1;
                    }

                    // The dialog shows all server error messages. Opened from a held receipt, its
                    // cancel button removes the receipt and closes. When the activity is not
                    // active, a toast is shown instead of the dialog.
                    if (dirty == -1) {
                        String message = apiRespondData.getAllErrorMessage();
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(message);
                        if (hangReceipt != null) {
                            warningDialogFragment.setCancelText(getString(R.string.remove_order));
                            warningDialogFragment.setConfirmText(getString(R.string.waiting_checkout));
                        } else {
                            warningDialogFragment.setHideCancel(true);
                        }
                        warningDialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onDismissed() {
                            }

                            @Override
                            public void onCancel() {
                                notifyStateAndFinish();
                            }

                            @Override
                            public void onConfirm(@Nullable Intent dataIntent) {
                            }
                        });
                        if (isActive) {
                            warningDialogFragment.showOn(TakeOutDetailActivity.this.hostActivity);
                        } else {
                            showToast(message);
                        }
                    }
                    dismissLoadingDialog();
                }
            }
        }
    }

    /**
     * Back behaves like the title's left button and returns the order to the caller. super still
     * receives the key afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppLogger.debug("", "keyCode " + keyCode);
            returnOrderResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An order with no courier order, or whose courier order has a logistics type other than 0, is
     * cancelled directly. Otherwise the last distribution entry decides: statuses 10 and 100 block
     * the cancel, statuses 70 and 101 allow a direct cancel, and any other status, or no entries
     * at all, cancels the courier order first with a reason.
     */
    private void checkLogisticsBeforeCancel() {
        //查询配送状态
        if (order.getLogisticsOrderUid() == 0 || order.getLogisticsOrderType() != 0) {
            startCancelOrder();
            return;
        }
        TakeOutOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, new ApiCallback() {
            @Override
            public void error(ApiRespondData respondData) {
                String[] messages = respondData.getMessages();
                AppLogger.debug("", " error message : " + messages);
                if (messages != null && messages.length > 0) {
                    ManagerApp.getInstance().showToast(messages[0]);
                }
            }

            @Override
            public void success(ApiRespondData respondData) {
                boolean isBeforeDelivery = false;
                boolean isCancelable = true;
                if (!respondData.isSuccess()) {
                    String[] messages = respondData.getMessages();
                    AppLogger.debug("", " error message : " + messages);
                    if (messages != null && messages.length > 0) {
                        ManagerApp.getInstance().showToast(messages[0]);
                    }

                    return;
                }
                TakeoutDeliverOrderDetail deliverOrderDetail = (TakeoutDeliverOrderDetail) respondData.getResult();
                if (deliverOrderDetail != null && deliverOrderDetail.getDistributionInfos() != null && deliverOrderDetail.getDistributionInfos().length > 0) {
                    LogisticsOrderDistributionInfo[] distributions = deliverOrderDetail.getDistributionInfos();
                    // Only the newest entry, the last in the array, is checked. Earlier statuses
                    // do not affect the decision.
                    Integer statusCode = distributions[distributions.length - 1].getCurrentStatus();
                    // 10=配送中、100=配送完成时不可取消
                    isCancelable = statusCode != 10 && statusCode != 100;
                    isBeforeDelivery = statusCode == 70 || statusCode == 101;
                }
                if (!isCancelable) {
                    showToast(DimenUtil.getString(R.string.order_delivering_cancel_fail));
                    return;
                }
                if (isBeforeDelivery) {
                    startCancelOrder();
                } else {
                    cancelRequested = true;
                    requestCancelReasons();
                }
            }
        });
    }

    /**
     * Orders with a customer number fetch the member first, so that the customer snapshot is saved
     * before checkout. Orders without one go straight to checkout.
     */
    private void requestMemberInfo() {

        String customerNumber = order.getCustomerNumber();

        if (!TextUtils.isEmpty(customerNumber)) {
            String tag = tagPrefix + "memberInfo";
            TakeOutOrderHelper.queryCustomerByNumber(customerNumber, tag);
            addRequestTag(tag);
        } else {
            requestCheckout(order.getOrderNo());
        }
    }

    /**
     * Fetches the cancel reasons for the order's courier platform and opens a single-choice list
     * of their texts. An empty or missing list stops with a toast, so the chooser never opens
     * without reasons.
     */
    private void requestCancelReasons() {
        showLoadingDialog(DimenUtil.getString(R.string.loading));
        TakeOutOrderHelper.queryCancelReasons(103, order.getLogisticsPlatform(), new ApiCallback() {
            @Override
            public void error(ApiRespondData respondData) {
                dismissLoadingDialog();
                String[] messages = respondData.getMessages();
                AppLogger.debug("", " error message : " + messages);
                if (messages != null && messages.length > 0) {
                    ManagerApp.getInstance().showToast(messages[0]);
                }
            }

            @Override
            public void success(ApiRespondData respondData) {
                dismissLoadingDialog();
                if (!respondData.isSuccess()) {
                    String[] messages = respondData.getMessages();
                    AppLogger.debug("", " error message : " + messages);
                    if (messages != null && messages.length > 0) {
                        ManagerApp.getInstance().showToast(messages[0]);
                    }
                    return;
                }

                cancelReasons = (DeliverOrderCancelReason[]) respondData.getResult();
                if (cancelReasons == null || cancelReasons.length == 0) {
                    showToast(R.string.can_not_get_message);
                    return;
                }

                ArrayList<SingleItemSelectBean> iconBeans = new ArrayList<>();
                for (DeliverOrderCancelReason r : cancelReasons) {
                    SingleItemSelectBean bean = new SingleItemSelectBean(r.getReason());
                    iconBeans.add(bean);
                }

                ActivityLauncher.startSingleItemSelect(hostActivity, TakeOutDetailActivity.this.getString(R.string.title_cancel_reason), iconBeans, -1, getString(R.string.deliver_cancel));
            }
        });
    }

    private void onTimeoutError(VolleyError volleyError) {
        dismissLoadingDialog();
        showToast(R.string.time_out_pls_check_net);
    }

    private void onCancelNetError(VolleyError error) {
        dismissLoadingDialog();
        showToast(R.string.net_error_warning);
    }

    private void onStateNetError(VolleyError error) {
        dismissLoadingDialog();
        showToast(R.string.net_error_warning);
    }

    /**
     * The order cancel goes ahead only when the first coupon-cancel result reports the status
     * "success". Any other reply shows the server's messages and ends the loading dialog.
     */
    private void handleCancelResponse(ApiRespondData data) {
        if (data.isSuccess()) {
            CouponCancelOrderResponse[] cancelResults = (CouponCancelOrderResponse[]) data.getResult();
            if (cancelResults != null && cancelResults.length > 0 && "success".equals(cancelResults[0].getStatus())) {
                requestCancelOrder(order.getOrderNo());
            } else {
                showToast(data.getAllErrorMessage());
                dismissLoadingDialog();
            }
        } else {
            showToast(data.getAllErrorMessage());
            dismissLoadingDialog();
        }
    }

    /**
     * A weight refund request still in state 0 blocks shipping; no request, or one in any other
     * state, continues to dispatchDelivery.
     */
    private void handleWeightRefundCheck(String orderNo, ApiRespondData data) {
        dismissLoadingDialog();
        if (data.isSuccess()) {
            ProductOrderInfo productOrderInfo = (ProductOrderInfo) data.getResult();
            if (productOrderInfo.getWeightRefundRequest() != null && productOrderInfo.getWeightRefundRequest().getState() == 0) {
                showToast(R.string.web_order_weight_not_refund_cannot_delivery);
            } else {
                dispatchDelivery(orderNo);
            }
        } else {
            showToast(data.getAllErrorMessage());
        }
    }

    /**
     * Replaces the items and refund logs with the server's current data, copying scanned serials
     * onto the new items as updateProductOrderRefundResult does. It then posts a type-45 event,
     * which this activity also receives and redraws from, and moves on to the member lookup.
     */
    private void handleProductQueryResponse(ApiRespondData data) {
        if (data.isSuccess()) {
            ProductOrderInfo productOrderInfo = (ProductOrderInfo) data.getResult();
            // applyRefundInfo may return null. In that case the local order is left as is, but
            // checkout still goes on.
            ProductOrderAndItems orderAndItems = TakeOutOrderHelper.applyRefundInfo(productOrderInfo, null);
            if (orderAndItems != null) {
                if (productSnMap != null && productSnMap.size() > 0) {
                    for (Item i : orderAndItems.getOrderItems()) {
                        i.setProductSns(productSnMap.get(i));
                    }
                }
                order.setOrderItems(orderAndItems.getOrderItems());
                order.setProductOrderPayInfoRefundLogList(orderAndItems.getProductOrderPayInfoRefundLogList());


                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(45);
                refreshEvent.setProductOrderAndItems(orderAndItems);
                BusProvider.getInstance().post(refreshEvent);
            }
            requestMemberInfo();
        } else {
            dismissLoadingDialog();
            showToast(data.getAllErrorMessage());
        }
    }

    /**
     * Courier delivery applies when the helper enables it and the order has no shipping template.
     * With exactly two delivery types, the second is used without a chooser; otherwise the chooser
     * opens. Orders with a template and logistics turned on prompt for carrier details; all others
     * ship directly.
     */
    private void dispatchDelivery(String orderNo) {
        if (TakeOutOrderHelper.isDeliveryTypeEnabled(order) && order.getShippingtemplateUid() <= 0) {
            // The size check of two, taking index 1, mirrors the type handling in
            // onActivityResult, except that type 0 has no own case here and falls to the courier
            // default.
            if (RamStatic.deliverBeans.size() == 2) {
                int deliverTypeId = RamStatic.deliverBeans.get(1).getTypeId();
                switch (deliverTypeId) {
                    case 4: // 顺丰
                    case 8: // 闪送
                        requestCargoTypes(deliverTypeId);
                        break;
                    case 2:
                    case 11:
                    case 5:
                        showPackageDialog(deliverTypeId);
                        break;
                    default:
                        if (order.getLogisticsOrderUid() == 0) {
                            String logisticsPlatform = ItemAmountUtil.getLogisticsPlatform(deliverTypeId);
                            if (logisticsPlatform != null) {
                                requestDelivery(logisticsPlatform);
                            } else {
                                showToast(R.string.delivery_platform_not_support);
                            }
                        }
                        break;
                }
            } else {
                //选择配送方式
                showDeliverTypeDialog();
            }
        } else {
            if (AppSettings.logisticsEnabled && order.getShippingtemplateUid() > 0) {
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(DimenUtil.getString(R.string.logistics_information), DimenUtil.getString(R.string.logistics_information_warn));
                warningDialogFragment.setCancelText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                warningDialogFragment.setConfirmText(DimenUtil.getString(R.string.ok));
                warningDialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onDismissed() {
                    }

                    // Declining the logistics prompt ships at once. Accepting opens the logistics
                    // screen and sets awaitingLogistics, so its result ships the order afterwards.
                    @Override
                    public void onCancel() {
                        showLoadingDialog(R.string.takeout_order_deliverying);
                        requestDeliveryOrder(orderNo);
                    }

                    @Override
                    public void onConfirm(@Nullable Intent dataIntent) {
                        awaitingLogistics = true;
                        Intent intent = new Intent().setClassName(TakeOutDetailActivity.this, PopLogisticsClass);
                        intent.putExtra("args_order", order);
                        intent.putExtra("args_logistics", JsonUtil.getGson().toJson(shipmentInfos));
                        ActivityLauncher.startPopLogistics(TakeOutDetailActivity.this, intent);
                    }
                });
                warningDialogFragment.showOn(this);
            } else {
                showLoadingDialog(R.string.takeout_order_deliverying);
                requestDeliveryOrder(orderNo);
            }
        }
    }

    /**
     * Opens the package dialog with the order's total quantity. When the user confirms, it stores
     * the cargo count, weight and packaging flag on the order, maps type 2, 5 or 11 to its
     * platform enum name, and requests the courier.
     */
    private void showPackageDialog(final int typeId) {
        // 选择包裹信息
        PopDeliverPackageLauncher.show(this, order.getTotalQuantity(), TakeOutOrderHelper.getDeliverTypeName(typeId), new PopDeliverPackageFragment.OnDeliverListener() {
            @Override
            public void onDeliver(BigDecimal goodsQty, BigDecimal weight, boolean isNeedPackage) {
                // A goods quantity at or below MoneyUtil.minPackageQty is ignored silently, and a
                // tagged fast-click guard stops repeated submissions.
                if (goodsQty.compareTo(MoneyUtil.minPackageQty) <= 0) {
                    return;
                }
                if (ClickGuard.isFastClick("popDeliverPackageFragment")) {
                    return;
                }
                AppLogger.info("", goodsQty, "", weight, "", isNeedPackage);
                order.setCargoNum(goodsQty);
                order.setCargoWeight(weight);
                order.setIsNeedPackage(isNeedPackage ? 1 : 0);
                String platform = null;
                switch (typeId) {
                    case 2:
                        platform = Productorder.LogisticsPlatform.FengNiao.name();
                        break;
                    case 5:
                        platform = Productorder.LogisticsPlatform.FengNiaoPaoTui.name();
                        break;
                    case 11:
                        platform = Productorder.LogisticsPlatform.FengNiaoKA.name();
                        break;
                }
                requestDelivery(platform);
            }
        });
    }

    /**
     * Cargo types are resolved in this order: a saved default other than -1 is used at once;
     * otherwise a cached list opens the chooser; otherwise the list is fetched. Types other than 4
     * and 8 return without doing anything.
     */
    private void requestCargoTypes(int deliverTypeId) {
        String logisticsPlatform;
        int defaultCargoType;
        switch (deliverTypeId) {
            case 4: // 顺丰
                logisticsPlatform = Productorder.LogisticsPlatform.ShunFeng.name();
                defaultCargoType = AppSettings.defaultShunFengCargoType;
                if (defaultCargoType != -1) {
                    setCargoAndDeliver(defaultCargoType, logisticsPlatform);
                    return;
                } else if (AppSettings.shunFengCargoTypes != null && ListUtils.isNotEmpty(AppSettings.shunFengCargoTypes.getCargoTypes())) {

                    showCargoTypeDialog(AppSettings.shunFengCargoTypes, logisticsPlatform);
                    return;
                }
                break;
            case 8: // 闪送
                logisticsPlatform = Productorder.LogisticsPlatform.ShanSong.name();
                defaultCargoType = AppSettings.defaultShanSongCargoType;
                if (defaultCargoType != -1) {
                    setCargoAndDeliver(defaultCargoType, logisticsPlatform);
                    return;
                } else if (AppSettings.shanSongCargoTypes != null && ListUtils.isNotEmpty(AppSettings.shanSongCargoTypes.getCargoTypes())) {

                    showCargoTypeDialog(AppSettings.shanSongCargoTypes, logisticsPlatform);
                    return;
                }
                break;
            default:
                return;
        }

        showLoadingDialog();
        String platform = logisticsPlatform;
        TakeOutOrderHelper.queryLogisticsPlatforms(logisticsPlatform, 104, new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                dismissLoadingDialog();
                if (!respondData.isSuccess()) {
                    String[] messages = respondData.getMessages();
                    AppLogger.debug("", " error message : " + messages);
                    if (messages != null && messages.length > 0) {
                        ManagerApp.getInstance().showToast(messages[0]);
                    }
                    return;
                }
                DeliverGoodsType cargoTypes = (DeliverGoodsType) respondData.getResult();
                if (cargoTypes == null || ListUtils.isEmpty(cargoTypes.getCargoTypes())) {
                    showToast(R.string.can_not_get_message);
                    return;
                }
                // The fetched list is cached in AppSettings by type, so later deliveries skip the
                // request. The chooser is opened on the UI thread from the callback.
                if (4 == deliverTypeId) {
                    AppSettings.shunFengCargoTypes = cargoTypes;
                } else if (8 == deliverTypeId) {
                    AppSettings.shanSongCargoTypes = cargoTypes;
                }
                runOnUiThread(() -> showCargoDialog(cargoTypes, platform));
            }

            private void showCargoDialog(DeliverGoodsType cargoTypes, String logisticsPlatform) {
                showCargoTypeDialog(cargoTypes, logisticsPlatform);
            }

            @Override
            public void error(ApiRespondData respondData) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Shows the cargo type names in a single-choice dialog. The "save as default" checkbox is
     * offered only for the type-4 platform. The chosen type is saved as default when ticked, then
     * used for delivery.
     */
    private void showCargoTypeDialog(DeliverGoodsType cargoTypes, String platform) {
        List<DeliverGoodsType.CargoTypesBean> typesBeans = cargoTypes.getCargoTypes();
        ArrayList<SingleItemSelectBean> items = new ArrayList<>();
        for (int i = 0; i < typesBeans.size(); i++) {
            items.add(new SingleItemSelectBean(typesBeans.get(i).getTypeName()));
        }
        SingleItemButtonSelectDialog fragment = SingleItemButtonSelectDialog.newInstance(DimenUtil.getString(R.string.title_deliver_goods_type), DimenUtil.getString(R.string.deliver), items, -1);
        fragment.setShowCheckDefault(Productorder.LogisticsPlatform.ShunFeng.name().equals(platform));
        fragment.showOn(hostActivity);
        fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onDismissed() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(@Nullable Intent dataIntent) {
                int defaultPosition = dataIntent.getIntExtra("defaultPosition", -1);
                // The returned position indexes the same typesBeans list the dialog was built
                // from.
                DeliverGoodsType.CargoTypesBean data = typesBeans.get(defaultPosition);
                int cargoType = data.getType();
                if (dataIntent.getBooleanExtra("checkDefault", false)) {
                    saveDefaultCargoType(cargoType, platform);
                }

                setCargoAndDeliver(cargoType, platform);
            }
        });
    }

    /**
     * Stores the default both through PosSettings and in AppSettings. The in-memory copy is what
     * requestCargoTypes reads, so later deliveries skip the chooser at once. Other platforms are
     * not saved.
     */
    private void saveDefaultCargoType(int cargoType, String platform) {
        if (Productorder.LogisticsPlatform.ShunFeng.name().equals(platform)) {
            PosSettings.saveShunFengCargoType(cargoType);
            AppSettings.defaultShunFengCargoType = cargoType;
        } else if (Productorder.LogisticsPlatform.ShanSong.name().equals(platform)) {
            PosSettings.saveShanSongCargoType(cargoType);
            AppSettings.defaultShanSongCargoType = cargoType;
        }
    }

    /**
     * Cargo type 32 sets the weight to the total item quantity times MoneyUtil.weightFactor; for
     * example, quantities 2 and 3 give 5 × weightFactor. Every other type uses a weight of 1.
     */
    private void setCargoAndDeliver(int cargoType, String platform) {
        // 设置货物类型和货物重量
        order.setCargoType(cargoType);
        if (cargoType == 32) {
            BigDecimal goodsQty = BigDecimal.ZERO;
            for (Item item : order.getOrderItems()) {
                goodsQty = goodsQty.add(item.getProductQuantity());
            }
            order.setCargoWeight(goodsQty.multiply(MoneyUtil.weightFactor));
        } else {
            order.setCargoWeight(BigDecimal.ONE);
        }
        requestDelivery(platform);
    }

    /**
     * Only orders with a shipping template have carrier shipments. A non-empty reply replaces
     * shipmentInfos, shows the first record's carrier id and tracking number, and re-centres the
     * indicator after layout. Errors and empty replies change nothing.
     */
    private void loadShipmentInfo() {
        if (order.getShippingtemplateUid() <= 0) {
            return;
        }
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "order/new/queryOrderShipmentInfo");
        Map<String, String> params = new HashMap<>(ApiConfig.commonParams);
        params.put("orderNo", order.getOrderNo());

        ApiRequest<ApiRespondData> mListRequest = new ApiRequest<>(url, params, null, "order/new/queryOrderShipmentInfo");
        ManagerApp.getRequestQueue().add(mListRequest);
        mListRequest.setSuccessListener(new Response.Listener<ApiRespondData>() {
            @Override
            public void onResponse(ApiRespondData response) {
                if (!TextUtils.isEmpty(response.getRaw())) {
                    // The raw JSON is parsed again here, taking the list under its "result" key.
                    List<OrderShipmentInfo> logisticList = JsonParser2.parseList(response.getRaw(), "result", OrderShipmentInfo.class);
                    if (ListUtils.isNotEmpty(logisticList)) {
                        shipmentInfos.clear();
                        shipmentInfos.addAll(logisticList);
                        logisticsLl.setVisibility(View.VISIBLE);
                        companyTv.setText(String.valueOf(logisticList.get(0).getCarrierId()));
                        trackingNoTv.setText(logisticList.get(0).getTrackingNo());
                        lineFl.setVisibility(View.VISIBLE);
                        logisticsLl.post(() -> scrollIndicator());
                    }
                }
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * The segmented copy puts name, phone and, if it has text, the address into one clip as
     * separate items. The plain copy takes the customer text exactly as displayed. Each mode shows
     * a different success toast.
     */
    private void copyToClipboard(boolean isSegments) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        ClipData clip;
        if (isSegments) {
            clip = ClipData.newPlainText("mystore", order.getCustomerName());
            clip.addItem(new ClipData.Item(order.getCustomerTel()));
            String address = order.getCustomerAddress();
            if (StringUtil.hasText(address)) {
                clip.addItem(new ClipData.Item(address));
            }
        } else {
            clip = ClipData.newPlainText("mystore", customerInfoTv.getText().toString());
        }
        clipboard.setPrimaryClip(clip);
        showToast(isSegments ? R.string.copy_success_hint : R.string.remark_copy_success);
    }


    /**
     * List adapter for the order lines. It reuses row views through a holder kept in the view tag,
     * and reads the activity's order for source-dependent formatting.
     */
    class ProductAdapter extends BaseAdapter {
        private List<Item> products;
        private Context context;

        public ProductAdapter(Context context, List<Item> products) {
            this.context = context;
            this.products = products;
        }

        @Override
        public int getCount() {
            return products == null ? 0 : products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_takeout_detail, parent, false);
                holder = new ProductViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
            Item product = products.get(position);
            holder.bindItem(product);
            return convertView;
        }

        class ProductViewHolder {
            @Bind(R.id.iv)
            NetworkImageView iv;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.remark_tv)
            TextView remarkTv;
            @Bind(R.id.price_tv)
            TextView price_tv;

            @Bind(R.id.qty_tv)
            TextView qtyTv;
            @Bind(R.id.refund_success_tv)
            TextView refundSuccessTv;

            public ProductViewHolder(View itemView) {
                ButterKnife.bind(this, itemView);
            }


            /**
             * For sources that are not delivery platforms, the name gets the local product's
             * attribute description in parentheses. Quantity is shown as an integer, so 1.5 shows
             * as "1", and items in state 2 show the refunded tag.
             */
            public void bindItem(Item product) {
                ItemAmountUtil.loadImage(iv, product.getProductBarcode(), DimenUtil.getDefaultImageResId());
                String productName = product.getProductName();
                BigDecimal productQty = product.getProductQuantity();
                String orderSource = order.getOrderSource();
                if (!TakeOutOrderHelper.isDeliveryPlatform(orderSource)) {
                    SdkProduct sdkProduct = ProductTable.getInstance().findAttributes(product.getProductUid());
                    if (sdkProduct != null) {
                        String attributeName = SellingManager.describeProduct(sdkProduct);
                        if (!TextUtils.isEmpty(attributeName)) {
                            productName = productName + "(" + attributeName + ")";
                        }
                    }
                }
                nameTv.setText(productName);


                BigDecimal unitPrice = TakeOutOrderHelper.getItemUnitPrice(orderSource,product);
                price_tv.setText(CurrencyConfig.symbol + MoneyUtil.formatNumber(unitPrice));

                String remark = TakeOutOrderHelper.buildAttributeText(product.getAttributes(), product.getComment());
                if (!TextUtils.isEmpty(remark)) {
                    remarkTv.setVisibility(View.VISIBLE);
                    remarkTv.setText(remark);
                } else {
                    remarkTv.setVisibility(View.GONE);
                }

                qtyTv.setText(productQty.intValue() + "");
                if (product.getState() == 2) {
                    refundSuccessTv.setVisibility(View.VISIBLE);
                } else {
                    refundSuccessTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shared handler for courier status queries. It saves a pending courier order once the status
     * is not -1, always clears the pending order, then shows the distribution entries in order.
     */
    class DeliverStatusCallback implements ApiCallback {

        @Override
        public void error(ApiRespondData respondData) {
            String[] messages = respondData.getMessages();
            AppLogger.debug("", " error message : " + messages);
            if (messages != null && messages.length > 0) {
                ManagerApp.getInstance().showToast(messages[0]);
            }
        }

        @Override
        public void success(ApiRespondData respondData) {
            if (!respondData.isSuccess()) {
                String[] messages = respondData.getMessages();
                AppLogger.debug("", " error message : " + messages);
                if (messages != null && messages.length > 0) {
                    ManagerApp.getInstance().showToast(messages[0]);
                }
                return;
            }

            TakeoutDeliverOrderDetail detail = (TakeoutDeliverOrderDetail) respondData.getResult();
            if (detail.getStatus() != -1 && pendingDeliverOrder != null) {
                updateLogisticsOrder(pendingDeliverOrder);
            }
            pendingDeliverOrder = null;
            if (detail.getDistributionInfos() != null && detail.getDistributionInfos().length > 0) {
                LogisticsOrderDistributionInfo[] distributionInfos = detail.getDistributionInfos();


                // Each entry overwrites the status text, so the last one shown stays visible. The
                // loop stops at the first 101 or -1. For example, statuses 1, 5, 101, 10 show 1,
                // then 5, then the failure, and 10 is never shown.
                for (LogisticsOrderDistributionInfo info : distributionInfos) {
                    showDistributionStatus(info);
                    if (info.getCurrentStatus() == 101 || info.getCurrentStatus() == -1) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the courier icon and name from the order's platform, resets the status text to plain
     * default styling, then styles it for this entry's status code.
     */
    private void showDistributionStatus(LogisticsOrderDistributionInfo distributionInfo) {
        int deliverType = TakeOutOrderHelper.getDeliverTypeFromName(order.getLogisticsPlatform());
        int deliverTypeIconRes = DimenUtil.getDeliverIcon(deliverType);
        deliverTypeIv.setImageResource(deliverTypeIconRes);
        deliverTypeTv.setText(TakeOutOrderHelper.deliverTypeName(order.getLogisticsPlatform()));

        deliverStatusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        deliverStatusTv.setTextColor(DimenUtil.getColor(R.color.deliver_status_color));

        int deliverStatus = distributionInfo.getCurrentStatus();
        switch (deliverStatus) {
            // Status 101 shows the entry's own message, or a generic failure text, as a toast
            // before taking the -1 styling.
            case 101:
                String content = distributionInfo.getContent();
                if (StringUtil.hasText(content)) {
                    ManagerApp.getInstance().showToast(content);
                } else {
                    ManagerApp.getInstance().showToast(R.string.deliver_fail);
                }
                // 继续显示配送失败
            case -1:
                Drawable drawable = getResources().getDrawable(R.drawable.error_deliver);
                deliverStatusTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                deliverStatusTv.setCompoundDrawablePadding(DimenUtil.dp2px(8));
                deliverStatusTv.setText(getString(R.string.deliver_fail));
                deliverStatusTv.setTextColor(DimenUtil.getColor(R.color.deliver_fail_color));

                break;
            case 5:
                if (!showDeliverInfo(distributionInfo)) {
                    deliverStatusTv.setText(DimenUtil.getString(R.string.deliver_waiting_take));
                }
                break;
            case 10:
                if (!showDeliverInfo(distributionInfo)) {
                    deliverStatusTv.setText(DimenUtil.getString(R.string.delivering));
                }
                break;
            case 1:
                deliverStatusTv.setText(DimenUtil.getString(R.string.deliver_waiting_receive));
                break;
            case 2:
                deliverStatusTv.setText(DimenUtil.getString(R.string.deliver_waiting_retry_receive));
                break;
            case 100: // 完成
                // A finished courier delivery triggers this order's own shipping request unless
                // the state is already 8, 2 or 4. deliveryRequested keeps that request from
                // dispatching the delivery ticket again.
                Integer state = order.getState();
                if (state != 8 && state != 2 && state != 4) {
                    showLoadingDialog(R.string.takeout_order_deliverying);
                    deliveryRequested = true;
                    requestDeliveryOrder(order.getOrderNo());
                }

                String time = distributionInfo.getUpdateTime();
                // For a time laid out as year-month-day hour:minute:second, characters 5 to 15
                // keep month-day hour:minute and drop the year and the seconds.
                time = time.substring(5, 16);
                deliverStatusTv.setText(DimenUtil.getString(R.string.deliver_success, time));

                break;
        }
    }

    private String textOrEmpty(String text) {
        return StringUtil.hasText(text) ? text : "";
    }

    /**
     * True when either the courier's name or phone has text, so a status shows contact details
     * even when only one of them is known.
     */
    private boolean hasDeliverContact(LogisticsOrderDistributionInfo logisticsOrderDistributionInfo) {
        return logisticsOrderDistributionInfo != null && (StringUtil.hasText(logisticsOrderDistributionInfo.getDeliverName()) || StringUtil.hasText(logisticsOrderDistributionInfo.getDeliverTel()));
    }

    /**
     * Same centring math as the runnable in refreshOrderView, used after the shipment section
     * appears and the layout changes.
     */
    private void scrollIndicator() {
        int[] l = new int[2];
        orderDeliveryTv.getLocationOnScreen(l);
        int start = l[0];
        int indicatorWidth = indicatorIv.getMeasuredWidth();
        start = start + orderDeliveryTv.getMeasuredWidth() / 2 - indicatorWidth / 2;
        indicatorIv.layout(start, indicatorIv.getTop(), start + indicatorWidth, indicatorIv.getBottom());
    }

    /**
     * Returns false when there is no courier contact, so the caller falls back to plain status
     * text. Otherwise the text before the first newline gets 16sp in the status colour and the
     * rest gets 12sp in the second colour. For example, a 20-character string with a newline at
     * index 8 styles 0 to 8 and 8 to 20. Without a newline, all of the text gets the first style.
     */
    private boolean showDeliverInfo(LogisticsOrderDistributionInfo distributionInfo) {
        if (hasDeliverContact(distributionInfo)) {
            String status;
            String name = textOrEmpty(distributionInfo.getDeliverName());
            String phone = textOrEmpty(distributionInfo.getDeliverTel());
            status = DimenUtil.getString(R.string.delivering_info, name, phone);
            SpannableString spannableString = new SpannableString(status);
            int splitIndex = status.indexOf('\n');
            if (splitIndex < 0) {
                splitIndex = status.length();
            }
            if (splitIndex > 0) {
                spannableString.setSpan(new ForegroundColorSpan(DimenUtil.getColor(R.color.deliver_status_color)), 0, splitIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, splitIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (splitIndex < status.length()) {
                spannableString.setSpan(new ForegroundColorSpan(DimenUtil.getColor(R.color.deliver_order_no_color)), splitIndex, status.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), splitIndex, status.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            deliverStatusTv.setText(spannableString);
            return true;
        }
        return false;
    }
}
