package app.hang;

import app.db.HangReceiptDao;
import app.display.AppLogger;
import cn.valririo.www.mo.HangReceipt;

/**
 * Writes a hang receipt's current state (products, amount, tables, pay flag) back to the store
 * after it was changed in memory.
 */
public class HangReceiptSync {

    public static void sync(HangReceipt receipt) {
        sync(receipt, "");
    }

    /** source names the caller in the log. */
    public static void sync(HangReceipt receipt, String source) {
        if (receipt == null) {
            return;
        }
        HangReceiptDao.getInstance().save(receipt);
        AppLogger.log("HangReceiptSync " + source + " uid=" + receipt.getUid() + " sameId=" + receipt.getSameId());
    }
}
