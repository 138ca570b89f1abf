package app.selling;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.vo.SdkTicketAdd;

import java.util.HashMap;
import java.util.Map;

/** After a ticket is uploaded (with sync asked for): the screens learn its new upload state. */
final class TicketUploadHelper {

    private TicketUploadHelper() {
    }

    static void afterUpload(SdkTicketAdd add) {
        Map<Long, Integer> states = new HashMap<>(1);
        states.put(add.getUid(), add.getReversedFlag() ? 5 : 0);
        BusProvider.getInstance().post(new TicketUploadEvent(states));
    }
}
