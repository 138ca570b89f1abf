package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import adapter.ExtendedPrintContext;
import adapter.ItemActionListener;
import app.adapter.MainProductAdapter;
import butterknife.Bind;
import cart.CartController;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeoutNotifyRemindEvent;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonFieldUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.ProductArea;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import com.android.volley.VolleyError;
import db.CheckHistoryDao;
import app.db.CheckProductDao;
import app.db.DbHelper;
import app.db.ProductStockTable;
import app.db.SyncSelfServiceOrderDao;
import app.display.AppLogger;
import me.grantland.widget.AutofitTextView;
import message.MessageCenter;
import mode.ModeState;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;
import navigation.OrderCache;
import app.printer.DeliveryTimeChangePrintJob;
import app.printer.RemarkChangePrintJob;
import app.printer.ReservationPrintJob;
import record.OperationLogger;
import app.selling.SellingData;
import app.weborder.ProductStockLoader;
import app.weborder.TakeOutOrderHelper;
import session.AppGlobals;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.hang.PosSettings;
import settings.StateDumper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private int deliveryRingType;
    private int meituanRingType;
    private int defaultRingType;
    private int sortMode;

    private FlowOutState orderHandler;
    private AppointmentMode appointmentMode;

    private HangAddMode hangAddMode;
    private NormalMode currentMode2;
    private CheckZeroMode checkoutMode;
    private FlowInMode flowInMode;
    private DiscardMode checkStage;
    private CheckProductMode categoryState;
    private HysMode confirmMode;
    private AdjustPriceListener adjustPriceMode;

    public ModeState currentMode;
    private boolean isReceiving;
    private long lastBackTime;
    private String currentKeyword;

    private final OrderCache orderCache = new OrderCache();

    ProductStockTable checkZeroManager;

    private CartController cartController;

    private CheckProductCursorAdapter checkProductAdapter;

    private FlowProductCursorAdapter flowProductAdapter;

    /**
     * Adapter for product category
     */
    private CategoryAdapter categoryAdapter;

    private MainProductAdapter categoryProductAdapter;

    private ExtendedPrintContext cartFilter;

    private ItemActionListener itemActionListener;

    private SoundPool soundPool;

    private int lastStockId;

    private int selectedIndex;

    private int actionCode;

    private boolean needsRefresh;
    private boolean hasPendingSync = false;

    @Bind(R.id.comment_ntf_ll)
    LinearLayout commentNtfLl;
    @Bind(R.id.comment_ntf_msg_tv)
    AutofitTextView commentNtfMsgTv;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;
    @Bind(R.id.discard_subtotal_tv)
    TextView discardSubtotalTv;
    @Bind(R.id.fun1_btn)
    Button fun1Btn;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.message_iv)
    ImageView messageIv;
    @Bind(R.id.message_ll)
    RelativeLayout messageLl;
    @Bind(R.id.message_qty_tv)
    TextView messageQtyTv;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;
    @Bind(R.id.self_order_ntf_msg_tv)
    AutofitTextView selfOrderNtfMsgTv;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;

    /**
     * Every held stream id is stopped before release(), because a released pool can no longer be
     * used. Nulling the pool makes repeated calls skip this block.
     */
    private void stopSyncSound() {
        AppLogger.log("stopCheckSyncSound");
        if (soundPool != null) {
            soundPool.stop(selectedIndex);

            soundPool.stop(defaultRingType);
            soundPool.stop(meituanRingType);
            soundPool.stop(sortMode);
            soundPool.stop(deliveryRingType);

            soundPool.release();
            soundPool = null;
        }

        // actionCode is reset even when the pool was already null.
        actionCode = 0;
    }

    /**
     * Codes 1 and -1 both dump state first. 1 refreshes the sale and finishes the hang with false.
     * -1 uses the default finish. 998 forwards to the title-right handler. Any other code
     * recomputes the customer state.
     */
    private void handleBackKey(int code) {
        if (code == 1 || code == -1) {
            StateDumper.dump();
            if (code == 1) {
                RamStatic.sdkUserState.refreshSale(false, logTag + " checkoutBack");
                cartController.onHangFinished(false);
            } else {
                cartController.finishHangDefault();
            }

            // The left icon is clicked for every sale mode except 1.
            if (RamStatic.sdkUserState.saleMode != 1) {
                leftIv.performClick();
            }
        } else if (code == 998) {
            onTitleRightClick(rightIv);
        } else {
            refreshCustomerState();
        }
    }

    private void showCommentNotice(RefreshEvent event) {
        // The views are not touched once the activity is finishing. The event type is kept as the
        // view tag.
        if (isFinishing()) {
            return;
        }

        commentNtfLl.setVisibility(View.VISIBLE);
        commentNtfMsgTv.setText(event.getContent());
        commentNtfLl.setTag(event.getType());
    }

    /**
     * Outside sale mode 13 this maps onto handleBackKey: confirmed becomes -1 and not confirmed
     * becomes 1.
     */
    private void confirmExit(boolean confirmed) {
        if (RamStatic.sdkUserState.saleMode != 13) {
            handleBackKey(confirmed ? -1 : 1);
            return;
        }

        // In mode 13 the cart is cleared before the dialog opens. Cancelling or dismissing does
        // nothing, so the cart stays cleared either way.
        StateDumper.dump();

        if (confirmed) {
            cartController.finishHangDefault();
        } else {
            RamStatic.sdkUserState.refreshSale(false, logTag + " clearAppointmentCartAndConfirmExit");
            cartController.onHangFinished(false);
        }

        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.clear_cart_exit_appointment_mode_warning);
        warningDialogFragment.setCancelText(getString(R.string.no_quit));
        warningDialogFragment.setConfirmText(getString(R.string.quit));
        warningDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(Intent bundle) {
                // Only the confirm button leaves, through the normal back-press routing.
                handleBackPress();
            }

            @Override
            public void onDismiss() {

            }
        });
        warningDialogFragment.show(this);
    }

    private void showSelfOrderNotice() {
        selfOrderNtfMsgTv.setText(getString(R.string.self_order_new_auto_hang));
        // The text is set even while needsRefresh hides the banner.
        selfOrderNtfLl.setVisibility(needsRefresh ? View.GONE : View.VISIBLE);
    }

    /**
     * The parameter is matched as syncUid in the delete and as categoryUid in the history scan
     * below. -999 means clear every unplanned check row. In checkout mode it is ignored.
     */
    private void clearCheckHistory(long status) {
        boolean clearSyncData = false;

        if (currentMode == checkoutMode) {
            // Checkout mode deletes only rows whose planUid and participantUid are both -1, with
            // no bound arguments. The clear-all block below never runs in this mode.
            String where = "planUid=-1 AND participantUid=-1";
            String[] whereArgs = new String[0];
            CheckProductDao.getInstance().delete(where, whereArgs);
        } else {
            if (status != -999) {
                String where = "syncUid=? AND planUid ISNULL AND participantUid ISNULL";
                String[] whereArgs = new String[]{status + ""};
                CheckProductDao.getInstance().delete(where, whereArgs);

                boolean keepTable = false;
                // The scan stops at the first history with this categoryUid. keepTable is true
                // only if that first match has state 1. With no match, a new history is saved.
                for (SdkProductCheckHistory sdkProductCheckHistory : RamStatic.productCheckHistories) {
                    if (sdkProductCheckHistory.getCategoryUid() != status) {
                        continue;
                    }

                    if (sdkProductCheckHistory.getState() == 1) {
                        keepTable = true;
                    }

                    break;
                }

                if (!keepTable) {
                    SdkProductCheckHistory history = new SdkProductCheckHistory();
                    history.setCategoryUid(status);
                    CheckHistoryDao.getInstance().save(history);

                    RamStatic.productCheckHistories.remove(history);
                }

                // This path returns before the clear-all block, so a single-category clear never
                // drops the checkHistory table.
                return;
            } else {
                clearSyncData = true;
            }

        }

        /*
         * clear all check products
         */
        if (clearSyncData) {
            String where = "planUid ISNULL AND participantUid ISNULL";
            String[] whereArgs = new String[]{};
            CheckProductDao.getInstance().delete(where, whereArgs);

            // The table is dropped before the DAO clear. Both happen only on the -999 path.
            DbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");

            CheckHistoryDao.getInstance().clearAll();
        }
    }

    private void refreshSelfOrderCount() {
        // Only orders with a restaurant table name are counted.
        ArrayList<SyncSelfServiceOrder> orders = SyncSelfServiceOrderDao.getInstance().query("restaurantTableName IS NOT NULL", null);
        selfOrderNtfMsgTv.setText(getString(R.string.self_order_count_un_handler, orders.size()));
        selfOrderNtfLl.setVisibility(needsRefresh ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示外卖通知
     *
     * @param event 外卖事件对象
     */
    private void showTakeoutNotice(TakeoutNotifyRemindEvent event) {
        // The operation log entry is written before the switch, so unknown event types are still
        // logged.
        ProductOrderAndItems productOrderAndItems = event.getProductOrderAndItems();
        String message = event.getInfo();
        String sourceDescription = TakeOutOrderHelper.getSourceDisplayName(
                productOrderAndItems.getOrderSource(),
                productOrderAndItems.getPlatType(),
                productOrderAndItems.getBusinessType()
        );

        OperationLogger.getInstance().log("外卖平台提醒通知 >>> " + message);

        // 根据事件类型处理不同的提醒
        switch (event.getType()) {
            // Event types are compared as strings. Each handled type shows the takeout banner and
            // hides the general banner.
            case "173":
                // 预约单备餐提醒
                String expectedArrivalTime = JsonFieldUtil.getField(message, "deliverTime");
                String reservationText = "您有1条" + sourceDescription + "备餐提醒!\n" +
                        "派单号【" + productOrderAndItems.getDaySeq() + "】预计送达时间:" + expectedArrivalTime;
                takeoutNtfMsgTv.setText(reservationText);
                takeoutNtfLl.setVisibility(View.VISIBLE);
                ntfLl.setVisibility(View.GONE);

                // 是否需要打印备餐提醒（打印）
                if (PosSettings.isPrintElemePreOrderMealReminder()) {
                    ReservationPrintJob reservationPrintJob = new ReservationPrintJob(
                            productOrderAndItems,
                            message
                    );
                    AppGlobals.eventBus.post(reservationPrintJob);
                }
                break;

            case "174":
                // 修改送达时间提醒
                String updatedDeliveryTime = JsonFieldUtil.getField(message, "estimateDeliveryTime");
                String deliveryTimeText = "您有1条" + sourceDescription + "变更送达时间提醒!\n" +
                        "派单号【" + productOrderAndItems.getDaySeq() + "】修改预计送达时间:" + updatedDeliveryTime;
                takeoutNtfMsgTv.setText(deliveryTimeText);
                takeoutNtfLl.setVisibility(View.VISIBLE);
                ntfLl.setVisibility(View.GONE);

                // 打印送达时间变更提醒
                DeliveryTimeChangePrintJob timeChangePrintJob = new DeliveryTimeChangePrintJob(
                        productOrderAndItems,
                        message
                );
                AppGlobals.eventBus.post(timeChangePrintJob);
                break;

            case "175":
                // 修改备注提醒
                String newRemark = JsonFieldUtil.getField(message, "newMemo");
                String remarkText = "您有1条" + sourceDescription + "修改备注提醒!\n" +
                        "派单号【" + productOrderAndItems.getDaySeq() + "】修改备注:" + newRemark;
                takeoutNtfMsgTv.setText(remarkText);
                takeoutNtfLl.setVisibility(View.VISIBLE);
                ntfLl.setVisibility(View.GONE);

                // 打印备注变更提醒
                RemarkChangePrintJob remarkChangePrintJob = new RemarkChangePrintJob(
                        productOrderAndItems,
                        message
                );
                AppGlobals.eventBus.post(remarkChangePrintJob);
                break;

            default:
                break;
        }
    }

    private void runSyncFlusher() {
        AppLogger.log("syncFlusher");
        // runOnUiThread lets this be called from a background thread while the view updates still
        // run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWarning(R.string.main_update_warning);
                refreshCategories();
            }
        });
    }

    private void showLoginExpired() {
        showError("连接主机失败：登录过期，需要重启软件");
    }

    /**
     * Nothing happens while a blocking dialog is open or the current mode refuses to switch. Modes
     * are compared by identity against the held instances.
     */
    private void handleBackPress() {
        if (hasBlockingDialog()) {
            return;
        }

        if (!currentMode.canSwitch()) {
            return;
        }

        if (currentMode == currentMode2) {
            ActivityLauncher.startMenu(this);
        } else if (currentMode == categoryState) {
            Intent intent = new Intent(this, ChooseProductCategoryActivity.class);
            ActivityLauncher.startForResult21(this, intent);
        } else if (currentMode == checkoutMode || currentMode == checkStage || currentMode == adjustPriceMode) {
        } else if (currentMode == confirmMode) {
            ActivityLauncher.startMenu(this);
        } else if (currentMode == orderHandler || currentMode == flowInMode) {
        } else {
            // 正常销售态 -> 切换到normal
            currentMode = currentMode2;
            currentMode.enter();
        }
    }

    private void refreshCheckProducts(List<SdkProductCK> checkProductCKs) {
        // The list is cleared first so that it mirrors exactly the given check products.
        RamStatic.sdkUserState.changedProducts.clear();

        for (SdkProductCK checkProductCK : checkProductCKs) {
            Product product = new Product(checkProductCK.getSdkProduct(), checkProductCK.getUpdateStock());
            product.setProductUnitName(checkProductCK.getUpdateUnitName());
            product.setProductUnitUid(checkProductCK.getProductUnitUid());
            RamStatic.sdkUserState.changedProducts.add(product);
        }

        checkProductAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    private void onProductAreaLoaded(ApiRespondData respondData) {
        dismissLoading();

        // A failed response or a null result is treated the same as an empty array and shows the
        // warning. A non-null result is cast directly to ProductArea[].
        ProductArea[] discardProductAreas = new ProductArea[0];
        if (respondData.isSuccess() && respondData.getResult() != null) {
            discardProductAreas = (ProductArea[]) respondData.getResult();
        }

        if (discardProductAreas.length == 0) {
            showWarning(R.string.discard_product_area_empty);
        } else {
            // isReceiving is set only when there are areas to choose from.
            isReceiving = true;
            ActivityLauncher.openDiscardProductAreaSelect(this, discardProductAreas);
        }
    }

    /**
     * This runs only on a fresh start, not after a restore, and only when stock update on main
     * enter is enabled.
     */
    private void initOnStart(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }

        if (!PosSettings.isUpdateStockOnMainEnter()) {
            return;
        }

        // lastStockId is zeroed before the stock load and table recreation. sendStockUpdate()
        // comes last.
        resetPanels();
        lastStockId = 0;
        ProductStockLoader.load();
        checkZeroManager.recreateTable();
        sendStockUpdate();
    }

    private void openProducts(List<Product> products) {
        // Only a single product with an empty attribute5 opens directly. Several products, or one
        // with attribute5 set, are each added as entries. An empty list does nothing.
        if (products.size() == 1 && TextUtils.isEmpty(products.get(0).getSdkProduct().getAttribute5())) {
            openProductCheck(products.get(0));
        } else {
            for (Product product : products) {
                addProductEntry(product);
            }
        }
    }

    private void onProductAreaError(VolleyError volleyError) {
        dismissLoading();
        showWarning(R.string.discard_product_area_load_failed);
    }

    private void refreshCustomerState() {
        SellingData sellingData = RamStatic.sdkUserState.state;
        sellingData.needsCategoryRefresh = true;
        if (sellingData.customer != null) {
            rightIv.setSelected(true);
            checkExProductWarning();

            SdkCustomerCategory customerCategory = RamStatic.sdkUserState.state.customer.getSdkCustomerCategory();
            // A customer category with a nonzero uid overrides the customer's own discount. With
            // uid 0 or no category, the customer's discount is used. With no customer, the default
            // discount applies.
            if (customerCategory != null && customerCategory.getUid() != 0) {
                RamStatic.sdkUserState.state.discount = customerCategory.getDiscount();
            } else {
                RamStatic.sdkUserState.state.discount = RamStatic.sdkUserState.state.customer.getDiscount();
            }
        } else {
            rightIv.setSelected(false);
            RamStatic.sdkUserState.state.discount = MoneyUtil.DEFAULT_DISCOUNT;
        }

        // pauseSale() runs whether or not a customer is set.
        RamStatic.sdkUserState.pauseSale();
    }

    private void onProductAddClick(View view) {
        ActivityLauncher.startProductAdd(this, null);
        hasPendingSync = true;
    }

    private void updateCustomerSelected() {
        if (RamStatic.sdkUserState.state.customer != null) {
            rightIv.setSelected(true);
        } else {
            rightIv.setSelected(false);
        }
    }

    final void switchToAppointment(boolean isEnter) {
        // The || short-circuits. Entering from normal mode skips canSwitch() entirely. From any
        // other mode, canSwitch() must allow the switch.
        if ((isEnter && currentMode == currentMode2) || currentMode.canSwitch()) {
            currentMode = appointmentMode;
            currentMode.enter();

            // The cart counts as empty only when the payable amount is <= 0 and there are no
            // payments and no products. The hang is finished with true only when no customer is
            // set.
            if (RamStatic.sdkUserState.state.payableAmount.compareTo(BigDecimal.ZERO) <= 0
                    && !ListUtils.isNotEmpty(RamStatic.sdkUserState.state.payments)
                    && !ListUtils.isNotEmpty(RamStatic.sdkUserState.state.products)) {
                cartController.onHangFinished(RamStatic.sdkUserState.state.customer == null);
            }
        }
    }

    private void showLowIncomeNotice(ProductOrderAndItems productOrderAndItems) {
        if (PosSettings.isWebOrderPrompt()) {
            String message;
            if (productOrderAndItems.isMeituanWaimai()) {
                // 美团外卖
                message = DimenUtil.getString(R.string.low_income_order_coming);
            } else {
                // 饿了么外卖
                message = DimenUtil.getString(R.string.ele_low_income_order_coming);
            }

            takeoutNtfMsgTv.setText(message);
            takeoutNtfLl.setVisibility(needsRefresh ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
        } else {
            takeoutNtfLl.setVisibility(View.GONE);
        }

        // The message update event is posted whether or not the prompt is shown.
        BusProvider.getInstance().post(new MessageUpdateEvent());
    }

    /**
     * The function button is enabled only for itemCount > 0. Both views are made visible first, so
     * mode 12 can then hide the amount.
     */
    private void updateDiscardSummary(int itemCount, BigDecimal quantity, BigDecimal totalAmount) {
        if (itemCount > 0) {
            fun1Btn.setEnabled(true);
        } else {
            fun1Btn.setEnabled(false);
        }

        discardSubtotalTv.setVisibility(View.VISIBLE);
        discardAmountTv.setVisibility(View.VISIBLE);

        String amountText = "";
        int saleMode = RamStatic.sdkUserState.saleMode;
        if (saleMode == 7) {
            // The amount is shown only with the permission, otherwise it is masked. In mode 9
            // without the permission, a different label is used and the amount is not masked.
            // Modes not listed leave the text empty.
            if (RamStatic.hasAuth2(1376879633495704861L)) {
                amountText = getString(R.string.discard_amount) + CurrencyConfig.symbol + MoneyUtil.format(totalAmount);
            } else {
                amountText = getString(R.string.discard_amount) + "***";
            }
        } else if (saleMode == 12) {
            // INVISIBLE keeps the view's space in the layout. In mode 12 the subtotal shows only
            // the count, without a quantity.
            discardAmountTv.setVisibility(View.INVISIBLE);
        } else if (saleMode == 4) {
            if (RamStatic.hasAuth2(1487215197754462327L)) {
                amountText = getString(R.string.flow_out_amount) + CurrencyConfig.symbol + MoneyUtil.format(totalAmount);
            } else {
                amountText = getString(R.string.flow_out_amount) + "**";
            }
        } else if (saleMode == 9) {
            if (RamStatic.hasAuth2(1376879633495704861L)) {
                amountText = getString(R.string.flow_in_amount) + CurrencyConfig.symbol + MoneyUtil.format(totalAmount);
            } else {
                amountText = getString(R.string.flow_sell_amount) + CurrencyConfig.symbol + MoneyUtil.format(totalAmount);
            }
        }

        // Example: outside mode 12, 3 items of total quantity 4.5 give outbound_cnt filled with
        // "3" and the formatted 4.5.
        if (RamStatic.sdkUserState.saleMode == 12) {
            discardSubtotalTv.setText(getString(R.string.adjust_kuan, "" + itemCount));
        } else {
            discardSubtotalTv.setText(getString(R.string.outbound_cnt, "" + itemCount, MoneyUtil.format(quantity)));
        }
        discardAmountTv.setText(amountText);
    }

    private void switchToDiscard() {
        isReceiving = false;
        // The result of canSwitch() is not checked, so the switch to checkStage always happens.
        currentMode.canSwitch();
        currentMode = checkStage;
        currentMode.enter();
    }

    /**
     * The unread count is read only after load, refresh and sync. The shake animation plays only
     * when there are unread messages.
     */
    private void refreshMessageBadge() {
        MessageCenter.load();
        MessageCenter.refresh();
        MessageCenter.sync();
        int unreadCount = MessageCenter.getUnreadCount();

        if (unreadCount > 0) {
            messageQtyTv.setVisibility(View.VISIBLE);
            messageQtyTv.setText("" + unreadCount);
            messageIv.startAnimation(AnimationUtils.loadAnimation(ManagerApp.getContext(), R.anim.shake));
        } else {
            messageQtyTv.setVisibility(View.GONE);
        }
    }

    private void showMessageBadge() {
        // The badge appears only in sale mode 1 and when not disabled. Its refresh is posted 300
        // ms later on the icon's queue.
        if (RamStatic.sdkUserState.saleMode == 1 && !AppSettings.messageBadgeDisabled) {
            messageLl.setVisibility(View.VISIBLE);

            messageIv.postDelayed(() -> refreshMessageBadge(), 300L);
        } else {
            messageLl.setVisibility(View.GONE);
        }
    }

    private void resetReceivingState() {
        // reset back time
        lastBackTime = 0;
        currentKeyword = null;

        // Without takeout enabled or the feature switch, the product-area query is skipped and
        // discard mode is entered directly.
        if (AppSettings.takeOutEnabled && FeatureSwitch.isEnabled()) {
            queryProductArea();
        } else {
            switchToDiscard();
        }
    }

}
