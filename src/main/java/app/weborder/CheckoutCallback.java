package app.weborder;

import cn.valririo.www.mo.Ticket;

/**
 * Told on the main thread when TakeOutOrderHelper.buildTicketAsync has built the local ticket of a
 * web order.
 */
public interface CheckoutCallback {
    void onTicketCreated(Ticket ticket);
}
