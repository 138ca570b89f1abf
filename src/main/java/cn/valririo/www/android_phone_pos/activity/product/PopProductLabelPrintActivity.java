/*
 * Shows the handed product's name, with its quantity cut to a whole number as the label count. On
 * OK, a whole number of at least 1 is written back as the product's quantity, and one label job
 * for that single product is queued with the current label flags and template. The product then
 * returns with RESULT_OK. Any other input gets an error on the field, and the screen stays open.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.AppConfig;
import app.common.AppSettings;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.ProductLabelPrinter;
import cn.valririo.www.mo.Product;

/**
 * Label printing of the product the search hands over (extras "product", "intentType"): its name and
 * the number of labels (the product's quantity); print queues the product's label job as the selling
 * screen does for its request 84, and answers the "product" with that number.
 */
public class PopProductLabelPrintActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_product_label_print_print);
        final Product product = (Product) getIntent().getSerializableExtra("product");
        ((TextView) findViewById(R.id.title_tv)).setText(product.getSdkProduct().getName());
        final EditText qtyEt = (EditText) findViewById(R.id.input_et);
        // intValue drops the fraction, so a quantity of 2.5 starts the field at 2.
        qtyEt.setText(String.valueOf(product.getQty().intValue()));
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            int qty;
            try {
                qty = Integer.parseInt(qtyEt.getText().toString().trim());
            } catch (NumberFormatException e) {
                // Blank or non-numeric text counts as 0, so the check below refuses it too.
                qty = 0;
            }
            if (qty < 1) {
                qtyEt.setError(getString(R.string.label_print_print));
                return;
            }
            product.setQty(new BigDecimal(qty));
            List<Product> labelProducts = new ArrayList<>(1);
            labelProducts.add(product);
            // The job gets its own copy of the flags array, so flipping a flag in AppSettings
            // later does not change this queued job.
            BasePrintJob printJob = new ProductLabelPrinter(labelProducts,
                    (boolean[]) AppSettings.labelPrintFlags.clone(),
                    new String(AppSettings.labelPrintTemplate));
            printJob.setHaveToTrace(true);
            AppConfig.printManager.addPrintJob(printJob);
            // The answered product carries the new label count as its quantity.
            setResult(RESULT_OK, new Intent().putExtra("product", product));
            finish();
        });
    }
}
