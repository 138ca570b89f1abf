package app.common;

import app.db.FlowDao;
import app.db.TakeoutOrderDao;

/** Counts what waits for the cashier into RamStatic.messageData: open web orders, unconfirmed flows. */
public final class MessageCounter {

    private MessageCounter() {
    }

    public static void refresh() {
        RamStatic.messageData.setMsgWebOrderCount(
                TakeoutOrderDao.getInstance().countOrders("state!=? and state!=?", new String[]{"4", "3"}));
        RamStatic.messageData.setMsgFlowSyncCount(FlowDao.getInstance().countRecords("confirmed=?", new String[]{"0"}));
    }
}
