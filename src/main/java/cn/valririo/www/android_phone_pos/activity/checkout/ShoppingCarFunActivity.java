/*
 * Decides where a shopping-cart sale goes next: to checkout, or into a hang order. The choice
 * depends on AppSettings.hangMode and on the sale mode held in the shared RamStatic.sdkUserState.
 * onActivityResult handles the results of the screens it launches: it copies remark, guider and
 * mark number into that shared sale state, then runs a hang action through runIfNoDuplicateCoupon,
 * which may first refresh coupons asynchronously. In hangMode 1 the hang requests go through
 * HangReceiptManager behind a tagged loading dialog. The outcome returns as a HangEvent, is
 * re-posted as a LoadingEvent on the otto bus, and onLoadingEvent acts on it only when its tag is
 * in pendingTags. Subclasses supply refreshHangList, which is called after local hang changes and
 * on accepted results.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;

import app.display.Constants;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.hang.MarkNoSameDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.SdkGuider;

import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;

import app.hang.CouponChecker;
import app.hang.HangReceiptManager;
import app.hang.HangReceiptSync;
import app.hang.NetworkUtil;

import checkout.coupon.TuangouCouponHelperKt;

import app.weborder.ProductStockLoader;

import com.squareup.otto.Subscribe;

import app.http.ApiErrorCallback;

import app.display.AppLogger;

import app.common.AppSettings;
import app.common.RamStatic;
import cn.valririo.www.mo.HangJob;

public abstract class ShoppingCarFunActivity extends PopBaseActivity {
    /**
     * Read only in onActivityResult: when request 16 ends with a result other than RESULT_OK or 1,
     * the hang list is refreshed only if this is true.
     */
    protected boolean needRefresh = false;
    /**
     * Passed as the preset text to the remark and mark-number entry screens; the cancel path of
     * the repeat-mark dialog stores the current remark here.
     */
    protected String lastMarkNo;

    /**
     * Most recent dialog shown by showClientHangAddLoading or showClientHangLoading; each call
     * replaces the reference.
     */
    private LoadingDialog loadingDialog;
    /**
     * True while a coupon refresh started by runIfNoDuplicateCoupon is in flight; further calls
     * are ignored until one of the helper's callbacks clears it.
     */
    private boolean pendingTagLogic;

    /**
     * Clears the in-flight flag before running the action, so the action itself can pass through
     * runIfNoDuplicateCoupon again.
     */
    private void runPendingAction(Runnable action) {
        pendingTagLogic = false;
        action.run();
    }

    /**
     * Checks stock for the products of the current sale with a loading dialog up; the dialog is
     * dismissed before either outcome is forwarded to callback.
     */
    private void placeOrderCheckStock(ApiErrorCallback callback) {
        AppLogger.getInstance().log(tagPrefix + "placeOrderCheckStock");
        showLoadingDialog(R.string.checking_stock);
        ProductStockLoader.checkStock(this, RamStatic.sdkUserState.state.products, new ApiErrorCallback() {
            @Override
            public void error(String msg) {
                dismissLoadingDialog();
                callback.error(msg);
            }

            @Override
            public void success() {
                dismissLoadingDialog();
                callback.success();
            }
        });
    }

    /**
     * Opens checkout directly unless stock checking is enabled, user options are loaded and
     * getStockBelowZero() returns 1. In that case checkout opens only after the stock check
     * succeeds, and a failure shows its message in a single-button warning.
     */
    private void placeOrder() {
        if (AppSettings.checkStockBeforeOrder && RamStatic.userOption != null) {
            if (RamStatic.userOption.getStockBelowZero() == 1) {
                placeOrderCheckStock(new ApiErrorCallback() {
                    @Override
                    public void error(String msg) {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(msg);
                        warningDialogFragment.setSingleButton(true);
                        warningDialogFragment.display(ShoppingCarFunActivity.this);
                    }

                    @Override
                    public void success() {
                        ActivityLauncher.openCheckoutWithAuth(ShoppingCarFunActivity.this);
                    }
                });
                // Returning here keeps checkout from also opening before the asynchronous check
                // has finished.
                return;
            }
        }

        ActivityLauncher.openCheckoutWithAuth(this);
    }

    /**
     * Adds the cart to the current hang order. In hangMode 1 it needs network, sends the order
     * with addHostHangOrder and waits behind a loading dialog. Otherwise, if the cart has at least
     * one product, it appends locally, syncs and refreshes the list at once.
     */
    private void onHangAdd(boolean print) {
        if (AppSettings.hangMode == 1) {
            if (!NetworkUtil.isNetworkAvailable()) {
                NetWarningDialogFragment.newInstance().display(this);

                return;
            }

            HangReceiptManager.addHostHangOrder(RamStatic.sdkUserState.hangReceipt, RamStatic.sdkUserState.state);

            // The result comes back as a type 2 HangEvent, which onHangEvent maps to the
            // clientHangAdd tag registered here.
            showClientHangAddLoading();
        } else {
            int cnt = RamStatic.sdkUserState.state.products.size();
            if (cnt == 0) {
                showToast(R.string.no_hang_add_product);
                return;
            }

            HangReceiptManager.appendHangReceipt(RamStatic.sdkUserState.hangReceipt, RamStatic.sdkUserState.state, print);
            showToast(R.string.host_add_to_success);
            HangReceiptSync.sync(RamStatic.sdkUserState.hangReceipt);
            refreshHangList();
        }
    }

    /**
     * Uses the same two paths as onHangAdd, but in hangMode 1 it hangs the selling data under
     * markNo with hangSellingData. The local path does not use markNo; it appends to the current
     * hang receipt.
     */
    private void onHangWithNo(String markNo, boolean print) {
        if (AppSettings.hangMode == 1) {
            if (!NetworkUtil.isNetworkAvailable()) {
                NetWarningDialogFragment.newInstance().display(this);

                return;
            }

            HangReceiptManager.hangSellingData(RamStatic.sdkUserState.state, markNo);

            showClientHangAddLoading();
        } else {
            int cnt = RamStatic.sdkUserState.state.products.size();
            if (cnt == 0) {
                showToast(R.string.no_hang_add_product);
                return;
            }

            HangReceiptManager.appendHangReceipt(RamStatic.sdkUserState.hangReceipt, RamStatic.sdkUserState.state, print);
            showToast(R.string.host_add_to_success);
            HangReceiptSync.sync(RamStatic.sdkUserState.hangReceipt);
            refreshHangList();
        }
    }

    /**
     * Hangs the sale under markNo with a people count of 0 and refreshes at once, with no loading
     * dialog and no waiting for an event.
     */
    private void onHangMyself(String markNo) {
        HangReceiptManager.hangWithPeopleCount(markNo, RamStatic.sdkUserState.state, 0);

        showToast(R.string.hang_myself_success);
        refreshHangList();
    }

    /**
     * Shows the clientHang loading dialog first, then makes the same hang call as onHangMyself;
     * onHangEvent reports the outcome later as a type 0 event.
     */
    private void onClientHang(String markNo) {
        showClientHangLoading();

        HangReceiptManager.hangWithPeopleCount(markNo, RamStatic.sdkUserState.state, 0);
    }

    /**
     * Gate used before the hang actions in this class. A duplicate third-party coupon is refused
     * with a toast. A sale with no coupons runs callback at once. Otherwise the coupons are
     * refreshed first, and callback runs only if the helper invokes its first lambda.
     */
    protected void runIfNoDuplicateCoupon(Runnable callback) {
        if (CouponChecker.hasDuplicateThirdPartyCoupon(RamStatic.sdkUserState.state)) {
            showToast(R.string.duplicate_third_party_coupon_hang_order);
            return;
        }

        if (ListUtils.isEmpty(RamStatic.sdkUserState.state.coupons)) {
            callback.run();
        } else {
            // A refresh is already running, so this request is dropped rather than queued.
            if (pendingTagLogic) {
                return;
            }
            pendingTagLogic = true;
            // The first lambda clears the flag and then runs callback; the second only clears the
            // flag, leaving the hang action unrun.
            TuangouCouponHelperKt.refreshTuangouCouponsBeforeHangV2(
                    this,
                    () -> runPendingAction(callback),
                    () -> pendingTagLogic = false
            );
        }
    }

    /**
     * Shows the dialog tagged clientHangAdd and registers that tag with addRequestTag;
     * onLoadingEvent ignores any event whose tag is not in pendingTags.
     */
    public void showClientHangAddLoading() {
        String tagLoading = tagPrefix + "clientHangAdd";
        loadingDialog = LoadingDialog.newInstance(tagLoading, DimenUtil.getString(R.string.client_hang_adding));
        loadingDialog.show(this);
        addRequestTag(tagLoading);
    }

    /**
     * Same as showClientHangAddLoading, but under the clientHang tag that type 0 hang results use.
     */
    public void showClientHangLoading() {
        String tagLoading = tagPrefix + "clientHang";
        loadingDialog = LoadingDialog.newInstance(tagLoading, DimenUtil.getString(R.string.client_hanging));
        loadingDialog.show(this);
        addRequestTag(tagLoading);
    }

    /**
     * Handles a mark number that is already in use. In hangMode 0 or 1 it asks whether to add to
     * that order. Cancel reopens remark entry with the remark preset. Confirm adds the cart:
     * locally in mode 0, or through sendHostHangOrder in mode 1. In hangMode 3 it only warns and
     * then calls startCheckout; other modes do nothing.
     */
    protected void handleMarkNoRepeat(final String markNo, final String remark){
        if (AppSettings.hangMode == 0 || AppSettings.hangMode == 1) {
            MarkNoSameDialogFragment noSameDialogFragment = MarkNoSameDialogFragment.newInstance(getString(R.string.markno_repeat, markNo));
            noSameDialogFragment
                    .setDialogListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onCancel() {                   //取消
                            //打开备注对话框
                            ActivityLauncher.startRemarkEntry(ShoppingCarFunActivity.this, lastMarkNo = remark);
                        }

                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onConfirm(Intent intent) {      //确定
                            runIfNoDuplicateCoupon(() -> {
                                // The remark is written to the sale only after the coupon gate
                                // passes.
                                RamStatic.sdkUserState.state.remark = remark;

                                if (AppSettings.hangMode == 0) {
                                    // When reached from onActivityResult, hangReceipt holds the
                                    // receipt found by the mark-number search; null means there is
                                    // nothing to append to.
                                    if (RamStatic.sdkUserState.hangReceipt != null) {
                                        // On this path print is always true, whatever the entry
                                        // screen returned.
                                        HangReceiptManager.appendHangReceipt(RamStatic.sdkUserState.hangReceipt, RamStatic.sdkUserState.state, true);
                                        HangReceiptSync.sync(RamStatic.sdkUserState.hangReceipt);
                                        refreshHangList();
                                    } else {
                                        showToast(R.string.add_hang_receipt_fail);
                                    }
                                } else {
                                    HangReceiptManager.sendHostHangOrder(HangJob.HANGACTION_SINGLE);
                                }
                            });
                        }
                    });
            noSameDialogFragment.display(ShoppingCarFunActivity.this);
        } else if (AppSettings.hangMode == 3) {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstanceFromRes(R.string.markno_repeat_warning);
            warningDialogFragment.setSingleButton(true);
            warningDialogFragment
                    .setDialogListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onConfirm(Intent data) {
                            startCheckout();
                        }
                    });
            warningDialogFragment.display(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 16: RESULT_OK refreshes the list, result 1 hands the returned intent to
        // routeToCheckout, and any other result refreshes only when needRefresh is set.
        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                refreshHangList();
            } else if (resultCode == 1) {
                ActivityLauncher.routeToCheckout(this, data);
            } else {
                if (needRefresh) {
                    refreshHangList();
                }
            }

            return;
        }

        // Request 47 refreshes the list only on RESULT_OK.
        if (requestCode == 47) {
            if (resultCode == Activity.RESULT_OK) {
                refreshHangList();
            }

            return;
        }

        // Request 48 returns remark, sdkGuider and print (default true). They are stored in the
        // shared sale state before the coupon gate, then used to add to the current hang order.
        if (requestCode == 48) {
            if (resultCode == Activity.RESULT_OK) {
                RamStatic.sdkUserState.state.remark = data.getStringExtra("remark");
                RamStatic.sdkUserState.state.sdkGuider = (SdkGuider) data.getSerializableExtra("sdkGuider");
                boolean print = data.getBooleanExtra("print", true);

                runIfNoDuplicateCoupon(() -> onHangAdd(print));
            }

            return;
        }

        if (requestCode == 49) {
            if (resultCode == Activity.RESULT_OK) {
                // Request 49 also returns markNo. It is kept as customerNo so that a repeat
                // message in onHangEvent can name it.
                final String markNo = data.getStringExtra("markNo");
                RamStatic.sdkUserState.customerNo = markNo;
                RamStatic.sdkUserState.state.remark = data.getStringExtra("remark");
                RamStatic.sdkUserState.state.sdkGuider = (SdkGuider) data.getSerializableExtra("sdkGuider");
                boolean print = data.getBooleanExtra("print", true);

                // saleMode 6 hangs under the mark number directly. For other sale modes in
                // hangMode 0, the mark number is first checked against the known hang receipts.
                if (RamStatic.sdkUserState.saleMode == 6) {
                    runIfNoDuplicateCoupon(() -> onHangWithNo(markNo, print));

                } else {
                    if (AppSettings.hangMode == 0) {
                        boolean isRepeat = false;
                        // The match ignores case: entering "a1" while a receipt is marked "A1"
                        // counts as a repeat, and that receipt becomes the current hangReceipt for
                        // a later append.
                        for (HangReceipt ticket : RamStatic.hangReceipts) {
                            if (ticket.getMarkNO().equalsIgnoreCase(markNo)) {
                                RamStatic.sdkUserState.hangReceipt = ticket;
                                isRepeat = true;
                                break;
                            }
                        }
                        if (isRepeat) {
                            handleMarkNoRepeat(markNo, RamStatic.sdkUserState.state.remark);
                        } else {
                            runIfNoDuplicateCoupon(() -> onHangMyself(markNo));
                        }
                    } else {
                        // There is no local repeat search here; onHangEvent handles a "repeat"
                        // message on type 0 results.
                        runIfNoDuplicateCoupon(() -> onClientHang(markNo));
                    }
                }
            }
        }

        // the appointment form (appointment mode's commit): result 1 is the sale's appointment, applied to the sale, which goes on to its checkout
        if (requestCode == 287) {
            if (resultCode == 1) {
                RamStatic.sdkUserState.applyAppointment((cn.valririo.www.mo.Appointment) data.getSerializableExtra("APPOINTMENT"));
                // placeOrder can still stop at the stock check before checkout opens.
                placeOrder();
            } else if (resultCode == Activity.RESULT_OK) {
                refreshHangList();
            }
        }
    }

    /**
     * Turns a hang outcome from the bus into a LoadingEvent for the matching loading dialog, on
     * the UI thread. Result 112233 posts status 1 with a fixed message; any other result posts
     * status 2 with the event's message. Type 0 maps to the clientHang tag and type 2 to
     * clientHangAdd; other types only dismiss the dialog.
     */
    @Subscribe
    public void onHangEvent(final HangEvent event) {
        // Events that arrive while the activity is not resumed are dropped, not deferred.
        if (!resumed) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                int type = event.getType();
                if (event.getResult() == 112233) {
                    if (type == 0) {
                        String tagHang = tagPrefix + "clientHang";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagHang);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(DimenUtil.getString(R.string.client_hanged));
                        BusProvider.getInstance().post(loadingEvent);

                        addRequestTag(tagHang);
                    } else if (type == 2) {
                        String tagModify = tagPrefix + "clientHangAdd";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagModify);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(DimenUtil.getString(R.string.client_add_to_success));
                        BusProvider.getInstance().post(loadingEvent);

                        addRequestTag(tagModify);
                    }
                } else {
                    if (type == 0) {
                        String msg = event.getMsg();
                        AppLogger.log("XXXXX errorMsg = " + msg + ", ? = " + msg.equals(Constants.repeatMarker));
                        String tagHang = tagPrefix + "clientHang";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagHang);
                        loadingEvent.setStatus(2);
                        // An exact "repeat" message becomes a type 1 event whose text names
                        // customerNo, for example the mark number stored from request 49.
                        if (msg.equals("repeat")) {
                            loadingEvent.setMsg(getString(R.string.markno_repeat_loading, RamStatic.sdkUserState.customerNo));
                            loadingEvent.setType(1);
                        } else {
                            loadingEvent.setMsg(msg);
                        }
                        BusProvider.getInstance().post(loadingEvent);

                        addRequestTag(tagHang);

                    } else if (type == 2) {
                        String msg = event.getMsg();
                        String tagModify = tagPrefix + "clientHangAdd";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagModify);
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(msg);
                        BusProvider.getInstance().post(loadingEvent);

                        addRequestTag(tagModify);
                    }
                }
            }
        });
    }

    /**
     * Acts on loading-dialog callbacks for this activity's tags only. For clientHang, callback
     * code 1 refreshes the list; with any other callback code, action code 2 reopens the
     * add-loading dialog and sends the sale to the host order. For clientHangAdd, only callback
     * code 1 refreshes.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        AppLogger.log(event);
        String tag = event.getTag();
        if (!pendingTags.contains(tag)) {
            return;
        }

        int callBackCode = event.getCallBackCode();

        String tagHang = tagPrefix + "clientHang";
        if (tag.equals(tagHang)) {
            AppLogger.log("TAG_HANG");
            if (callBackCode == 1) {
                refreshHangList();
            } else {
                int code = event.getActionCode();
                if (code == 2) {
                    // The new request is tracked under the clientHangAdd tag, not clientHang.
                    showClientHangAddLoading();
                    HangReceiptManager.sendHostHangOrder(HangJob.HANGACTION_SINGLE);
                }
            }
        }

        String tagModify = tagPrefix + "clientHangAdd";
        if (tag.equals(tagModify)) {
            AppLogger.log("TAG_HANG_ADD");
            callBackCode = event.getCallBackCode();
            if (callBackCode == 1) {
                refreshHangList();
            }
        }
    }

    /**
     * Reloads the subclass's hang-order list. It is called after local hang changes, accepted
     * screen results and loading callbacks with code 1.
     */
    public abstract void refreshHangList();

    /**
     * Shows a toast instead of starting checkout when the cart has no products.
     */
    protected void startIfCarNotEmpty() {
        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.state.products)) {
            startCheckout();
        } else {
            showToast(R.string.car_empty);
        }
    }

    /**
     * Picks the next screen from hangMode and saleMode. In hangMode 0, saleMode 6 opens table
     * commit when restaurant areas exist and mark-number entry otherwise; saleMode 13 opens the
     * appointment form; any other sale mode goes to placeOrder. In hangMode 1, saleMode 6 follows
     * the same table or mark-number choice, while saleMode 1 opens remark entry when client
     * checkout is disallowed and placeOrder when it is allowed. Other combinations open nothing.
     */
    public void startCheckout() {
        // saleMode 6 dereferences the hang receipt below, so a null receipt stops here with a
        // toast.
        if (RamStatic.sdkUserState.saleMode == 6
                && RamStatic.sdkUserState.hangReceipt == null) {
            showToast(R.string.hang_order_has_changed);
            return;
        }

        if (AppSettings.hangMode == 0) {
            if (RamStatic.sdkUserState.saleMode == 6) {
                if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
                    if (RamStatic.sdkUserState.hangReceipt != null) {
                        ActivityLauncher.startTableCommit(
                                this,
                                RamStatic.sdkUserState.hangReceipt.getSdkRestaurantTables(),
                                RamStatic.sdkUserState.hangReceipt.getFlag() == 5
                        );
                    }
                } else {
                    ActivityLauncher.startMarkNoCommitWithRemark(this, RamStatic.sdkUserState.hangReceipt.getMarkNO(), lastMarkNo);
                }
            } else if (RamStatic.sdkUserState.saleMode == 13) {
                ActivityLauncher.startBakeAppointmentAdd(this, RamStatic.sdkUserState.state.appointment);
            } else {
                placeOrder();
            }
        } else if (AppSettings.hangMode == 1) {
            if (!AppSettings.allowClientCheckout) {
                if (RamStatic.sdkUserState.saleMode == 1) {
                    ActivityLauncher.startRemarkEntry(this, lastMarkNo);
                } else if (RamStatic.sdkUserState.saleMode == 6) {
                    if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
                        ActivityLauncher.startTableCommit(
                                this,
                                RamStatic.sdkUserState.hangReceipt.getSdkRestaurantTables(),
                                RamStatic.sdkUserState.hangReceipt.getFlag() == 5
                        );
                    } else {
                        ActivityLauncher.startMarkNoCommitWithRemark(this, RamStatic.sdkUserState.hangReceipt.getMarkNO(), lastMarkNo);
                    }
                }
            } else {
                if (RamStatic.sdkUserState.saleMode == 1) {
                    placeOrder();
                } else if (RamStatic.sdkUserState.saleMode == 6) {
                    if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
                        ActivityLauncher.startTableCommit(
                                this,
                                RamStatic.sdkUserState.hangReceipt.getSdkRestaurantTables(),
                                RamStatic.sdkUserState.hangReceipt.getFlag() == 5
                        );
                    } else {
                        ActivityLauncher.startMarkNoCommitWithRemark(this, RamStatic.sdkUserState.hangReceipt.getMarkNO(), lastMarkNo);
                    }
                }
            }
        }
    }
}
