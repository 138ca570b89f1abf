/*
 * Searches the local product table when the keyboard's search or enter action fires, and shows
 * each match as one text row of name, sell price and stock.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkProduct;

/**
 * The kiosk's product query (kiosk menu 3): the enabled products of the local product table whose name or
 * barcode holds the typed text, each by name, price and stock.
 */
public class ProductQueryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_query);
        EditText keyword = (EditText) findViewById(R.id.keyword_et);
        ListView list = (ListView) findViewById(R.id.list_ls);
        keyword.setOnEditorActionListener((view, actionId, event) -> {
            // Other editor actions return false, so the text field handles them as usual and no
            // search runs.
            if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_NULL) {
                return false;
            }
            List<String> rows = new ArrayList<>();
            for (SdkProduct product : ProductTable.getInstance().listByKeyword(keyword.getText().toString().trim(), 0, 0, 0)) {
                rows.add(product.getName() + "  " + plain(product.getSellPrice()) + "  " + plain(product.getStock()));
            }
            // A new adapter is built for each search, so the previous results are replaced rather
            // than added to.
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            return true;
        });
    }

    /**
     * Formats a price or stock for a row: null shows as "0", and trailing zeros are dropped, so
     * 12.500 becomes "12.5"; toPlainString keeps 10 as "10" instead of the "1E+1" that
     * stripTrailingZeros would otherwise print.
     */
    private static String plain(BigDecimal value) {
        return value == null ? "0" : value.stripTrailingZeros().toPlainString();
    }
}
