package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.valririo.www.vo.SdkProduct;

/**
 * A tap on a row of ProductSelectActivity returns that product as "chooseProduct" with RESULT_OK,
 * the way the popup product picker returns its choice. Rows the list disabled (no stock in a
 * selling mode) are not taken.
 */
class ProductItemClickListener implements AdapterView.OnItemClickListener {
    private final ProductSelectActivity activity;

    ProductItemClickListener(ProductSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null && !view.isEnabled()) {
            return;
        }
        SdkProduct product = activity.products.get(position);
        Intent intent = new Intent();
        intent.putExtra("chooseProduct", product);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
