/*
 * Drives the hang (park-order) flow of a selling screen. From AppSettings.hangMode and the sale
 * mode in RamStatic.sdkUserState, it hangs a cart locally, sends it to a host, appends it to an
 * existing receipt, files it as a pending order, or moves on to table selection, appointment or
 * checkout. Screen results come in through handleActivityResult, which stores remark, guider and
 * mark number and passes each hang action through runIfCanHang, the third-party coupon gate. Host
 * outcomes arrive as Otto events, and onHangEvent turns them into LoadingEvents that
 * onLoadingEvent picks up by tag. All cart data is shared through the RamStatic singletons.
 */
package hanging;

import android.content.Intent;

import app.display.Constants;

import app.db.SqlQueryHelper;

import app.promotion.coupon.HangOrderService;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.hang.MarkNoSameDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hostclient.objects.AddPendingOrderParams;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkGuider;

import com.squareup.otto.Subscribe;

import app.config.BackgroundExecutor;

import selling.SellingManager;

import app.http.ApiErrorCallback;

import java.math.BigDecimal;
import java.util.Iterator;

import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;

import app.hang.CouponChecker;
import app.hang.HangReceiptManager;
import app.hang.HangReceiptSync;
import app.hang.NetworkUtil;

import app.display.AppLogger;

import app.common.AppSettings;
import app.common.RamStatic;

import checkout.coupon.TuangouCouponHelperKt;

import app.weborder.ProductStockLoader;

import sync.SyncQueue;
import cn.valririo.www.mo.HangJob;

public abstract class HangOrderHelper {
    private final BaseActivity activity;

    /**
     * Copied from the activity once. It prefixes the "clientHang" and "clientHangAdd" tags, so
     * helpers with different prefixes do not answer each other's loading events.
     */
    private final String tagPrefix;
    /**
     * Mark number kept for the mark-number and hang-append screens. The repeat dialog's negative
     * button restores it to the value the user had before.
     */
    protected String markNo;

    /**
     * Read only by handleActivityResult for request 16 when the result is neither OK nor 1. It
     * decides whether the cart is still refreshed.
     */
    protected boolean needsRefresh = false;
    /**
     * Created lazily by addToPendingOrder and then reused for every later pending-order
     * submission.
     */
    private HangOrderService pendingOrderSender;
    /**
     * Set while a tuangou coupon refresh is running. It makes runIfCanHang drop further hang
     * requests until the refresh's success or failure callback clears it.
     */
    private boolean hangPending;
    /**
     * Holds only the last dialog built by showHangAddLoading or showHangingLoading. Each call
     * replaces the reference.
     */
    private LoadingDialog loadingDialog;

    public HangOrderHelper(BaseActivity activity) {
        this.activity = activity;
        tagPrefix = activity.tagPrefix;
    }

    /**
     * Wraps the stock check so the loading indicator is hidden on both the error path and the
     * success path before the caller's callback runs. The products checked are the current cart
     * products.
     */
    private void checkStockThen(ApiErrorCallback listener) {
        AppLogger.getInstance().record(this.tagPrefix + "placeOrderCheckStock");
        this.activity.showLoading(R.string.checking_stock);
        ProductStockLoader.checkStock(this.activity, RamStatic.sdkUserState.state.products, new ApiErrorCallback() {
            @Override
            public void error(String msg) {
                HangOrderHelper.this.activity.hideLoading();
                listener.error(msg);
            }

            @Override
            public void success() {
                HangOrderHelper.this.activity.hideLoading();
                listener.success();
            }
        });
    }

    /**
     * Three outcomes. A cart holding duplicate third-party coupons gets a toast and nothing runs.
     * A cart with no third-party coupons runs the action at once. Otherwise the coupons are
     * refreshed first and the action runs only on the success callback.
     */
    private void runIfCanHang(Runnable runnable) {
        if (CouponChecker.hasDuplicateThirdPartyCoupon(RamStatic.sdkUserState.state)) {
            this.activity.showToast(R.string.duplicate_third_party_coupon_hang_order);
        } else if (ListUtils.isEmpty(RamStatic.sdkUserState.state.thirdPartyCoupons)) {
            runnable.run();
        } else if (!this.hangPending) {
            this.hangPending = true;
            TuangouCouponHelperKt.refreshTuangouCouponsBeforeHangV2(this.activity, () -> this.resetAndRun(runnable), () -> clearPendingFlag());
        }
    }
    /**
     * The stock check runs only when both the global stockBelowZeroCheck setting is on and the
     * user option's stockBelowZero equals 1. A null user option skips the check and opens checkout
     * directly.
     */
    private void openCashierAfterStockCheck() {
        if (AppSettings.stockBelowZeroCheck) {
            SyncUserOption userOption = RamStatic.userOption;
            if (userOption != null && userOption.getStockBelowZero() == 1) {
                checkStockThen(new ApiErrorCallback() {
                    @Override
                    public void error(String msg) {
                        // A failed stock check ends here: the message is shown in a one-button
                        // warning and checkout is not opened.
                        WarningDialogFragment fragment = WarningDialogFragment.fromMessage(msg);
                        fragment.setSingleButton(true);
                        fragment.showDialog(HangOrderHelper.this.activity);
                    }

                    @Override
                    public void success() {
                        ActivityLauncher.startCheckout(HangOrderHelper.this.activity);
                    }
                });
                // Returning keeps the unconditional checkout below from starting before the
                // asynchronous stock check has answered.
                return;
            }
        }

        ActivityLauncher.startCheckout(this.activity);
    }
    /**
     * Runs on the background executor from addToPendingOrder. A self-service order takes priority
     * over the table status. With neither, the order is filed as Normal with source id 0 and no
     * source number. Among the flag arguments, only the second differs: true for self-service,
     * false otherwise.
     */
    private void submitPendingOrder(long sdkStaffUid, long ticket, long branchTicket, TableStatus tableStatus) {
        if (RamStatic.sdkUserState.state.selfServiceOrder != null) {
            pendingOrderSender.addPendingOrder(this.tagPrefix, RamStatic.sdkUserState.state,
                    new AddPendingOrderParams(sdkStaffUid, ticket, PendingOrderSourceType.SelfServiceOrder,
                            RamStatic.sdkUserState.state.selfServiceOrder.getId(), RamStatic.sdkUserState.state.selfServiceOrder.getOrderNo(),
                            false, true, false, true, branchTicket, true, true));
        } else if (tableStatus != null) {
            pendingOrderSender.addPendingOrder(this.tagPrefix, RamStatic.sdkUserState.state,
                    new AddPendingOrderParams(sdkStaffUid, ticket, tableStatus.getSourceType(), tableStatus.getSourceUid(), tableStatus.getSourceNumber(),
                            false, false, false, true, branchTicket, true, true));
        } else {
            pendingOrderSender.addPendingOrder(this.tagPrefix, RamStatic.sdkUserState.state,
                    new AddPendingOrderParams(sdkStaffUid, ticket, PendingOrderSourceType.Normal,
                            0, null, false, false, false, true, branchTicket, true, true));
        }
    }
    // region hang
    private void saveHangWithPrint(boolean printInvoice) {
        // Mode 1 talks to the host, so a lost network connection stops the action before any state
        // changes. The printInvoice flag is used only by the local branch.
        if (AppSettings.hangMode == 1) {
            if (!NetworkUtil.isConnected()) {
                NetWarningDialogFragment.newInstance().showDialog(this.activity);
                return;
            }
            // An unpaid flag may be stale, so payment info is synced first and the flag is checked
            // again. A receipt found paid after the sync is refused with a toast.
            if (RamStatic.sdkUserState.hangReceipt.getPayFlag() == 0) {
                HangReceiptManager.syncPaymentInfo(RamStatic.sdkUserState.hangReceipt);
            }

            if (RamStatic.sdkUserState.hangReceipt.getPayFlag() != 0) {
                this.activity.showToastMessage(DimenUtil.getString(R.string.paied_can_not_handle));
                return;
            }

            // The host reply comes back later. The dialog opened next is tagged clientHangAdd,
            // which onHangEvent type 2 and onLoadingEvent use to close the loop.
            HangReceiptManager.addHostHangOrder(RamStatic.sdkUserState.hangReceipt, RamStatic.sdkUserState.state);
            showHangAddLoading();
        } else {
            // In local modes an empty cart cannot be added. Otherwise the cart is appended to the
            // current hang receipt, synced, and the cart view is refreshed immediately.
            if (RamStatic.sdkUserState.state.products.size() == 0) {
                this.activity.showToast(R.string.no_hang_add_product);
            } else {
                HangReceiptManager.appendHangReceipt(RamStatic.sdkUserState.hangReceipt,
                        RamStatic.sdkUserState.state, printInvoice);
                this.activity.showToast(R.string.host_add_to_success);
                HangReceiptSync.sync(RamStatic.sdkUserState.hangReceipt);
                refreshCart();
            }
        }
    }

    /**
     * Same as saveHangWithPrint except that host mode hangs the selling data under the chosen mark
     * number and skips the paid-flag check.
     */
    private void addHangWithMarkNo(String markNo, boolean printInvoice) {
        if (AppSettings.hangMode == 1) {
            if (!NetworkUtil.isConnected()) {
                NetWarningDialogFragment.newInstance().showDialog(this.activity);
                return;
            }
            HangReceiptManager.hangSellingData(
                    RamStatic.sdkUserState.state,
                    markNo);

            showHangAddLoading();
        } else {
            if (RamStatic.sdkUserState.state.products.size() == 0) {
                this.activity.showToast(R.string.no_hang_add_product);
            } else {
                HangReceiptManager.appendHangReceipt(
                        RamStatic.sdkUserState.hangReceipt,
                        RamStatic.sdkUserState.state, printInvoice);
                this.activity.showToast(R.string.host_add_to_success);
                HangReceiptSync.sync(RamStatic.sdkUserState.hangReceipt);

                refreshCart();
            }
        }
    }

    /**
     * Local hang under the given mark number with a people count of 0. It finishes synchronously,
     * so the toast and refresh follow at once.
     */
    private void hangSelf(String markNo) {
        HangReceiptManager.hangWithPeopleCount(markNo, RamStatic.sdkUserState.state, 0);
        this.activity.showToast(R.string.hang_myself_success);
        refreshCart();
    }

    /**
     * Unlike hangSelf, no toast or refresh happens here. The clientHang loading dialog waits, and
     * onLoadingEvent refreshes the cart when the matching event carries callBackCode 1.
     */
    private void hangSelfAfterClear(String markNo) {
        showHangingLoading();
        HangReceiptManager.hangWithPeopleCount(markNo, RamStatic.sdkUserState.state, 0);
    }
    /**
     * The flag is cleared before the action runs, so the action itself may call runIfCanHang again
     * without being dropped.
     */
    private void resetAndRun(Runnable runnable) {
        this.hangPending = false;
        runnable.run();
    }
    //endregion
    public boolean checkPassProductCustomer() {
        // Returns true only when a pass product is present and no customer is set; that is also
        // the case in which the dialog is shown. A cart without pass products, or with a customer,
        // returns false.
        boolean result = RamStatic.sdkUserState.hasPassProduct();
        if (result) {
            if (RamStatic.sdkUserState.state.customer == null) {
                WarningDialogFragment fragment = WarningDialogFragment.fromTitleAndMessage(
                        R.string.passproduct_customer_set_title,
                        R.string.passproduct_customer_set_desc);
                fragment.setPositiveText(this.activity.getString(R.string.set_now));
                fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onCancelled() {
                        // Cancelling or declining clears the sale only when clearOnCancel is set;
                        // otherwise the cart stays as it is.
                        if (RamStatic.sdkUserState.clearOnCancel) {
                            HangOrderHelper.this.finishHangDefault();
                        }

                    }

                    @Override
                    public void onNegativeClicked() {
                        if (RamStatic.sdkUserState.clearOnCancel) {
                            HangOrderHelper.this.finishHangDefault();
                        }

                    }

                    @Override
                    public void onPositiveClicked(Intent data) {
                        // The positive button goes through the activity's title-right action,
                        // passing no view.
                        HangOrderHelper.this.activity.onTitleRightClick(null);
                    }
                });
                fragment.showDialog(this.activity);
            } else
                result = false;
        }

        return result;
    }

    public void showHangAddLoading() {
        // The tag is added to the activity's request tags so that onLoadingEvent will act on
        // events carrying it. Without that, events for this tag are ignored.
        String tag = this.tagPrefix + "clientHangAdd";
        this.loadingDialog = LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.client_hang_adding));
        this.loadingDialog.showDialog(this.activity);
        this.activity.addRequestTag(tag);
    }

    public void showHangingLoading() {
        // Same pattern as showHangAddLoading with the clientHang tag, which onHangEvent type 0 and
        // the clientHang branch of onLoadingEvent use.
        String tag = this.tagPrefix + "clientHang";
        this.loadingDialog = LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.client_hanging));
        this.loadingDialog.showDialog(this.activity);
        this.activity.addRequestTag(tag);
    }

    public void showPassProductUseDialog() {
        AppLogger.logWithTag("dev", "========showPassProductUseDialog==========");
        if (this.activity.isActive) {
            // Any non-zero flag means the question was already answered (1 accepted, -1 declined),
            // so the dialog appears at most once until the flag returns to 0.
            if (RamStatic.sdkUserState.state.passProductFlag != 0) {
                return;
            }

            // The dialog is needed only if at least one cart product carries a pass product cost.
            // Sale mode 13 never shows it.
            boolean needCheck = false;
            for (Product product : RamStatic.sdkUserState.state.products) {
                if (product.getSdkCustomerPassProductCost() != null) {
                    needCheck = true;
                    break;
                }
            }

            if (!needCheck || RamStatic.sdkUserState.saleMode == 13) {
                return;
            }

            BaseDialogFragment fragment = WarningDialogFragment.fromMessageRes(R.string.confirm_use_pass_product);
            fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onCancelled() {
                    // Declining or cancelling marks the pass product as unused, zeroes its amount
                    // and pauses the sale. Accepting sets the flag to 1 and leaves the amount
                    // alone.
                    RamStatic.sdkUserState.state.passProductFlag = -1;
                    RamStatic.sdkUserState.state.passProductAmount = BigDecimal.ZERO;
                    RamStatic.sdkUserState.pauseSale();
                }

                @Override
                public void onNegativeClicked() {
                    RamStatic.sdkUserState.state.passProductFlag = -1;
                    RamStatic.sdkUserState.state.passProductAmount = BigDecimal.ZERO;
                    RamStatic.sdkUserState.pauseSale();
                }

                @Override
                public void onPositiveClicked(Intent data) {
                    RamStatic.sdkUserState.state.passProductFlag = 1;
                }
            });
            fragment.showDialog(this.activity);
        }

    }
    /**
     * markNo is the repeated number the user just entered; currentMarkNo is the value to fall back
     * to. Modes 0 and 1 offer to merge into the existing receipt, mode 3 only warns, and any other
     * mode shows nothing.
     */
    protected void showMarkNoRepeatDialog(String markNo, String currentMarkNo) {
        if (AppSettings.hangMode == 0 || AppSettings.hangMode == 1) {
            BaseDialogFragment fragment = MarkNoSameDialogFragment.newInstance(this.activity.getString(R.string.markno_repeat, markNo));
            fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onNegativeClicked() {
                    // Declining restores the previous mark number and reopens mark-number input,
                    // so the user can choose another number.
                    HangOrderHelper.this.markNo = currentMarkNo;
                    ActivityLauncher.startMarkNoInput(HangOrderHelper.this.activity, currentMarkNo);
                }

                @Override
                public void onPositiveClicked(Intent data) {
                    HangOrderHelper.this.runIfCanHang(() -> applyMarkNo(markNo));
                }

                // The parameter hides the markNo field. It receives the repeated number named in
                // the dialog, so the remark becomes that number.
                private void applyMarkNo(String markNo) {
                    RamStatic.sdkUserState.state.remark = markNo;
                    // Mode 0 appends the cart, with printing on, to the receipt that
                    // handleActivityResult selected when it found the duplicate. If none is set, a
                    // failure toast is shown. Mode 1 instead sends a single hang job to the host.
                    if (AppSettings.hangMode == 0) {
                        if (RamStatic.sdkUserState.hangReceipt != null) {
                            HangReceiptManager.appendHangReceipt(
                                    RamStatic.sdkUserState.hangReceipt,
                                    RamStatic.sdkUserState.state, true);
                            HangReceiptSync.sync(RamStatic.sdkUserState.hangReceipt);
                            refreshCart();
                        } else {
                            HangOrderHelper.this.activity.showToast(R.string.add_hang_receipt_fail);
                        }
                    } else {
                        HangReceiptManager.sendHostHangOrder(HangJob.HANGACTION_SINGLE);
                    }
                }
            });
            fragment.showDialog(this.activity);
        } else if (AppSettings.hangMode == 3) {
            WarningDialogFragment fragment = WarningDialogFragment.fromMessageRes(R.string.markno_repeat_warning);
            fragment.setSingleButton(true);
            fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onNegativeClicked() {
                }

                @Override
                public void onPositiveClicked(Intent data) {
                    // In mode 3 the one button goes back through proceedAfterHang, restarting the
                    // hang routing from the trace-code check.
                    proceedAfterHang();
                }
            });
            fragment.showDialog(this.activity);
        }
    }
    public abstract void onHangFinished(boolean cleared);
    /**
     * Clears the remark along with the rest of the sale.
     */
    public void finishHangDefault() {
        // The argument is the clearRemark flag passed on to clearSelling.
        finishHang(true);
    }

    public void checkCartAndProceed() {
        // An empty cart gets a toast and stops; a non-empty cart goes to proceedAfterHang.
        if (!ListUtils.isNotEmpty(RamStatic.sdkUserState.state.products)) {
            this.activity.showToast(R.string.car_empty);
        } else {
            proceedAfterHang();
        }
    }

    public boolean addToPendingOrder(long sdkStaffUid, long ticket, long branchTicket) {
        // Reads the first restaurant table, so the table list must hold at least one entry. Only
        // its status is used, for the paid check and later for the pending-order source.
        TableStatus tableStatus = RamStatic.sdkUserState.state.restaurantTables.get(0).getTableStatus();
        // A table linked to a pending order whose uid already has local rows cannot be appended
        // to. The user sees a one-button warning and the method returns false without showing
        // loading.
        if (tableStatus != null && tableStatus.getPendingOrderUid() > 0L) {
            String where = "pendingOrderUid=?";
            if (SqlQueryHelper.getInstance().query(where, new String[]{"" + tableStatus.getPendingOrderUid()}).size() > 0) {
                String title = "该桌号单据已支付，不允许追加，请先进行清台";
                WarningDialogFragment fragmentExists = WarningDialogFragment.fromMessage(title);
                fragmentExists.setSingleButton(true);
                fragmentExists.showDialog(this.activity);
                return false;
            }
        }
        this.activity.showLoadingDialog(R.string.client_hanging);
        if (this.pendingOrderSender == null) {
            this.pendingOrderSender = new HangOrderService();
        }

        // Each cart line without a hang item uid gets a new one before submission. Lines that
        // already have a uid keep it, so re-submitting the same cart does not renumber them.
        for (Product product : RamStatic.sdkUserState.state.products) {
            if (product.getHangItemUid() == 0L)
                product.setHangItemUid(MoneyUtil.newUid());
        }

        // Submission runs off the UI thread. Returning true only means it was started; the loading
        // dialog stays up until some later step hides it.
        BackgroundExecutor.getInstance().execute(() -> submitPendingOrder(sdkStaffUid, ticket, branchTicket, tableStatus));
        return true;
    }

    public void finishHang(Boolean clearRemark) {
        // The sale is cleared before the subclass is told, so onHangFinished sees an empty cart.
        // The sync queue is emptied last.
        RamStatic.sdkUserState.clearSelling(true, true, this.tagPrefix, clearRemark, true);
        onHangFinished(true);
        SyncQueue.getItems().clear();
    }

    @Subscribe
    public void onHangEvent(HangEvent event) {
        // Events for an inactive activity are dropped. Otherwise the work moves onto the UI thread
        // before any dialog is touched.
        if (this.activity.isActive) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HangOrderHelper.this.activity.hideLoading();
                    int type = event.getType();
                    // Only result 112233 counts as success and posts status 1 with a done message.
                    // Any other result posts status 2 with the event's message. In both cases the
                    // tag is re-registered so onLoadingEvent will accept the follow-up. Types
                    // other than 0 and 2 post nothing.
                    if (event.getResult() == 112233) {
                        if (type == 0) {
                            String tag = HangOrderHelper.this.tagPrefix + "clientHang";
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(1);
                            loadingEvent.setMsg(DimenUtil.getString(R.string.client_hanged));
                            BusProvider.getInstance().post(loadingEvent);
                            HangOrderHelper.this.activity.addRequestTag(tag);
                        } else if (type == 2) {
                            String tag = HangOrderHelper.this.tagPrefix + "clientHangAdd";
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(1);
                            loadingEvent.setMsg(DimenUtil.getString(R.string.client_add_to_success));
                            BusProvider.getInstance().post(loadingEvent);
                            HangOrderHelper.this.activity.addRequestTag(tag);
                        }

                    } else {
                        if (type == 0) {
                            String errorMsg = event.getMsg();
                            // Logs the message and whether it equals Constants.repeatMarker. The
                            // branch below compares against the literal "repeat".
                            AppLogger.log("XXXXX errorMsg = " + errorMsg + ", ? = " + errorMsg.equals(Constants.repeatMarker));
                            String tag = HangOrderHelper.this.tagPrefix + "clientHang";
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(2);
                            // A repeat result shows a message naming the customerNo that
                            // handleActivityResult stored for request 49, and marks the loading
                            // event as type 1. Other failures pass the message through unchanged.
                            if (errorMsg.equals("repeat")) {
                                loadingEvent.setMsg(HangOrderHelper.this.activity.getString(R.string.markno_repeat_loading, RamStatic.sdkUserState.customerNo));
                                loadingEvent.setType(1);
                            } else {
                                loadingEvent.setMsg(errorMsg);
                            }
                            BusProvider.getInstance().post(loadingEvent);
                            HangOrderHelper.this.activity.addRequestTag(tag);
                        } else if (type == 2) {
                            String errorMsg = event.getMsg();
                            String tag = HangOrderHelper.this.tagPrefix + "clientHangAdd";
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(2);
                            loadingEvent.setMsg(errorMsg);
                            BusProvider.getInstance().post(loadingEvent);
                            HangOrderHelper.this.activity.addRequestTag(tag);
                        }

                    }
                }
            });
        }
    }
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        AppLogger.log(event);
        String tag = event.getTag();
        // Only tags this activity registered are handled, so events from other screens sharing the
        // bus are ignored.
        if (this.activity.requestTags.contains(tag)) {
            int callBackCode = event.getCallBackCode();
            if (tag.equals(this.tagPrefix + "clientHang")) {
                AppLogger.log("TAG_HANG");
                // For the hang tag, callBackCode 1 refreshes the cart. Otherwise actionCode 2
                // switches to the add-loading dialog and resends the cart to the host as a single
                // hang job.
                if (callBackCode == 1) {
                    refreshCart();
                } else if (event.getActionCode() == 2) {
                    showHangAddLoading();
                    HangReceiptManager.sendHostHangOrder(HangJob.HANGACTION_SINGLE);
                }
            }

            if (tag.equals(this.tagPrefix + "clientHangAdd")) {
                AppLogger.log("TAG_HANG_ADD");
                // The add tag handles only callBackCode 1 by refreshing; all other codes are
                // ignored.
                if (event.getCallBackCode() == 1) {
                    refreshCart();
                }
            }

        }
    }

    public abstract void refreshCart();
    public void proceedAfterHang()
    {
        // Runs before every routing choice: when the switch and setting are on and a traceability
        // product is found, an error naming it is shown and nothing else happens.
        if (AppSettings.traceCodeQtyCheck && FeatureSwitch.isEnabled()) {
            Product traceProduct = SellingManager.findTraceabilityProduct();
            if (traceProduct != null) {
                String errorMsg = this.activity.getString(R.string.product_trace_code_qty_error,
                        traceProduct.getSdkProduct().getName());
                WarningDialogFragment.fromMessage(errorMsg).showDialog(this.activity);
                return;
            }
        }

        // Modes 0 and 6 route by sale mode. Sale mode 6 goes to table selection when areas exist,
        // or to hang-append otherwise. Sale mode 13 opens the appointment. Every other sale mode
        // goes to the cashier.
        if ((AppSettings.hangMode == 0)
                || (AppSettings.hangMode == 6)) {
            if (RamStatic.sdkUserState.saleMode == 6) {
                if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
                    // Table selection requires a current hang receipt; without one nothing
                    // happens. The last argument is true when the receipt flag equals 5.
                    if (RamStatic.sdkUserState.hangReceipt != null) {
                        // A stale unpaid flag is refreshed first. A receipt that turns out to be
                        // paid is refused, so it is never reopened for changes.
                        if (RamStatic.sdkUserState.hangReceipt.getPayFlag() == 0) {
                            HangReceiptManager.syncPaymentInfo(RamStatic.sdkUserState.hangReceipt);
                        }
                        if (RamStatic.sdkUserState.hangReceipt.getPayFlag() != 0) {
                            this.activity.showToastMessage(DimenUtil.getString(R.string.paied_can_not_handle));
                            return;
                        }
                        ActivityLauncher.startTableSelect(this.activity,
                                RamStatic.sdkUserState.hangReceipt.getSdkRestaurantTables(),
                                RamStatic.sdkUserState.hangReceipt.getFlag().intValue() == 5);
                    }
                } else {
                    ActivityLauncher.startHangAppend(this.activity,
                            RamStatic.sdkUserState.hangReceipt.getMarkNO(), this.markNo);
                }
            } else if (RamStatic.sdkUserState.saleMode == 13) {
                ActivityLauncher.startAppointment(this.activity, RamStatic.sdkUserState.state.appointment);
            } else {
                openCashierAfterStockCheck();
            }
        } else if (AppSettings.hangMode == 1) {
            // In mode 1, printBeforeCheckout decides what sale mode 1 does: without it the
            // mark-number screen opens, and with it checkout opens. Sale mode 6 is the same in
            // both cases, and other sale modes do nothing. Other hang modes do nothing after the
            // trace check.
            if (!AppSettings.printBeforeCheckout) {
                if (RamStatic.sdkUserState.saleMode == 1) {
                    ActivityLauncher.startMarkNoInput(this.activity, this.markNo);
                } else if (RamStatic.sdkUserState.saleMode == 6) {
                    if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
                        // Unlike the mode 0/6 path, this reads the hang receipt without a null
                        // check, so one must already be set when sale mode 6 has restaurant areas.
                        if (RamStatic.sdkUserState.hangReceipt.getPayFlag() == 0) {
                            HangReceiptManager.syncPaymentInfo(RamStatic.sdkUserState.hangReceipt);
                        }
                        if (RamStatic.sdkUserState.hangReceipt.getPayFlag() != 0) {
                            this.activity.showToastMessage(DimenUtil.getString(R.string.paied_can_not_handle));
                            return;
                        }
                        ActivityLauncher.startTableSelect(this.activity,
                                RamStatic.sdkUserState.hangReceipt.getSdkRestaurantTables(),
                                RamStatic.sdkUserState.hangReceipt.getFlag().intValue() == 5);
                    } else
                        ActivityLauncher.startHangAppend(this.activity, RamStatic.sdkUserState.hangReceipt.getMarkNO(), this.markNo);
                }
            } else {
                if (RamStatic.sdkUserState.saleMode == 1) {
                    openCashierAfterStockCheck();
                } else if (RamStatic.sdkUserState.saleMode == 6) {
                    if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
                        if (RamStatic.sdkUserState.hangReceipt.getPayFlag() == 0) {
                            HangReceiptManager.syncPaymentInfo(RamStatic.sdkUserState.hangReceipt);
                        }
                        if (RamStatic.sdkUserState.hangReceipt.getPayFlag() != 0) {
                            this.activity.showToastMessage(DimenUtil.getString(R.string.paied_can_not_handle));
                            return;
                        }
                        ActivityLauncher.startTableSelect(this.activity, RamStatic.sdkUserState.hangReceipt.getSdkRestaurantTables(),
                                RamStatic.sdkUserState.hangReceipt.getFlag().intValue() == 5);
                    } else
                        ActivityLauncher.startHangAppend(this.activity, RamStatic.sdkUserState.hangReceipt.getMarkNO(), this.markNo);
                }
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        // Request 16: RESULT_OK refreshes the cart and result 1 hands the data on to the checkout
        // (as the cart screen does). Any other result refreshes only if needsRefresh is set.
        if (requestCode == 16) {
            if (resultCode == -1) {
                refreshCart();
            } else if (resultCode == 1) {
                ActivityLauncher.routeToCheckout(this.activity, data);
            } else {
                if (this.needsRefresh) {
                    refreshCart();
                }
            }
        } else if (requestCode == 47) {
            if (resultCode == -1) {
                refreshCart();
            }
        } else if (requestCode == 48) {
            if (resultCode == -1) {
                // Remark and guider are saved first, because saveHangWithPrint writes the current
                // state into the receipt. The print extra defaults to true when absent.
                RamStatic.sdkUserState.state.remark = data.getStringExtra("remark");
                RamStatic.sdkUserState.state.guider = (SdkGuider) data.getSerializableExtra("sdkGuider");
                boolean printInvoice = data.getBooleanExtra("print", true);
                runIfCanHang(() -> saveHangWithPrint(printInvoice));
            }
        } else if (requestCode == 49) {
            if (resultCode == -1) {
                String selectedMarkNo = data.getStringExtra("markNo");
                // The chosen number is kept as customerNo, which a later repeat message from the
                // host displays.
                RamStatic.sdkUserState.customerNo = selectedMarkNo;
                RamStatic.sdkUserState.state.remark = data.getStringExtra("remark");
                RamStatic.sdkUserState.state.guider = (SdkGuider) data.getSerializableExtra("sdkGuider");

                boolean printInvoice = data.getBooleanExtra("print", true);
                // Sale mode 6 adds to a receipt under the chosen number. Other sale modes hang a
                // new receipt, after a duplicate check in mode 0.
                if (RamStatic.sdkUserState.saleMode == 6) {
                    runIfCanHang(() -> addHangWithMarkNo(selectedMarkNo, printInvoice));
                } else {
                    boolean duplicate = false;
                    if (AppSettings.hangMode == 0) {
                        // The first receipt whose mark number matches, ignoring case, becomes the
                        // current hang receipt. For example, an existing "a12" matches an entered
                        // "A12", and that receipt is the one the repeat dialog appends to.
                        Iterator<HangReceipt> iterator = RamStatic.hangReceipts.iterator();
                        while (iterator.hasNext()) {
                            HangReceipt hangReceipt = iterator.next();
                            if (hangReceipt.getMarkNO().equalsIgnoreCase(selectedMarkNo)) {
                                duplicate = true;
                                RamStatic.sdkUserState.hangReceipt = hangReceipt;
                                break;
                            }
                        }

                        if (duplicate) {
                            // The current markNo is passed as the fallback, so declining in the
                            // dialog returns to the previous value.
                            showMarkNoRepeatDialog(selectedMarkNo, this.markNo);
                        } else {
                            runIfCanHang(() -> hangSelf(selectedMarkNo));
                        }
                    } else {
                        // Modes other than 0 skip the local duplicate scan. Duplicates are then
                        // reported back by the host as a repeat event.
                        runIfCanHang(() -> hangSelfAfterClear(selectedMarkNo));
                    }
                }
            }
        } else if (requestCode == 287) {
            // Result 1 stores the chosen appointment without refreshing; an OK result refreshes
            // the cart instead.
            if (resultCode == 1) {
                RamStatic.sdkUserState.state.appointment = (Appointment) data.getSerializableExtra("APPOINTMENT");
            } else if (resultCode == -1) {
                refreshCart();
            }

        }
    }
    /**
     * Failure callback of the coupon refresh in runIfCanHang. It only lifts the block so a later
     * hang request can try again.
     */
    private void clearPendingFlag() {
        hangPending = false;
    }

}
