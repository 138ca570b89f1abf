package app.display;

import android.content.Intent;
import android.graphics.Point;

import app.printer.BasePrinter;

/** What the printing code asks of the app's screens: events, toasts, the cash drawer. */
public interface PrinterEventHandler {

    void postSettingEvent(int event, long uid, int status);

    /** The size print previews are drawn at. */
    Point getPreviewSize();

    void openDrawer();

    /** Asks the app to set the printers up again. */
    void requestInit();

    /** Reports a printer's new status; true when the app handled it. */
    boolean onPrinterStatusChanged(BasePrinter printer, int status, String msg);

    void showToast(int event, int timeout);

    /** Posts an event on the app's bus. */
    void post(Object obj);

    void sendBroadcast(Intent intent);

    boolean hasBuiltInCashBox();

    /** Runs the work off the calling thread. */
    void runInBackground(Runnable runnable);
}
