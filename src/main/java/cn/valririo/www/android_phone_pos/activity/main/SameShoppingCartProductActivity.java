package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;

/**
 * The cart's lines of one product group, opened by a cart line's minus when several lines share the
 * product ("get": the group's first line) by barcode prefix, product or attribute 5, as the callers
 * group them. A tapped line gives one of its product back, as the minus does for a single line.
 */
public class SameShoppingCartProductActivity extends BaseActivity {

    private final List<Product> lines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Product get = (Product) getIntent().getSerializableExtra("get");
        SdkProduct product = get.getSdkProduct();
        String barcode = product.getBarcode();
        int separator = barcode.indexOf("-");
        if (separator > -1) {
            barcode = barcode.substring(0, separator + 1);
        }
        List<String> items = new ArrayList<>();
        for (Product line : RamStatic.sdkUserState.state.products) {
            if (line.getSdkProduct().getBarcode().contains(barcode) || product.equals(line.getSdkProduct())
                    || line.isAttr5Equals(get)) {
                lines.add(line);
                items.add(line.getSdkProduct().getName() + "  x" + MoneyUtil.format(line.getQty()));
            }
        }
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            RamStatic.sdkUserState.addProductToCart(lines.get(position).getSdkProduct());
            finish();
        });
    }
}
