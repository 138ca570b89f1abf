package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkProduct;

/**
 * Looking (main menu 27; in no file of the commit): the enabled products of the local product table
 * whose barcode, name or pinyin hold the typed keyword, each with its sell price and stock.
 */
public class LookingActivity extends BaseActivity {

    /** ProductTable.listByKeyword's search type: 0 any part of barcode, name or pinyin. */
    protected int searchType = 0;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_looking);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_ls)).setAdapter(adapter);
        ((EditText) findViewById(R.id.keyword_et)).setOnEditorActionListener((v, actionId, event) -> {
            look(v.getText().toString().trim());
            return true;
        });
    }

    private void look(String keyword) {
        adapter.clear();
        List<SdkProduct> products = ProductTable.getInstance().listByKeyword(keyword, searchType, 0, 0);
        if (products.isEmpty()) {
            showToast(getString(R.string.barcode_product_not_found, keyword));
            return;
        }
        for (SdkProduct p : products) {
            adapter.add(getString(R.string.looking_product_line, p.getName(), String.valueOf(p.getSellPrice()),
                    p.getStock() == null ? "0" : p.getStock().stripTrailingZeros().toPlainString()));
        }
    }
}
