package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.comm.ProductPriceUpdater;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;

/**
 * The list of the discard (7) and adjust-price (12) modes (their fun1 button, request 109): the
 * mode's products (sdkUserState.changedProducts) with their quantity or new price; back answers
 * nothing (the main screen refreshes). In adjust price, OK keeps the new prices (the product table
 * and the cloud, as the price change of a sale does) and answers OK: the main screen empties the
 * list and goes back to selling. The code names no path that sends a discard, so its OK is hidden.
 */
public class DiscardProductListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_product_list);
        final List<Product> products = RamStatic.sdkUserState.changedProducts;
        List<String> rows = new ArrayList<>();
        for (Product product : products) {
            rows.add(row(product));
        }
        ListView list = findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        View ok = findViewById(R.id.ok_btn);
        ok.setVisibility(RamStatic.sdkUserState.saleMode == 12 || this instanceof FlowListActivity ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(v -> confirm());
    }

    /** A row: the product's name and its quantity, or in adjust price its new price. */
    protected String row(Product product) {
        if (RamStatic.sdkUserState.saleMode == 12) {
            return product.getSdkProduct().getName() + "  " + product.getSdkProduct().getSellPrice().toPlainString();
        }
        return product.getSdkProduct().getName() + "  " + product.getQty().stripTrailingZeros().toPlainString();
    }

    protected void confirm() {
        for (Product product : RamStatic.sdkUserState.changedProducts) {
            ProductTable.getInstance().saveProductOnly(product.getSdkProduct(), 1);
            ProductPriceUpdater.instance.savePrice(product.getSdkProduct());
        }
        showToast(R.string.adjust_price_done);
        setResult(RESULT_OK);
        finish();
    }
}
