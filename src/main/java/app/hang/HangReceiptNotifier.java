package app.hang;

import app.display.AppLogger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.otto.BusProvider;

/**
 * Announces a hang receipt that was saved or appended: the receipt itself is posted on the bus, so
 * any screen subscribed to HangReceipt sees it.
 */
public class HangReceiptNotifier {

    public static void onHangReceiptSaved(HangReceipt receipt) {
        if (receipt == null) {
            return;
        }
        AppLogger.log("HangReceiptNotifier saved sameId=" + receipt.getSameId() + " uid=" + receipt.getUid());
        BusProvider.getInstance().post(receipt);
    }
}
