package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.common.AppConfig;
import app.common.RamStatic;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.ProductRequestPrinter;
import cn.valririo.www.mo.ProductRequestPrintModel;
import cn.valririo.www.mo.ProductRequestPrintModel.ProductRequestProductItemPrintModel;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkProduct;

/**
 * Order goods (main menu 19 where not refused; in no file of the commit): each barcode scanned or
 * typed adds one of its product to the request; "order" prints the request slip
 * (ProductRequestPrinter: lines at the buy price, sell price beside) and empties the list. No file of
 * the commit names a server path for it.
 */
public class OrderGoodsActivity extends BaseActivity {

    /** The request's lines by product uid, in the order scanned. */
    private final Map<Long, ProductRequestProductItemPrintModel> items = new LinkedHashMap<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_main);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_ls)).setAdapter(adapter);
        ((EditText) findViewById(R.id.keyword_et)).setOnEditorActionListener((v, actionId, event) -> {
            add(v.getText().toString().trim());
            v.setText("");
            return true;
        });
        Button order = (Button) findViewById(R.id.ok_btn);
        order.setText(R.string.menu_order_goods);
        order.setOnClickListener(v -> order());
    }

    private void add(String barcode) {
        SdkProduct product = ProductTable.getInstance().findByBarcode(barcode);
        if (product == null) {
            showToast(getString(R.string.barcode_product_not_found, barcode));
            return;
        }
        ProductRequestProductItemPrintModel line = items.get(product.getUid());
        if (line == null) {
            line = new ProductRequestProductItemPrintModel();
            line.setProductName(product.getName());
            line.setPrice(product.getBuyPrice());
            line.setSellPrice(product.getSellPrice());
            line.setQuantity(BigDecimal.ZERO);
            items.put(product.getUid(), line);
        }
        line.setQuantity(line.getQuantity().add(BigDecimal.ONE));
        refresh();
    }

    private void order() {
        if (items.isEmpty()) {
            return;
        }
        ProductRequestPrintModel request = new ProductRequestPrintModel();
        request.setDatetime(DateUtils.getNowDateTime());
        request.setItems(new ArrayList<>(items.values()));
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        for (ProductRequestProductItemPrintModel item : items.values()) {
            qty = qty.add(item.getQuantity());
            total = total == null || item.getPrice() == null ? null : total.add(item.getPrice().multiply(item.getQuantity()));
        }
        request.setQuantity(qty);
        request.setTotalAmount(total);
        AppConfig.printManager.addPrintJob(new ProductRequestPrinter(request, RamStatic.cashierData.getLoginCashier()));
        items.clear();
        refresh();
    }

    private void refresh() {
        adapter.clear();
        for (ProductRequestProductItemPrintModel item : items.values()) {
            adapter.add(item.getProductName() + " x " + item.getQuantity().toPlainString());
        }
    }
}
