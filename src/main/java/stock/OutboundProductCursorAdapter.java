package stock;

import android.content.Context;
import android.database.Cursor;

import app.adapter.MainProductAdapter;

/**
 * The product rows to pick for an outbound order: shown as the selling screen's product rows (the cursor's _id is the product uid).
 */
public class OutboundProductCursorAdapter extends MainProductAdapter {

    public OutboundProductCursorAdapter(Context context, Cursor c, int priceType, boolean outboundMode) {
        super(context, c, false);
    }
}
