package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.function.Consumer;

import app.common.AppSettings;
import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.activity.setting.cloud_printer.CloudPrinterActivity;
import cn.valririo.www.android_phone_pos.activity.setting.printer.KitchenPrinterV2Activity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutSettingActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.FeatureSwitch;

/**
 * The settings entry (main menu 12, the kiosk's settings): the switches of the settings a job
 * reads, and a list of the settings screens, each opened by a tap.
 */
public class SettingActivity extends BaseActivity {

    private static final int[] LABELS = {R.string.card_rule_rule, R.string.menu_label_printer,
            R.string.cloud_printer, R.string.kitchen_printer_v2, R.string.takeout_setting,
            R.string.kiosk_setting};
    private static final Class<?>[] SCREENS = {CardReadRuleActivity.class, LabelPrinterActivity.class,
            CloudPrinterActivity.class, KitchenPrinterV2Activity.class, TakeOutSettingActivity.class,
            KioskSettingActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        bindSwitch(R.id.pay_on_main_sw, PosSettings.isPayOnMain(), on -> PosSettings.setPayOnMain(on));
        bindSwitch(R.id.scanning_coupon_order_sw, PosSettings.isScanningCouponOrder(),
                on -> PosSettings.setScanningCouponOrder(on));
        bindSwitch(R.id.edit_customer_auth_sw, AppSettings.editCustomerAuth,
                on -> PosSettings.setEditCustomerAuth(AppSettings.editCustomerAuth = on));
        // the customer detail's prepaid-card entry
        bindSwitch(R.id.customer_prepaid_sw, AppSettings.customerPrepaidEnabled, on -> getSharedPreferences(AppSettings.PREFS_NAME,
                MODE_PRIVATE).edit().putBoolean("customerPrepaidEnabled", AppSettings.customerPrepaidEnabled = on).apply());
        // the customer's pass-card list ticks cards for the sale instead of using one at a time
        bindSwitch(R.id.pass_product_select_sw, AppSettings.passProductSelectMode, on -> getSharedPreferences(AppSettings.PREFS_NAME,
                MODE_PRIVATE).edit().putBoolean("passProductSelectMode", AppSettings.passProductSelectMode = on).apply());
        // a product tapped again raises its line instead of adding one
        bindSwitch(R.id.merge_same_products_sw, AppSettings.mergeSameProducts,
                on -> PosSettings.setMergeSameProducts(AppSettings.mergeSameProducts = on));
        // the kiosk (app mode 4) opens at the next sign-in
        bindSwitch(R.id.kiosk_mode_sw, AppSettings.appMode == 4,
                on -> PosSettings.setAppMode(AppSettings.appMode = on ? 4 : 0));
        // the appointment shop (shop type 4): the main screen opens in the appointment mode at the next sign-in
        bindSwitch(R.id.appointment_shop_sw, AppSettings.shopType == 4,
                on -> PosSettings.setShopType(AppSettings.shopType = on ? 4 : 0));
        // product add (menu 5), the product picture's tap, a tap counting one in check mode, the flow-out
        // product opening its edit screen, a disabled product found by the search offered for edit, and the edition's VIP flow (shelf stock-taking for menu 6)
        bindSwitch(R.id.product_add_sw, AppSettings.productAddEnabled,
                on -> PosSettings.setProductAddEnabled(AppSettings.productAddEnabled = on));
        bindSwitch(R.id.click_enabled_sw, AppSettings.clickEnabled,
                on -> PosSettings.setClickEnabled(AppSettings.clickEnabled = on));
        bindSwitch(R.id.check_add_mode_sw, AppSettings.checkAddMode == 1,
                on -> PosSettings.setCheckAddMode(AppSettings.checkAddMode = on ? 1 : 0));
        bindSwitch(R.id.flow_out_select_mode_sw, AppSettings.flowOutSelectMode == 1,
                on -> PosSettings.setFlowOutSelectMode(AppSettings.flowOutSelectMode = on ? 1 : 0));
        bindSwitch(R.id.disabled_dialog_sw, AppSettings.disabledDialogEnabled,
                on -> PosSettings.setDisabledDialogEnabled(AppSettings.disabledDialogEnabled = on));
        bindSwitch(R.id.vip_flow_sw, FeatureSwitch.isVipFlowEnabled(), on -> getSharedPreferences(FeatureSwitch.PREFS,
                MODE_PRIVATE).edit().putBoolean("isVipFlowEnabled", on).apply());
        // the edition's optional features (with the store's option, the wipe key's custom rounding); turned on, the
        // built-in label templates the app's start puts in under this switch are put in now
        bindSwitch(R.id.feature_enabled_sw, FeatureSwitch.isEnabled(), on -> {
            getSharedPreferences(FeatureSwitch.PREFS, MODE_PRIVATE).edit().putBoolean("enabled", on).apply();
            if (on) app.db.LabelTemplateDao.getInstance().insertPresets();
        });
        // a web order's serial-numbered lines are picked before its checkout (the edition's switch)
        bindSwitch(R.id.sn_scan_sw, cn.valririo.www.util.DeviceTypeUtil.isSnScanEnabled(), on -> getSharedPreferences(FeatureSwitch.PREFS,
                MODE_PRIVATE).edit().putBoolean("isSnScanEnabled", on).apply());
        // the edition's order source: the history search's source picker and labels
        bindSwitch(R.id.order_source_sw, FeatureSwitch.isOrderSourceEnabled(), on -> getSharedPreferences(FeatureSwitch.PREFS,
                MODE_PRIVATE).edit().putBoolean("isOrderSourceEnabled", on).apply());
        // shelf stock-taking's batch products go to the batch screens; a scan counts one (no quantity popup)
        bindSwitch(R.id.batch_switch_sw, AppSettings.batchSwitch, on -> getSharedPreferences(AppSettings.PREFS_NAME,
                MODE_PRIVATE).edit().putBoolean("batchSwitch", AppSettings.batchSwitch = on).apply());
        bindSwitch(R.id.merge_mode_sw, AppSettings.mergeMode != 0, on -> getSharedPreferences(AppSettings.PREFS_NAME,
                MODE_PRIVATE).edit().putInt("mergeMode", AppSettings.mergeMode = on ? 1 : 0).apply());
        // the edition's colour-size mode: the OCR purchase table goes to the colour-size table and flow-in
        bindSwitch(R.id.color_size_mode_sw, FeatureSwitch.isColorSizeMode(), on -> getSharedPreferences(FeatureSwitch.PREFS,
                MODE_PRIVATE).edit().putBoolean("isColorSizeMode", on).apply());
        // menu "product edit" (code 29) takes a tap; the edit list merges a goods number's products (the edition's switch)
        bindSwitch(R.id.product_edit_sw, AppSettings.productEditEnabled, on -> getSharedPreferences(AppSettings.PREFS_NAME,
                MODE_PRIVATE).edit().putBoolean("productEditEnabled", AppSettings.productEditEnabled = on).apply());
        bindSwitch(R.id.goods_no_merge_sw, cn.valririo.www.util.DeviceTypeUtil.isGoodsNoMergeSupported(), on -> getSharedPreferences(FeatureSwitch.PREFS,
                MODE_PRIVATE).edit().putBoolean("isGoodsNoMergeSupported", on).apply());
        // the till's own rounding (1 to 4); 0 leaves the store's option to choose it
        android.widget.Spinner rounding = (android.widget.Spinner) findViewById(R.id.rounding_mode_sp);
        rounding.setAdapter(ArrayAdapter.createFromResource(this, R.array.rounding_modes, android.R.layout.simple_spinner_item));
        rounding.setSelection(Math.max(0, Math.min(4, AppSettings.roundingMode)), false);
        rounding.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE).edit().putInt("roundingMode", AppSettings.roundingMode = position).apply();
                app.common.RamStatic.applyRoundingMode(app.common.RamStatic.userOption);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // the main screen's sync timer: 0 off, 1-5 every 1, 2, 3, 5 or 10 minutes (restarted when main resumes)
        android.widget.Spinner interval = (android.widget.Spinner) findViewById(R.id.notify_interval_sp);
        interval.setAdapter(ArrayAdapter.createFromResource(this, R.array.notify_intervals, android.R.layout.simple_spinner_item));
        interval.setSelection(Math.max(0, Math.min(5, PosSettings.getNotifyIntervalValue())), false);
        interval.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE).edit().putInt("notifyIntervalValue", position).apply();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // the build's name (appName): "tyro"/"elc" open the kiosk's pay-type popup; empty is the plain build
        android.widget.EditText appName = (android.widget.EditText) findViewById(R.id.app_name_et);
        appName.setText(AppSettings.appName);
        appName.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable text) {
                getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE).edit()
                        .putString("appName", AppSettings.appName = text.toString().trim()).apply();
            }
        });
        String[] items = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            items[i] = getString(LABELS[i]);
        }
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, SCREENS[position])));
    }

    /** Shows the stored value on the switch; a tap stores the new one. */
    private void bindSwitch(int id, boolean on, Consumer<Boolean> store) {
        CompoundButton button = (CompoundButton) findViewById(id);
        button.setChecked(on);
        button.setOnCheckedChangeListener((view, checked) -> store.accept(checked));
    }
}
