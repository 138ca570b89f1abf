package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valririo.www.android_phone_pos.activity.setting.cloud_printer.CloudPrinterActivity;
import cn.valririo.www.android_phone_pos.activity.setting.printer.KitchenPrinterV2Activity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The settings entry (main menu 12, the kiosk's settings): a list of the settings screens, each
 * opened by a tap.
 */
public class SettingActivity extends BaseActivity {

    private static final int[] LABELS = {R.string.card_rule_rule, R.string.menu_label_printer,
            R.string.cloud_printer, R.string.kitchen_printer_v2,
            R.string.kiosk_setting};
    private static final Class<?>[] SCREENS = {CardReadRuleActivity.class, LabelPrinterActivity.class,
            CloudPrinterActivity.class, KitchenPrinterV2Activity.class,
            KioskSettingActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_menu5);
        String[] items = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            items[i] = getString(LABELS[i]);
        }
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, SCREENS[position])));
    }
}
