package app.sync;

import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketAdd;
import pos.ticketsync.TicketAddSync;

/**
 * Saves a ticket fetched from the cloud as a local ticket (through TicketAddSync), with the
 * customer looked up for it or none.
 */
public class SyncHelper {

    public boolean saveSyncedTicket(SdkTicketAdd ticketAdd, SdkCustomer customer) {
        return TicketAddSync.INSTANCE.saveTicket(ticketAdd, customer, 0L, false);
    }
}
