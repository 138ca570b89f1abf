package app.selling;

import app.db.TicketItemTable;
import app.display.AppLogger;
import cn.valririo.www.mo.Ticket;

/**
 * The last step of undoing a built ticket: its items are deleted and the undo is written to the
 * operation log with its kind (9 with a member's pass cards given back, 11 without a member).
 */
final class TicketRollback {

    private TicketRollback() {
    }

    static void rollback(Ticket ticket, int type) {
        long uid = ticket.getSdkTicket().getUid();
        TicketItemTable.getInstance().deleteByTicketUid(uid);
        AppLogger.logOperation("TicketRollback", "type=" + type, "uid=", uid, "sn=", ticket.getSdkTicket().getSn());
    }
}
