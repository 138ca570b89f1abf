/*
 * Gathers the RFID EPCs of all items on an uploaded ticket into one list, in item order, keeping
 * duplicates.
 */
package app.selling;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;

/** The RFID tags (EPCs) carried by the items of an uploaded ticket. */
final class RfidTicketHelper {

    private RfidTicketHelper() {
    }

    static List<String> getTicketEpcs(SdkTicketAdd add) {
        List<String> epcs = new ArrayList<>();
        // A missing item list, or items without EPCs, add nothing, so the result can be empty but
        // is never null.
        if (add.getTicketItems() != null) {
            for (SdkTicketAddItem item : add.getTicketItems()) {
                if (item.getRfidCardEpcs() != null) {
                    epcs.addAll(item.getRfidCardEpcs());
                }
            }
        }
        return epcs;
    }
}
