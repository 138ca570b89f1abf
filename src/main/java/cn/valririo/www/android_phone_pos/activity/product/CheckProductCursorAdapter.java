package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.database.Cursor;

import app.adapter.MainProductAdapter;
import app.adapter.ProductQuantityListener;

/**
 * The product list of the stocktaking (check) modes: the main product list, with the quantity
 * listener under the name those modes call.
 */
public class CheckProductCursorAdapter extends MainProductAdapter {

    public CheckProductCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    public void setQuantityListener(ProductQuantityListener listener) {
        setListener(listener);
    }
}
