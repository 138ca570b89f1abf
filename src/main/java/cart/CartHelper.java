package cart;

import android.content.Context;
import android.database.Cursor;

import app.adapter.MainProductAdapter;
import app.adapter.ProductQuantityListener;

/** The main screen's product grid (view type 4): the product adapter over the category's cursor. */
public class CartHelper extends MainProductAdapter {

    public CartHelper(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    public void setQuantityListener(ProductQuantityListener listener) {
        setListener(listener);
    }
}
