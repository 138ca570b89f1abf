package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;

import java.math.BigDecimal;

import app.db.DbHelper;
import app.db.ProductTable;
import app.navigation.ActivityLauncher;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkProduct;

/**
 * Finishes a scanned-code search on the UI thread: no match offers to add the product under the
 * scanned code, one match goes to the current mode as one piece, several matches open the product
 * selector preset with the code (search type 1, as the scale-barcode search does).
 */
class ScanResultRunnable implements Runnable {
    private final MainActivity activity;
    private final Cursor cursor;
    private final String code;
    private final InputEvent event;

    ScanResultRunnable(MainActivity activity, Cursor cursor, String code, InputEvent event) {
        this.activity = activity;
        this.cursor = cursor;
        this.code = code;
        this.event = event;
    }

    @Override
    public void run() {
        int count = cursor == null ? 0 : cursor.getCount();
        if (count == 0) {
            DbHelper.closeCursor(cursor);
            activity.openProductAdd(event);
            return;
        }
        if (count == 1) {
            cursor.moveToFirst();
            SdkProduct sdkProduct = ProductTable.getInstance().readSdkProduct(cursor);
            DbHelper.closeCursor(cursor);
            if (sdkProduct != null) {
                activity.currentMode.addProduct(new Product(sdkProduct, BigDecimal.ONE));
            }
            return;
        }
        DbHelper.closeCursor(cursor);
        Intent intent = new Intent(activity, PopProductSelectActivity.class);
        intent.putExtra("preBarcode", code);
        intent.putExtra("searchType", 1);
        ActivityLauncher.startProductSelect(activity, intent);
    }
}
