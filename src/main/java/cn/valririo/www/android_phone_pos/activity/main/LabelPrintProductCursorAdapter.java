package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.database.Cursor;

import app.adapter.MainProductAdapter;

/**
 * The product rows to pick for label printing: shown as the selling screen's product rows (the cursor's _id is the product uid).
 */
public class LabelPrintProductCursorAdapter extends MainProductAdapter {

    public LabelPrintProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }
}
