package app.selling;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.display.AppLogger;
import cn.valririo.www.app.ManagerApp;

/**
 * Numbers of the sales: the mark number (a daily sequence called out to the customer, started
 * again at each shift) and the order number / ticket sn (time stamp plus a daily sequence). The
 * sequences are kept in the app settings, so they go on after a restart.
 */
public final class OrderHelper {

    private static final String KEY_DAY = "orderNumbersDay";
    private static final String KEY_MARK = "markNoSeq";
    private static final String KEY_ORDER = "orderNoSeq";
    private static final int MAX_MARK_NO = 9999;

    /** The order number handed out last, which releaseOrder can still give back. */
    private static String lastOrderNo;

    private OrderHelper() {
    }

    private static SharedPreferences prefs() {
        return ManagerApp.getInstance().getSharedPreferences(ManagerApp.SETTINGS_FILE, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
    }

    /** On a new day both sequences start again from 0. */
    public static synchronized void refresh() {
        String day = today();
        if (!day.equals(prefs().getString(KEY_DAY, null))) {
            prefs().edit().putString(KEY_DAY, day).putInt(KEY_MARK, 0).putInt(KEY_ORDER, 0).apply();
            lastOrderNo = null;
        }
    }

    /** A new shift: the mark numbers start again from 1. */
    public static synchronized void reset() {
        refresh();
        prefs().edit().putInt(KEY_MARK, 0).apply();
    }

    /** The next mark number of the day: 1, 2, ... up to 9999, then 1 again. */
    public static synchronized String nextMarkNo() {
        refresh();
        int next = prefs().getInt(KEY_MARK, 0) % MAX_MARK_NO + 1;
        prefs().edit().putInt(KEY_MARK, next).apply();
        return String.valueOf(next);
    }

    /**
     * A new order number: yyyyMMddHHmmss and a 4-digit daily sequence; a refund's number starts
     * with "R". The web order number, when given, is kept in the log with it.
     */
    public static synchronized String createOrderNo(boolean refund, String orderSource, String webOrderNo) {
        refresh();
        int next = prefs().getInt(KEY_ORDER, 0) + 1;
        prefs().edit().putInt(KEY_ORDER, next).apply();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        lastOrderNo = (refund ? "R" : "") + stamp + String.format(Locale.ROOT, "%04d", next % 10000);
        if (webOrderNo != null) {
            logEvent("order " + lastOrderNo + " for " + orderSource + " order " + webOrderNo);
        }
        return lastOrderNo;
    }

    /** The sn of a new ticket: a new order number. */
    public static String generateTicketSn(boolean refund, String orderSource, String webOrderNo) {
        return createOrderNo(refund, orderSource, webOrderNo);
    }

    /**
     * Gives back the order number handed out last, unused (its screen, tag, closed without a
     * ticket): when no later number was taken, the sequence steps back by one.
     */
    public static synchronized void releaseOrder(String tag) {
        if (lastOrderNo == null) {
            return;
        }
        int seq = prefs().getInt(KEY_ORDER, 0);
        if (seq > 0 && lastOrderNo.endsWith(String.format(Locale.ROOT, "%04d", seq % 10000))) {
            prefs().edit().putInt(KEY_ORDER, seq - 1).apply();
        }
        logEvent(tag + " released order " + lastOrderNo);
        lastOrderNo = null;
    }

    public static void logEvent(String text) {
        AppLogger.log("order", text);
    }
}
