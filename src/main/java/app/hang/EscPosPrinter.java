package app.hang;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;

/**
 * Announces hang receipts taken off their tables (HangEvent type 4 with the receipts' uids), so
 * the table screen reloads.
 */
final class EscPosPrinter {

    private EscPosPrinter() {
    }

    static void print(List<HangReceipt> removedReceipts) {
        List<Long> uids = new ArrayList<>(removedReceipts.size());
        for (HangReceipt receipt : removedReceipts) {
            uids.add(receipt.getUid());
        }
        HangEvent event = new HangEvent();
        event.setType(4);
        event.setResult(112233);
        event.setDeleteReceiptUids(uids);
        BusProvider.getInstance().post(event);
    }
}
