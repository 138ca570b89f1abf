package app.display;

import java.util.HashMap;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TicketUploadEvent;

/** Tells the open screens that stored tickets changed, so their ticket lists and totals are read again. */
public final class DisplayRefresher {

    private DisplayRefresher() {
    }

    public static void refresh() {
        BusProvider.getInstance().post(new TicketUploadEvent(new HashMap<Long, Integer>()));
    }
}
