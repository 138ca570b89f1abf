/*
 * Keeps a map from web order lines to their picked serial numbers, listing each line with its
 * picked count over its quantity. Tapping a line starts PopSnProductInput for a result with that
 * line and its serial list. The returned list replaces the entry and the rows are redrawn. Result
 * code 1 then opens the next line in list order. OK and back both return the map through answer.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.web_order.Item;

/**
 * The serial numbers picked for each line of a web order (extra "productSnMap": line -> serial
 * numbers). A tap on a line opens its picker (PopSnProductInput); the picker's "next" goes on to
 * the following line. OK answers RESULT_OK, back answers RESULT_CANCELED, both with the map as it
 * stands.
 */
public class ProductSnDetailActivity extends BaseActivity {

    /**
     * Identifies the picker's replies in onActivityResult.
     */
    private static final int REQUEST_SN = 1;

    private HashMap<Item, ArrayList<String>> productSnMap;
    /**
     * The map's keys are copied once in onCreate. List rows and the "next line" step both follow
     * this fixed order, which is the HashMap's iteration order.
     */
    private final List<Item> lines = new ArrayList<>();
    private ListView lineList;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productSnMap = (HashMap<Item, ArrayList<String>>) getIntent().getSerializableExtra("productSnMap");
        if (productSnMap == null) {
            productSnMap = new HashMap<>();
        }
        // With no map passed in, the list is empty and OK returns an empty map.
        lines.addAll(productSnMap.keySet());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        lineList = new ListView(this);
        lineList.setId(R.id.product_sn_lv);
        lineList.setOnItemClickListener((parent, view, position, id) -> openLine(position));
        root.addView(lineList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setId(R.id.product_sn_ok_btn);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> answer(RESULT_OK));
        root.addView(ok);
        setContentView(root);
        showLines();
    }

    private void showLines() {
        List<String> rows = new ArrayList<>();
        for (Item line : lines) {
            // For example, two serials picked for quantity 3 shows "name  2/3". intValue() drops
            // any fraction, so quantity 3.5 shows as 3.
            rows.add(line.getProductName() + "  " + productSnMap.get(line).size() + "/" + line.getProductQuantity().intValue());
        }
        lineList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void openLine(int position) {
        Intent intent = new Intent(this, PopSnProductInput.class);
        intent.putExtra("product", lines.get(position));
        intent.putExtra("productSns", productSnMap.get(lines.get(position)));
        startActivityForResult(intent, REQUEST_SN);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and replies without data, leave every line unchanged.
        if (requestCode != REQUEST_SN || data == null) {
            return;
        }
        Item line = (Item) data.getSerializableExtra("product");
        // The returned list replaces the line's whole entry; nothing is merged with the old list.
        productSnMap.put(line, (ArrayList<String>) data.getSerializableExtra("productSns"));
        showLines();
        // If the returned line is not in lines, indexOf gives -1 and next becomes 0, so result
        // code 1 reopens the first line.
        int next = lines.indexOf(line) + 1;
        // With three lines, code 1 on index 1 opens index 2. On the last line, next equals the
        // size and nothing opens.
        if (resultCode == 1 && next < lines.size()) {
            openLine(next);
        }
    }

    @Override
    public void onBackPressed() {
        answer(RESULT_CANCELED);
    }

    private void answer(int resultCode) {
        setResult(resultCode, new Intent().putExtra("productSnMap", productSnMap));
        finish();
    }
}
