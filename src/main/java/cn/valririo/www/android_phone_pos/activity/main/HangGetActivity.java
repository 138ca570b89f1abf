package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.util.MoneyUtil;

/**
 * The hung orders (ActivityLauncher.startHangGet, request 50): RamStatic.hangReceipts by mark
 * number, amount and time. With one tapped, "get" makes it (with the other parts of its table order) the
 * sale's hangReceipts and closes with
 * RESULT_OK (MainActivity merges it into the cart for checkout); "add" closes with 440 and the
 * receipt as "hangTable" (MainActivity's hang-add mode).
 */
public class HangGetActivity extends BaseActivity {

    private final List<HangReceipt> receipts = new ArrayList<>();
    private HangReceipt selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        List<String> rows = new ArrayList<>();
        if (RamStatic.hangReceipts != null) {
            for (HangReceipt receipt : RamStatic.hangReceipts) {
                receipts.add(receipt);
                StringBuilder tables = new StringBuilder(); // an order hung on tables is named by them
                if (receipt.getSdkRestaurantTables() != null) {
                    for (cn.valririo.www.vo.SdkRestaurantTable table : receipt.getSdkRestaurantTables()) {
                        tables.append(table.getName()).append(' ');
                    }
                }
                rows.add(tables + receipt.getMarkNO() + "  " + MoneyUtil.format(receipt.getAmount()) + "  " + receipt.getDatetime());
            }
        }
        ListView listView = new ListView(this);
        listView.setId(R.id.hang_get_ls);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> selected = receipts.get(position));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button getBtn = new Button(this);
        getBtn.setId(R.id.hang_get_btn);
        getBtn.setText(R.string.hang_get_back);
        getBtn.setOnClickListener(v -> getBack());
        root.addView(getBtn);

        Button addBtn = new Button(this);
        addBtn.setId(R.id.hang_get_add_btn);
        addBtn.setText(R.string.hang_add);
        addBtn.setOnClickListener(v -> addTo());
        root.addView(addBtn);

        setContentView(root);
    }

    private void getBack() {
        if (selected == null) {
            return;
        }
        List<HangReceipt> taken = new ArrayList<>();
        for (HangReceipt receipt : receipts) { // a table order comes back with all its parts (one sameId)
            if (receipt == selected || (selected.getSdkRestaurantTables() != null && !selected.getSdkRestaurantTables().isEmpty()
                    && receipt.getSameId() == selected.getSameId())) {
                taken.add(receipt);
            }
        }
        RamStatic.sdkUserState.hangReceipts = taken;
        setResult(RESULT_OK);
        finish();
    }

    private void addTo() {
        if (selected == null) {
            return;
        }
        setResult(440, new Intent().putExtra("hangTable", selected));
        finish();
    }
}
