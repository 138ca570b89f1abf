package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import app.adapter.MenuAdapter;
import app.common.AppSettings;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The main menu (ActivityLauncher.startMenu, request 7): the MenuAdapter grid of the entries
 * MainActivity.onActivityResult dispatches; a tap returns the entry's code as the "menu" extra.
 * Cells the adapter disables (order goods without its VIP, padding) take no tap; product add
 * answers only while it is enabled. Entries whose screens are in no file of the build (setting plan,
 * store daily, bake appointment) are not listed; nor is 43 (the shelf stock-taking without the
 * right), as no label is told to be its.
 */
public class MenuActivity extends BaseActivity {

    /** Label and menu code of each entry, in grid order. */
    private static final int[][] ENTRIES = {
            {R.string.menu_handover, 0},
            {R.string.menu_product_back, 2},
            {R.string.menu_add_customer, 3},
            {R.string.menu_ticket_history, 4},
            {R.string.menu_product_add, 5},
            {R.string.menu_check_collect_new, 6},
            {R.string.menu_product_check_zero, 7},
            {R.string.menu_discard, 8},
            {R.string.menu_product_flow_out, 9},
            {R.string.main_menu_daily_statement, 10},
            {R.string.menu_product_check, 11},
            {R.string.menu_setting, 12},
            {R.string.menu_hang_get, 16},
            {R.string.menu_produce, 17},
            {R.string.menu_product_trace_code_collect, 18},
            {R.string.menu_order_goods, 19},
            {R.string.menu_product_flow_in, 20},
            {R.string.menu_flow_in_ocr, 21},
            {R.string.menu_label_print, 22},
            {R.string.menu_billing, 25},
            {R.string.menu_web_order, 26},
            {R.string.menu_looking, 27},
            {R.string.menu_wholesale_refund, 28},
            {R.string.menu_product_edit, 29}, // the category chooser of code 29 opens the chosen category's edit list
            {R.string.menu_case_product, 31},
            {R.string.menu_product_flow_sync, 32},
            {R.string.menu_adjust_price, 33},
            {R.string.menu_acceptance_notice, 34},
            {R.string.menu_outbound, 35},
            {R.string.menu_partner, 36},
            {R.string.menu_chinese_food_rfid_binding, 38},
            {R.string.menu_stock_search, 39},
            {R.string.menu_prepaidcard, 40},
            {R.string.menu_quick_ordering, 45},
            {R.string.menu_whole_sale_order, 48},
            {R.string.menu_chinese_food_appointment, 49},
            {R.string.menu_discount_code_print, 50},
            {R.string.menu_barcode_looking, 52},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        String[] items = new String[ENTRIES.length];
        for (int i = 0; i < ENTRIES.length; i++) {
            items[i] = getString(ENTRIES[i][0]);
        }
        final MenuAdapter adapter = new MenuAdapter(this, items);
        GridView grid = (GridView) findViewById(R.id.menu_gv);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (!adapter.isEnabled(position)
                    || (ENTRIES[position][0] == R.string.menu_product_add && !AppSettings.productAddEnabled)
                    || (ENTRIES[position][0] == R.string.menu_product_edit && !AppSettings.productEditEnabled)) {
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("menu", ENTRIES[position][1]));
            finish();
        });
    }
}
