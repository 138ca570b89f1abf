package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.database.Cursor;

import app.adapter.MainProductAdapter;
import app.adapter.ProductQuantityListener;

/**
 * The product list of the flow-out and flow-in modes: the main product list (which prices a row by
 * the sale mode), with the quantity listener under the names those modes call.
 */
public class FlowProductCursorAdapter extends MainProductAdapter {

    public FlowProductCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    public void setQuantityListener(ProductQuantityListener listener) {
        setListener(listener);
    }

    public void setPrintContext(ProductQuantityListener listener) {
        setListener(listener);
    }
}
