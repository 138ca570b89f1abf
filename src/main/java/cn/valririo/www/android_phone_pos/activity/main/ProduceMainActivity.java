package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.common.AppConfig;
import app.common.RamStatic;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.ProduceReceiptPrinter;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkProduct;

/**
 * The production (main menu 17; in no file of the commit): each barcode scanned or typed adds one of
 * its product to the products made now (RamStatic.produceProducts); "produce" prints the production
 * slip (ProduceReceiptPrinter, with the materials RamStatic.stockCostMap holds) and empties the list.
 * No file of the commit names a server path or a stock change for it.
 */
public class ProduceMainActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_main);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_ls)).setAdapter(adapter);
        EditText barcodeEt = (EditText) findViewById(R.id.keyword_et);
        barcodeEt.setOnEditorActionListener((v, actionId, event) -> {
            add(v.getText().toString().trim());
            v.setText("");
            return true;
        });
        findViewById(R.id.ok_btn).setOnClickListener(v -> produce());
        refresh();
    }

    private void add(String barcode) {
        SdkProduct product = ProductTable.getInstance().findByBarcode(barcode);
        if (product == null) {
            showToast(getString(R.string.barcode_product_not_found, barcode));
            return;
        }
        for (ProduceProductVo vo : RamStatic.produceProducts) {
            if (vo.getProductUid() == product.getUid()) {
                vo.setProduceQty(vo.getProduceQty().add(BigDecimal.ONE));
                refresh();
                return;
            }
        }
        Long unitUid = product.getBaseUnitUid();
        RamStatic.produceProducts.add(new ProduceProductVo(product, unitUid == null ? 0L : unitUid, BigDecimal.ONE));
        refresh();
    }

    private void produce() {
        if (RamStatic.produceProducts.isEmpty()) {
            return;
        }
        AppConfig.printManager.addPrintJob(new ProduceReceiptPrinter(null, new ArrayList<>(RamStatic.produceProducts),
                RamStatic.stockCostMap, null));
        RamStatic.produceProducts.clear();
        refresh();
    }

    private void refresh() {
        adapter.clear();
        for (ProduceProductVo vo : RamStatic.produceProducts) {
            adapter.add(vo.getProduct().getName() + " x " + vo.getProduceQty().stripTrailingZeros().toPlainString());
        }
    }
}
