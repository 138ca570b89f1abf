package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkProduct;

/**
 * Trace code collect (main menu 18; in no file of the commit): a product's barcode chooses the
 * product, then a scanned link (what the main screen takes as a trace code) is kept as its traceCode
 * in the local product table, where the main screen and the product search find it. No file names a
 * server path for it.
 */
public class ProductTraceCodeMainActivity extends BaseActivity {

    private SdkProduct product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_code);
        ((EditText) findViewById(R.id.keyword_et)).setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
            scan(v.getText().toString().trim());
            v.setText("");
            return true;
        });
    }

    private void scan(String code) {
        TextView productTv = (TextView) findViewById(R.id.name_tv);
        if (product != null && code.toLowerCase().startsWith("http")) {
            ProductTable.getInstance().updateTraceCode(product.getUid(), code);
            productTv.setText(getString(R.string.trace_code_collected, product.getName(), code));
            return;
        }
        product = ProductTable.getInstance().findByBarcode(code);
        if (product == null) {
            showToast(getString(R.string.barcode_product_not_found, code));
            productTv.setText("");
            return;
        }
        productTv.setText(product.getName());
    }
}
