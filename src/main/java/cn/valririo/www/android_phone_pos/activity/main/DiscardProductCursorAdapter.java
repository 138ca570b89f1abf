package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.database.Cursor;

import app.adapter.MainProductAdapter;
import app.adapter.ProductQuantityListener;

/**
 * The product grid of the discard (loss) and adjust-price modes: the main product grid in discard
 * mode, with the quantity listener under the name those modes call.
 */
class DiscardProductCursorAdapter extends MainProductAdapter {

    DiscardProductCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        setDiscardMode(true);
    }

    void setQuantityListener(ProductQuantityListener listener) {
        setListener(listener);
    }
}
