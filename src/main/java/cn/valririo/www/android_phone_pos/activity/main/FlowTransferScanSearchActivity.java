package cn.valririo.www.android_phone_pos.activity.main;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;

/**
 * The flow-out scan menu's camera choice (ActivityLauncher.openFlowTransferScanSearch, no result
 * read): a typed barcode or name finds the product; one match (or the row tapped among several) is
 * held in sdkUserState.resumeList, and the main screen, coming back, adds it to the flow-out mode
 * as a scan does (its count with the stock).
 */
public class FlowTransferScanSearchActivity extends BaseActivity {

    private final List<SdkProduct> found = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_transfer_scan_search);
        EditText keyword = findViewById(R.id.keyword_et);
        ListView list = findViewById(R.id.list_ls);
        findViewById(R.id.search_btn).setOnClickListener(v -> search(keyword.getText().toString(), list));
        list.setOnItemClickListener((parent, view, position, id) -> add(found.get(position)));
    }

    private void search(String text, ListView list) {
        found.clear();
        Cursor cursor = ProductTable.getInstance().searchCursor(StringUtil.clean(text), RamStatic.getDataType(1));
        while (cursor != null && cursor.moveToNext()) {
            found.add(ProductTable.getInstance().readSdkProduct(cursor));
        }
        DbHelper.closeCursor(cursor);
        if (found.isEmpty()) {
            showToast(R.string.product_not_found);
        } else if (found.size() == 1) {
            add(found.get(0));
            return;
        }
        List<String> rows = new ArrayList<>();
        for (SdkProduct product : found) {
            rows.add(product.getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void add(SdkProduct product) {
        RamStatic.sdkUserState.resumeList.add(new Product(product, BigDecimal.ONE));
        RamStatic.sdkUserState.needResume = true;
        finish();
    }
}
