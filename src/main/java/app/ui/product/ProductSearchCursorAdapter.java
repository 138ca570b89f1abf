package app.ui.product;

import android.content.Context;
import android.database.Cursor;

import app.adapter.MainProductAdapter;

/**
 * The product rows of a search, by target: shown as the selling screen's product rows (the cursor's _id is the product uid).
 */
public class ProductSearchCursorAdapter extends MainProductAdapter {

    public ProductSearchCursorAdapter(Context context, Cursor c, boolean autoRequery, int target, boolean... salesMode) {
        super(context, c, false);
    }
}
