/*
 * Shows and stores the web-order and take-out settings of the point-of-sale app. onCreate binds
 * the views, and loadSettings fills them from PosSettings and AppSettings. onClick keeps two
 * groups consistent: settingAntuCb drives four automatic-step boxes, and takeoutSettingCb drives
 * the per-channel receive boxes. syncSettingAutoCb and syncTakeoutSettingCb pull each master box
 * back in line with its children. Most values are written only when onDestroy calls saveSettings,
 * which snapshots the stored values, writes the boxes back, starts or stops the polling services
 * and logs the difference. The default goods-type box instead stores its choice at once, after a
 * network query and a selection dialog.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.refactor.library.SmoothCheckBox;

import app.common.AppSettings;
import app.common.RamStatic;
import app.display.AppLogger;
import app.hang.PosSettings;
import app.weborder.TakeOutOrderHelper;

import com.squareup.otto.Subscribe;

import app.http.ApiCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import polling.PollingManager;

/**
 * showLoading, hideLoading, showMessage, initBaseView and goBack are not defined in this class.
 * They come from BaseActivity or one of its superclasses.
 */
public class TakeOutSettingActivity extends BaseActivity {
    /**
     * This is the master box for automatic order handling. saveSettings also compares its state
     * with the stored value to decide whether PollingManager is started or stopped.
     */
    @Bind(R.id.setting_auto_cb)
    CheckBox settingAntuCb;
    /**
     * receiveCb, kdsCb, deliveryCb and checkoutCb are the children of settingAntuCb. As
     * SmoothCheckBox instances, they take a second setChecked argument that controls the
     * animation.
     */
    @Bind(R.id.receive_checkbox)
    SmoothCheckBox receiveCb;
    @Bind(R.id.kds_checkbox)
    SmoothCheckBox kdsCb;
    @Bind(R.id.delivery_checkbox)
    SmoothCheckBox deliveryCb;
    @Bind(R.id.checkout_checkbox)
    SmoothCheckBox checkoutCb;
    @Bind(R.id.appointment_manual_cb)
    SmoothCheckBox appointment_manual_cb;
    /**
     * This is the master box for receiving take-out orders. The eleven receive… SmoothCheckBox
     * fields below are its children, and its state decides whether TakeOutPollingService runs
     * after saving.
     */
    @Bind(R.id.takeout_setting_cb)
    CheckBox takeoutSettingCb;
    /**
     * Hidden when AppSettings.takeoutReceiveDisabled is set. In that case saveSettings also skips
     * writing the take-out receive flag.
     */
    @Bind(R.id.receive_takeout_group_ll)
    LinearLayout receiveTakeoutGroupLl;
    @Bind(R.id.order_prompt_cb)
    CheckBox orderPromptCb;
    @Bind(R.id.print_receipt_cb)
    CheckBox printReceiptCb;
    @Bind(R.id.print_eleme_pre_order_meal_reminder_cb)
    CheckBox printElemePreOrderMealReminderCb;
    @Bind(R.id.instore_print_receipt_cb)
    CheckBox instore_print_receipt_cb;
    @Bind(R.id.receive_ele_cb)
    SmoothCheckBox receiveEleCb;
    @Bind(R.id.receive_meituan_cb)
    SmoothCheckBox receiveMeituanCb;
    @Bind(R.id.receive_koubei_cb)
    SmoothCheckBox receiveKoubeiCb;
    @Bind(R.id.receive_ziying_cb)
    SmoothCheckBox receiveZiyingCb;
    @Bind(R.id.receive_jingdong_cb)
    SmoothCheckBox receiveJingdongCb;
    @Bind(R.id.receive_douyin_hour_cb)
    SmoothCheckBox receiveDouyinHourCb;
    @Bind(R.id.receive_uber_cb)
    SmoothCheckBox receive_uber_cb;
    @Bind(R.id.receive_foodpanda_cb)
    SmoothCheckBox receive_foodpanda_cb;
    @Bind(R.id.receive_grabfood_cb)
    SmoothCheckBox receive_grabfood_cb;
    @Bind(R.id.receive_douyin_diandan_cb)
    SmoothCheckBox receive_douyin_diandan_cb;
    /**
     * The douyin diandan box is the only channel box tied to AppSettings.isPosTakeOutEnabled().
     * When that is false, the box is hidden, disabled and forced off.
     */
    @Bind(R.id.receive_hungrypanda_cb)
    SmoothCheckBox receive_hungrypanda_cb;
    /**
     * Shown only for certain types of the second entry in RamStatic.deliverBeans; see
     * loadSettings.
     */
    @Bind(R.id.fn_weight_ll)
    LinearLayout fn_weight_ll;
    @Bind(R.id.fn_weight_cb)
    CheckBox fn_weight_cb;
    @Bind(R.id.shunfeng_default_goods_type_ll)
    LinearLayout shunfengDefaultGoodsTypeLl;
    /**
     * Checked means a default goods type is stored, that is, a value above -1. Toggling it runs a
     * query or dialog at once instead of waiting for saveSettings.
     */
    @Bind(R.id.shunfeng_default_goods_type_cb)
    CheckBox shunfengDefaultGoodsTypeCb;
    @Bind(R.id.sync_web_order_btn)
    Button sync_web_order_btn;
    @Bind(R.id.web_order_print_combo_detail_cb)
    CheckBox web_order_print_combo_detail_cb;
    /**
     * Hidden when TakeOutOrderHelper.isCateringIndustry() returns false.
     */
    @Bind(R.id.order_kds_ll)
    LinearLayout order_kds_ll;
    @Bind(R.id.auto_accept_include_self_delivery_cb)
    CheckBox autoAcceptIncludeSelfDeliveryCb;

    /**
     * goBack hands this list back to the caller as the activity result when it holds at least one
     * order.
     */
    private ArrayList<ProductOrderAndItems> queryOrders;
    private final String queryHistoryOrders = "queryHistoryOrders";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before ButterKnife.bind, and bind must come before
        // loadSettings. loadSettings dereferences the bound fields and would throw on nulls
        // otherwise.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_setting);
        ButterKnife.bind(this);
        initBaseView();
        loadSettings();
    }

    @OnClick({R.id.setting_auto_help_iv, R.id.setting_auto_cb, R.id.receive_checkbox,
            R.id.kds_checkbox, R.id.delivery_checkbox, R.id.checkout_checkbox, R.id.takeout_setting_cb, R.id.receive_ele_cb, R.id.receive_meituan_cb, R.id.receive_koubei_cb, R.id.receive_ziying_cb, R.id.sync_web_order_btn, R.id.receive_jingdong_cb, R.id.receive_douyin_hour_cb, R.id.receive_uber_cb, R.id.receive_foodpanda_cb, R.id.receive_grabfood_cb, R.id.appointment_manual_cb, R.id.receive_douyin_diandan_cb, R.id.receive_hungrypanda_cb})
    public void onClick(View v) {
        switch (v.getId()) {
            // The master box has just been toggled by the tap, and its four children follow it
            // with animation. For example, unchecking it turns off receive, kds, delivery and
            // checkout together.
            case R.id.setting_auto_cb:
                if (!settingAntuCb.isChecked()) {
                    receiveCb.setChecked(false, true);
                    kdsCb.setChecked(false, true);
                    deliveryCb.setChecked(false, true);
                    checkoutCb.setChecked(false, true);
                } else {
                    receiveCb.setChecked(true, true);
                    kdsCb.setChecked(true, true);
                    deliveryCb.setChecked(true, true);
                    checkoutCb.setChecked(true, true);
                }
                break;
            // Each child flips itself and then recomputes the master, so the master stays checked
            // while at least one child is on.
            case R.id.receive_checkbox:
                receiveCb.setChecked(!receiveCb.isChecked(), true);
                syncSettingAutoCb();
                break;
            case R.id.kds_checkbox:
                kdsCb.setChecked(!kdsCb.isChecked(), true);
                syncSettingAutoCb();
                break;
            case R.id.delivery_checkbox:
                deliveryCb.setChecked(!deliveryCb.isChecked(), true);
                syncSettingAutoCb();
                break;
            case R.id.checkout_checkbox:
                checkoutCb.setChecked(!checkoutCb.isChecked(), true);
                syncSettingAutoCb();
                break;
            // Only shows the help text. No setting changes.
            case R.id.setting_auto_help_iv:
                WarningDialogFragment.newInstance(
                        getString(R.string.order_auto_setting_hint))
                        .show(this);
                break;
            // If unchecked, all channel boxes turn off with animation. If checked, the next branch
            // decides whether receiving is allowed.
            case R.id.takeout_setting_cb:
                if (!takeoutSettingCb.isChecked()) {
                    receiveEleCb.setChecked(false, true);
                    receiveMeituanCb.setChecked(false, true);
                    receiveKoubeiCb.setChecked(false, true);
                    receiveZiyingCb.setChecked(false, true);
                    receiveJingdongCb.setChecked(false, true);
                    receiveDouyinHourCb.setChecked(false, true);
                    receive_uber_cb.setChecked(false, true);
                    receive_foodpanda_cb.setChecked(false, true);
                    receive_grabfood_cb.setChecked(false, true);
                    receive_douyin_diandan_cb.setChecked(false, true);
                    receive_hungrypanda_cb.setChecked(false, true);
                } else {
                    // When receiving is blocked, the tap is undone: the master is unchecked again,
                    // a warning is shown, and the children are cleared without animation.
                    if (AppSettings.takeoutReceiveBlocked) {
                        takeoutSettingCb.setChecked(false);
                        showMessage(R.string.takeout_order_receive_setting_warn);
                        receiveEleCb.setChecked(false, false);
                        receiveMeituanCb.setChecked(false, false);
                        receiveKoubeiCb.setChecked(false, false);
                        receiveZiyingCb.setChecked(false, false);
                        receiveJingdongCb.setChecked(false, false);
                        receiveDouyinHourCb.setChecked(false, false);
                        receive_uber_cb.setChecked(false, false);
                        receive_foodpanda_cb.setChecked(false, false);
                        receive_grabfood_cb.setChecked(false, false);
                        receive_douyin_diandan_cb.setChecked(false, false);
                        receive_hungrypanda_cb.setChecked(false, false);
                    } else {
                        receiveEleCb.setChecked(true, true);
                        receiveMeituanCb.setChecked(true, true);
                        receiveKoubeiCb.setChecked(true, true);
                        receiveZiyingCb.setChecked(true, true);
                        receiveJingdongCb.setChecked(true, true);
                        receiveDouyinHourCb.setChecked(true, true);
                        receive_uber_cb.setChecked(true, true);
                        receive_foodpanda_cb.setChecked(true, true);
                        receive_grabfood_cb.setChecked(true, true);
                        // The one child not turned on unconditionally. It follows
                        // isPosTakeOutEnabled(), so it stays off when POS take-out is unavailable.
                        receive_douyin_diandan_cb.setChecked(AppSettings.isPosTakeOutEnabled(), true);
                        receive_hungrypanda_cb.setChecked(true, true);
                    }
                }
                break;
            case R.id.receive_ele_cb:
                receiveEleCb.setChecked(!receiveEleCb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            case R.id.receive_meituan_cb:
                receiveMeituanCb.setChecked(!receiveMeituanCb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            case R.id.receive_koubei_cb:
                receiveKoubeiCb.setChecked(!receiveKoubeiCb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            case R.id.receive_ziying_cb:
                receiveZiyingCb.setChecked(!receiveZiyingCb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            case R.id.receive_jingdong_cb:
                receiveJingdongCb.setChecked(!receiveJingdongCb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            case R.id.receive_douyin_hour_cb:
                receiveDouyinHourCb.setChecked(!receiveDouyinHourCb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            case R.id.receive_uber_cb:
                receive_uber_cb.setChecked(!receive_uber_cb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            case R.id.receive_foodpanda_cb:
                receive_foodpanda_cb.setChecked(!receive_foodpanda_cb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            case R.id.receive_grabfood_cb:
                receive_grabfood_cb.setChecked(!receive_grabfood_cb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            case R.id.receive_douyin_diandan_cb:
                receive_douyin_diandan_cb.setChecked(!receive_douyin_diandan_cb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            case R.id.receive_hungrypanda_cb:
                receive_hungrypanda_cb.setChecked(!receive_hungrypanda_cb.isChecked(), true);
                syncTakeoutSettingCb();
                break;
            // The loading indicator stays up until the callback runs. Both success and error hide
            // it, but in opposite order relative to the message.
            case R.id.sync_web_order_btn:
                showLoading();
                TakeOutOrderHelper.syncWebOrders(new TakeOutOrderHelper.OrderSyncCallback() {
                    @Override
                    public void success() {
                        showMessage(R.string.sync_success);
                        hideLoading();
                    }

                    @Override
                    public void error(String message) {
                        hideLoading();
                        showMessage(message);
                    }
                });
                break;
            // This box has no master, so no sync call follows.
            case R.id.appointment_manual_cb:
                appointment_manual_cb.setChecked(!appointment_manual_cb.isChecked(), true);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to the screen, so the douyin diandan box
        // reflects the current isPosTakeOutEnabled() value.
        super.onResume();
        refreshDouyinDiandanCb();
    }

    @Subscribe
    public void onVipUserChanged(RefreshEvent event) {
        // Only events of type 72 matter here. Every other RefreshEvent type is ignored.
        if (event.getType() == 72) {
            refreshDouyinDiandanCb();
        }
    }

    private void refreshDouyinDiandanCb() {
        // Returns early if the field is still null, meaning the views are not bound.
        if (receive_douyin_diandan_cb == null) {
            return;
        }
        boolean posTakeOutEnabled = AppSettings.isPosTakeOutEnabled();
        // Despite its name, checked holds whether the box's parent is currently visible. The
        // stored value is reloaded only when the row was hidden, so a visible row keeps the user's
        // unsaved choice.
        boolean checked = ((View) receive_douyin_diandan_cb.getParent()).getVisibility() == View.VISIBLE;
        // Examples: if take-out is disabled, the box is unchecked, then hidden and disabled. If it
        // is enabled and the row was hidden, the stored preference is loaded and the row is shown.
        // If it is enabled and the row was visible, only visibility and enabled are reapplied.
        if (!posTakeOutEnabled) {
            receive_douyin_diandan_cb.setChecked(false);
        } else if (!checked) {
            receive_douyin_diandan_cb.setChecked(PosSettings.isReceiveDouyinDiandanOrder());
        }
        ((View) receive_douyin_diandan_cb.getParent()).setVisibility(posTakeOutEnabled ? View.VISIBLE : View.GONE);
        receive_douyin_diandan_cb.setEnabled(posTakeOutEnabled);
    }

    private void loadSettings() {
        // The SmoothCheckBox children are filled with animation off (false), so the screen opens
        // without every box animating.
        settingAntuCb.setChecked(PosSettings.isAutoSetting());
        receiveCb.setChecked(PosSettings.isAutoReceive(), false);
        kdsCb.setChecked(PosSettings.isAutoKds(), false);
        deliveryCb.setChecked(PosSettings.isAutoDelivery(), false);
        checkoutCb.setChecked(PosSettings.isAutoCheckOut(), false);
        appointment_manual_cb.setChecked(PosSettings.isAppointmentOrderManualCb(), false);

        takeoutSettingCb.setChecked(PosSettings.isReceiverTakeOut());
        // Only visibility depends on takeoutReceiveDisabled. takeoutSettingCb is still filled from
        // the stored value.
        receiveTakeoutGroupLl.setVisibility(AppSettings.takeoutReceiveDisabled ? View.GONE : View.VISIBLE);
        orderPromptCb.setChecked(PosSettings.isWebOrderPrompt());
        ((CheckBox) findViewById(R.id.logistics_enabled_cb)).setChecked(AppSettings.logisticsEnabled);
        printReceiptCb.setChecked(PosSettings.isTakeOutOrderPrintReceipt());
        printElemePreOrderMealReminderCb.setChecked(PosSettings.isPrintElemePreOrderMealReminder());
        instore_print_receipt_cb.setChecked(PosSettings.isInStoreOrderPrintReceipt());
        receiveEleCb.setChecked(PosSettings.isReceiveEleOrder());
        receiveMeituanCb.setChecked(PosSettings.isReceiveMeituanOrder());
        receiveKoubeiCb.setChecked(PosSettings.isReceiveKoubeiOrder());
        receiveZiyingCb.setChecked(PosSettings.isReceiveZiyingOrder());
        receiveJingdongCb.setChecked(PosSettings.isReceiveJingdongOrder());
        receiveDouyinHourCb.setChecked(PosSettings.isReceiveDouyinHourOrder());
        receive_uber_cb.setChecked(PosSettings.isReceiveUberOrder());
        receive_foodpanda_cb.setChecked(PosSettings.isReceiveFoodPandaOrder());
        receive_grabfood_cb.setChecked(PosSettings.isReceiveGrabFoodOrder());
        // Called here to set the row's visibility and enabled state. The next line then overrides
        // the check with enabled && stored, so a disabled POS take-out always shows unchecked.
        refreshDouyinDiandanCb();
        boolean enabledPosTakeOut = AppSettings.isPosTakeOutEnabled();
        receive_douyin_diandan_cb.setChecked(enabledPosTakeOut && PosSettings.isReceiveDouyinDiandanOrder());
        receive_hungrypanda_cb.setChecked(PosSettings.isReceiveHungryPandaOrder());
        fn_weight_cb.setChecked(PosSettings.isFnNeedWeight());
        // Example: with two deliverBeans whose second entry has type id 5, the row is shown. With
        // only one entry, or another type id, it is hidden. The size check guards get(1).
        if (RamStatic.deliverBeans.size() > 1 && (RamStatic.deliverBeans.get(1).getTypeId() == 2 || RamStatic.deliverBeans.get(1).getTypeId() == 5 || RamStatic.deliverBeans.get(1).getTypeId() == 11)) {
            fn_weight_ll.setVisibility(View.VISIBLE);
        } else {
            fn_weight_ll.setVisibility(View.GONE);
        }

        // -1 marks that no default goods type is stored. For example, a stored type 3 shows
        // checked, while -1 shows unchecked.
        shunfengDefaultGoodsTypeCb.setChecked(PosSettings.getDeliverGoodsType() > -1);

        if (RamStatic.deliverBeans.size() > 1 && RamStatic.deliverBeans.get(1).getTypeId() == 4) {
            shunfengDefaultGoodsTypeLl.setVisibility(View.VISIBLE);
        } else {
            shunfengDefaultGoodsTypeLl.setVisibility(View.GONE);
        }
        // The listener is attached only after the initial setChecked. Otherwise filling the box
        // from storage would start a network query or clear the stored type.
        shunfengDefaultGoodsTypeCb.setOnCheckedChangeListener((buttonView, isChecked) -> onShunfengToggled(buttonView, isChecked));
        if (!TakeOutOrderHelper.isCateringIndustry()) {
            order_kds_ll.setVisibility(View.GONE);
        }

        web_order_print_combo_detail_cb.setChecked(AppSettings.webOrderPrintComboDetail);
        autoAcceptIncludeSelfDeliveryCb.setChecked(PosSettings.isAutoAcceptIncludeSelfDelivery());
    }

    /**
     * Checking starts the selection flow, and the value is stored only once a type is picked.
     * Unchecking clears both the persisted value and the in-memory copy to -1 at once.
     */
    private void onShunfengToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            requestShunfengGoodsTypes();
        } else {
            PosSettings.setDeliverGoodsType(-1);
            AppSettings.defaultDeliverGoodsType = -1;
        }
    }

    /**
     * Called from onDestroy, so all box changes except the goods type reach storage only when the
     * screen is destroyed.
     */
    private void saveSettings() {

        // 保存设置前捕获状态快照，用于日志记录
        SettingSnapshot before = SettingSnapshot.capture();

        // The snapshot is taken before any write, so this compares the stored auto setting with
        // the box. For example, stored false and box true gives trigger true, which starts
        // PollingManager below.
        boolean trigger = before.settingAuto != settingAntuCb.isChecked();
        boolean receiveTakeout = takeoutSettingCb.isChecked();
        PosSettings.setAutoSetting(settingAntuCb.isChecked());
        PosSettings.setAutoReceive(receiveCb.isChecked());
        PosSettings.setAutoKds(kdsCb.isChecked());
        PosSettings.setAutoDelivery(deliveryCb.isChecked());
        PosSettings.setAutoCheckOut(checkoutCb.isChecked());
        PosSettings.setAppointmentOrderManualCb(appointment_manual_cb.isChecked());

        // With take-out receiving disabled, neither the PosSettings flag nor the takeOutEnabled
        // preference is touched.
        if (!AppSettings.takeoutReceiveDisabled) {
            PosSettings.setReceiverTakeOut(receiveTakeout);
            // the take-out banner, the poll at start and the web-order sale read it as takeOutEnabled
            getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE).edit().putBoolean("takeOutEnabled", receiveTakeout).apply();
        }
        getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE).edit()
                .putBoolean("logisticsEnabled", ((CheckBox) findViewById(R.id.logistics_enabled_cb)).isChecked()).apply();
        // This call comes after both preference writes, so it runs with the new takeOutEnabled and
        // logisticsEnabled values already stored.
        AppSettings.loadConfig197();

        // The service runs only when receiving is allowed and the master box is checked. In every
        // other case it is stopped.
        if (!AppSettings.takeoutReceiveDisabled && receiveTakeout) {
            // 自动开启外卖接单服务
            TakeOutPollingService.start(this);
        } else {
            // 停掉外卖接单服务
            TakeOutPollingService.stop(this);
        }

        PosSettings.setWebOrderPrompt(orderPromptCb.isChecked());
        PosSettings.setTakeOutOrderPrintReceipt(printReceiptCb.isChecked());
        PosSettings.setPrintElemePreOrderMealReminder(printElemePreOrderMealReminderCb.isChecked());
        PosSettings.setInStoreOrderPrintReceipt(instore_print_receipt_cb.isChecked());
        PosSettings.setReceiveEleOrder(receiveEleCb.isChecked());
        PosSettings.setReceiveMeituanOrder(receiveMeituanCb.isChecked());
        PosSettings.setReceiveKoubeiOrder(receiveKoubeiCb.isChecked());
        PosSettings.setReceiveZiyingOrder(receiveZiyingCb.isChecked());
        PosSettings.setReceiveJingdongOrder(receiveJingdongCb.isChecked());
        PosSettings.setReceiveDouyinHourOrder(receiveDouyinHourCb.isChecked());
        PosSettings.setReceiveUberOrder(receive_uber_cb.isChecked());
        PosSettings.setReceiveFoodPandaOrder(receive_foodpanda_cb.isChecked());
        PosSettings.setReceiveGrabFoodOrder(receive_grabfood_cb.isChecked());
        // Skipped when POS take-out is disabled, so the forced-off box does not overwrite the
        // user's stored preference.
        if (AppSettings.isPosTakeOutEnabled()) {
            PosSettings.setReceiveDouyinDiandanOrder(receive_douyin_diandan_cb.isChecked());
        }
        PosSettings.setReceiveHungryPandaOrder(receive_hungrypanda_cb.isChecked());
        PosSettings.setFnNeedWeight(fn_weight_cb.isChecked());
        // Several values are written both to PosSettings and to the AppSettings field, keeping the
        // stored and in-memory copies equal.
        AppSettings.fnNeedWeight = fn_weight_cb.isChecked();
        AppSettings.webOrderPrintComboDetail = web_order_print_combo_detail_cb.isChecked();
        PosSettings.setWebOrderPrintComboDetail(AppSettings.webOrderPrintComboDetail);
        AppSettings.autoAcceptIncludeSelfDelivery = autoAcceptIncludeSelfDeliveryCb.isChecked();
        PosSettings.setAutoAcceptIncludeSelfDelivery(autoAcceptIncludeSelfDeliveryCb.isChecked());


        // Runs after all receive flags are written, so it sees the new values.
        TakeOutOrderHelper.refreshOneKeySwitch();

        // PollingManager is started or stopped only when the auto setting actually changed. Saving
        // an unchanged screen leaves it as it was.
        if (trigger) {
            if (settingAntuCb.isChecked()) {
                PollingManager.getInstance().start();
            } else {
                PollingManager.getInstance().stop();
            }
        }

        // Whenever auto handling is on, a refresh is requested, even if nothing changed.
        if (settingAntuCb.isChecked()) {
            PollingManager.getInstance().refresh(null);
        }

        // 保存后的快照，用于与保存前对比，输出变更日志
        SettingSnapshot after = SettingSnapshot.capture();
        AppLogger.info("网单设置保存，变更项：" + before.diff(after) + "，完整快照：" + after.describe());
    }


    private void syncTakeoutSettingCb() {
        // While take-out receiving is disabled, the master is forced off whatever the children
        // show.
        if (AppSettings.takeoutReceiveDisabled) {
            takeoutSettingCb.setChecked(false);
        } else if (receiveEleCb.isChecked() || receiveMeituanCb.isChecked() || receiveKoubeiCb.isChecked() || receiveZiyingCb.isChecked() || receiveJingdongCb.isChecked() || receiveDouyinHourCb.isChecked() || receive_uber_cb.isChecked() || receive_foodpanda_cb.isChecked() || receive_grabfood_cb.isChecked() || receive_douyin_diandan_cb.isChecked() || receive_hungrypanda_cb.isChecked()) {
            if (!takeoutSettingCb.isChecked()) {
                takeoutSettingCb.setChecked(true);
            }
        } else {
            takeoutSettingCb.setChecked(false);
        }
    }

    private void syncSettingAutoCb() {
        // Same rule for the auto group: the master is on if any of the four children is on, and
        // off otherwise.
        if (receiveCb.isChecked() || kdsCb.isChecked() || deliveryCb.isChecked() || checkoutCb.isChecked()) {
            if (!settingAntuCb.isChecked()) {
                settingAntuCb.setChecked(true);
            }
        } else {
            settingAntuCb.setChecked(false);
        }
    }

    private void requestShunfengGoodsTypes() {
        // If cargo types are already cached in AppSettings.deliverGoodsType, the dialog opens
        // without a network call.
        DeliverGoodsType deliverGoodsType = AppSettings.deliverGoodsType;
        if (deliverGoodsType != null && ListUtils.isNotEmpty(deliverGoodsType.getCargoTypes())) {
            showGoodsTypeDialog();
            return;
        }

        showLoading();
        TakeOutOrderHelper.queryLogisticsPlatforms("ShunFeng", 104, new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                hideLoading();
                // On a failed response, the first server message is shown when present and the box
                // is unchecked, so it never stays checked without a stored type.
                if (!respondData.isSuccess()) {
                    String[] error_messages = respondData.getMessages();
                    AppLogger.log("chl", " error message : " + Arrays.toString(error_messages));

                    if (error_messages != null && error_messages.length > 0) {
                        ManagerApp.getInstance().showToast(error_messages[0]);
                    }

                    shunfengDefaultGoodsTypeCb.setChecked(false);
                } else {
                    DeliverGoodsType deliverGoodsType = (DeliverGoodsType) respondData.getResult();
                    // A successful result is cached even if its list is empty. A later call with
                    // an empty cache still queries again, because the check above requires a
                    // non-empty list.
                    AppSettings.deliverGoodsType = deliverGoodsType;
                    if (deliverGoodsType != null && !ListUtils.isEmpty(deliverGoodsType.getCargoTypes())) {
                        showGoodsTypeDialog();
                    } else {
                        showMessage(R.string.can_not_get_message);
                        shunfengDefaultGoodsTypeCb.setChecked(false);
                    }
                }
            }

            @Override
            public void error(ApiRespondData respondData) {
                // A transport error also unchecks the box, leaving the stored type unchanged.
                hideLoading();
                shunfengDefaultGoodsTypeCb.setChecked(false);
            }
        });
    }

    private void showGoodsTypeDialog() {
        // cargoTypes is read from the cache and is final so the listener can index into it. The
        // caller only gets here when the list is non-empty.
        final List<DeliverGoodsType.CargoTypesBean> cargoTypes = AppSettings.deliverGoodsType.getCargoTypes();
        // -1 is passed so the dialog opens with nothing preselected.
        int defaultPosition = -1;
        ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
        for (int i = 0; i < cargoTypes.size(); i++) {
            singleItemSelectBeans.add(new SingleItemSelectBean(cargoTypes.get(i).getTypeName()));
        }

        BaseDialogFragment dialogFragment = SingleItemButtonSelectDialog.newInstance(getString(R.string.title_deliver_goods_type),
                getString(R.string.ok), singleItemSelectBeans, defaultPosition);
        dialogFragment.show(this);
        dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent data) {
                // Returns -1 when the extra is absent. Any index outside the list unchecks the box
                // and stores nothing. For example, position 2 of a three-item list stores that
                // item's type, while 3 is rejected.
                int position = data.getIntExtra("defaultPosition", -1);
                if (position < 0 || position >= cargoTypes.size()) {
                    shunfengDefaultGoodsTypeCb.setChecked(false);
                    return;
                }

                int type = cargoTypes.get(position).getType();
                PosSettings.setDeliverGoodsType(type);
                AppSettings.defaultDeliverGoodsType = type;
            }

            @Override
            public void onCancel() {
                shunfengDefaultGoodsTypeCb.setChecked(false);
            }

            // Dismissing without a stored type unchecks the box. With a type stored, the box stays
            // checked.
            @Override
            public void onDismiss() {
                if (PosSettings.getDeliverGoodsType() <= -1) {
                    shunfengDefaultGoodsTypeCb.setChecked(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Settings are saved before super.onDestroy, while the bound views can still be read.
        saveSettings();
        super.onDestroy();
    }


    @Override
    public void goBack() {
        // With at least one queried order, the list is returned with RESULT_OK and the activity
        // finishes. Otherwise the base class's back handling runs.
        if (ListUtils.isNotEmpty(queryOrders)) {
            Intent intent = new Intent();
            intent.putExtra("queryOrders", queryOrders);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.goBack();
        }
    }

    /**
     * 网单设置完整状态快照，用于记录设置保存前后的变更
     */
    private static class SettingSnapshot {
        /**
         * One flag per stored setting, read from PosSettings. douyin has no box on this screen, so
         * it only shows up in the logs.
         */
        boolean settingAuto;
        boolean receive;
        boolean kds;
        boolean delivery;
        boolean checkout;
        boolean appointmentAuto;
        boolean receiveTakeout;
        boolean ele;
        boolean meituan;
        boolean koubei;
        boolean ziying;
        boolean douyin;
        boolean douyinHour;
        boolean jingdong;
        boolean uber;
        boolean foodPanda;
        boolean grabFood;
        boolean douyinDiandan;
        boolean hungryPanda;
        boolean orderPrompt;
        boolean printReceipt;
        boolean inStorePrintReceipt;
        boolean fnNeedWeight;
        boolean webOrderPrintComboDetail;
        boolean autoAcceptIncludeSelfDelivery;

        /**
         * 捕获当前所有网单设置值
         */
        static SettingSnapshot capture() {
            // Reads persisted values, not the checkboxes, so a snapshot taken before and after
            // saveSettings shows what the save changed.
            SettingSnapshot s = new SettingSnapshot();
            s.settingAuto = PosSettings.isAutoSetting();
            s.receive = PosSettings.isAutoReceive();
            s.kds = PosSettings.isAutoKds();
            s.delivery = PosSettings.isAutoDelivery();
            s.checkout = PosSettings.isAutoCheckOut();
            s.appointmentAuto = PosSettings.isAppointmentOrderManualCb();
            s.receiveTakeout = PosSettings.isReceiverTakeOut();
            s.ele = PosSettings.isReceiveEleOrder();
            s.meituan = PosSettings.isReceiveMeituanOrder();
            s.koubei = PosSettings.isReceiveKoubeiOrder();
            s.ziying = PosSettings.isReceiveZiyingOrder();
            s.douyin = PosSettings.isReceiveDouyinOrder();
            s.douyinHour = PosSettings.isReceiveDouyinHourOrder();
            s.jingdong = PosSettings.isReceiveJingdongOrder();
            s.uber = PosSettings.isReceiveUberOrder();
            s.foodPanda = PosSettings.isReceiveFoodPandaOrder();
            s.grabFood = PosSettings.isReceiveGrabFoodOrder();
            s.douyinDiandan = PosSettings.isReceiveDouyinDiandanOrder();
            s.hungryPanda = PosSettings.isReceiveHungryPandaOrder();
            s.orderPrompt = PosSettings.isWebOrderPrompt();
            s.printReceipt = PosSettings.isTakeOutOrderPrintReceipt();
            s.inStorePrintReceipt = PosSettings.isInStoreOrderPrintReceipt();
            s.fnNeedWeight = PosSettings.isFnNeedWeight();
            s.webOrderPrintComboDetail = PosSettings.isWebOrderPrintComboDetail();
            s.autoAcceptIncludeSelfDelivery = PosSettings.isAutoAcceptIncludeSelfDelivery();
            return s;
        }

        /**
         * 比较两次快照的差异，仅输出发生变化的项，格式为 名称:旧值->新值
         */
        String diff(SettingSnapshot other) {
            // Labels follow a fixed order. Example: if only settingAuto went false→true and ELE
            // true→false, the result is "settingAuto:false->true, ELE:true->false".
            StringBuilder sb = new StringBuilder();
            appendChange(sb, "settingAuto", this.settingAuto, other.settingAuto);
            appendChange(sb, "receive", this.receive, other.receive);
            appendChange(sb, "kds", this.kds, other.kds);
            appendChange(sb, "delivery", this.delivery, other.delivery);
            appendChange(sb, "checkout", this.checkout, other.checkout);
            appendChange(sb, "appointmentAuto", this.appointmentAuto, other.appointmentAuto);
            appendChange(sb, "receiveTakeout", this.receiveTakeout, other.receiveTakeout);
            appendChange(sb, "ELE", this.ele, other.ele);
            appendChange(sb, "MeiTuan", this.meituan, other.meituan);
            appendChange(sb, "KouBei", this.koubei, other.koubei);
            appendChange(sb, "ZiYing", this.ziying, other.ziying);
            appendChange(sb, "Douyin", this.douyin, other.douyin);
            appendChange(sb, "DouyinHour", this.douyinHour, other.douyinHour);
            appendChange(sb, "Jingdong", this.jingdong, other.jingdong);
            appendChange(sb, "Uber", this.uber, other.uber);
            appendChange(sb, "FoodPanda", this.foodPanda, other.foodPanda);
            appendChange(sb, "GrabFood", this.grabFood, other.grabFood);
            appendChange(sb, "抖音团购在线点单", this.douyinDiandan, other.douyinDiandan);
            appendChange(sb, "HungryPanda", this.hungryPanda, other.hungryPanda);
            appendChange(sb, "orderPrompt", this.orderPrompt, other.orderPrompt);
            appendChange(sb, "printReceipt", this.printReceipt, other.printReceipt);
            appendChange(sb, "inStorePrintReceipt", this.inStorePrintReceipt, other.inStorePrintReceipt);
            appendChange(sb, "fnNeedWeight", this.fnNeedWeight, other.fnNeedWeight);
            appendChange(sb, "webOrderPrintComboDetail", this.webOrderPrintComboDetail, other.webOrderPrintComboDetail);
            appendChange(sb, "AutoAcceptIncludeSelfDelivery", this.autoAcceptIncludeSelfDelivery, other.autoAcceptIncludeSelfDelivery);
            return sb.length() == 0 ? "无" : sb.toString();
        }

        /**
         * Adds nothing for unchanged values. The separator is written only when something is
         * already in sb, so the output never starts with a comma.
         */
        private void appendChange(StringBuilder sb, String label, boolean before, boolean after) {
            if (before != after) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(label).append(":").append(before).append("->").append(after);
            }
        }

        /**
         * 完整描述快照所有字段，用于日志输出
         */
        String describe() {
            // Lists every field in the same order as diff, whether or not it changed. Example
            // start: "settingAuto=true, receive=false".
            StringBuilder sb = new StringBuilder();
            appendField(sb, "settingAuto", settingAuto);
            appendField(sb, "receive", receive);
            appendField(sb, "kds", kds);
            appendField(sb, "delivery", delivery);
            appendField(sb, "checkout", checkout);
            appendField(sb, "appointmentAuto", appointmentAuto);
            appendField(sb, "receiveTakeout", receiveTakeout);
            appendField(sb, "ELE", ele);
            appendField(sb, "MeiTuan", meituan);
            appendField(sb, "KouBei", koubei);
            appendField(sb, "ZiYing", ziying);
            appendField(sb, "Douyin", douyin);
            appendField(sb, "DouyinHour", douyinHour);
            appendField(sb, "Jingdong", jingdong);
            appendField(sb, "Uber", uber);
            appendField(sb, "FoodPanda", foodPanda);
            appendField(sb, "GrabFood", grabFood);
            appendField(sb, "抖音团购在线点单", douyinDiandan);
            appendField(sb, "HungryPanda", hungryPanda);
            appendField(sb, "orderPrompt", orderPrompt);
            appendField(sb, "printReceipt", printReceipt);
            appendField(sb, "inStorePrintReceipt", inStorePrintReceipt);
            appendField(sb, "fnNeedWeight", fnNeedWeight);
            appendField(sb, "webOrderPrintComboDetail", webOrderPrintComboDetail);
            appendField(sb, "AutoAcceptIncludeSelfDelivery", autoAcceptIncludeSelfDelivery);
            return sb.toString();
        }

        /**
         * The ", " separator is added before every entry except the first, based only on whether
         * sb is still empty.
         */
        private void appendField(StringBuilder sb, String label, boolean value) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(label).append("=").append(value);
        }
    }
}
