package app.display;

import java.util.List;

import cn.valririo.www.mo.Ticket;

/**
 * Keeps the call-number screen in step with the sales tickets.
 */
public final class TvOrderSync {

    private TvOrderSync() {
    }

    /**
     * Takes the call-number marks of reversed tickets off the screen (and out of its queue).
     */
    public static void removeReversedTickets(List<Ticket> reversedTickets) {
        if (reversedTickets == null) {
            return;
        }
        TvMarkFun tvMarkFun = TvMarkFun.getInstance();
        for (Ticket ticket : reversedTickets) {
            tvMarkFun.onTicketRefunded(ticket);
        }
    }
}
