package app.hang;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.AppSettings;
import cn.valririo.www.app.ManagerApp;

/**
 * The receipt and label printer choices stored in the settings file (the one PosSettings reads),
 * read when the printers are set up.
 */
public final class PrinterPrefs {

    private PrinterPrefs() {
    }

    private static SharedPreferences prefs() {
        return ManagerApp.getInstance().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Whether this device may print receipts; true until turned off. */
    public static boolean getReceiptPrinterPermission() {
        return prefs().getBoolean("receiptPrinterPermission", true);
    }

    /** Whether this device may print labels; true until turned off. */
    public static boolean getLabelPrinterPermission() {
        return prefs().getBoolean("labelPrinterPermission", true);
    }

    /** The zero-based index of the receipt copies choice: 0 is one copy. */
    public static int getReceiptCopiesIndex() {
        return prefs().getInt("receiptCopiesIndex", 0);
    }

    /** The index of the receipt font size choice, 0 the default size. */
    public static int getReceiptFontSize() {
        return prefs().getInt("receiptFontSize", 0);
    }
}
