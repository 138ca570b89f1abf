/*
 * Handles the server reply to a ticket-add call by having the sync helper save the ticket. A
 * success also passes the returned customer, and an error saves the ticket anyway with no
 * customer.
 */
package app.sync;

import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketAdd;

import app.http.ApiCallback;

class TicketAddCallback implements ApiCallback {
    final SyncHelper syncHelper;
    final SdkTicketAdd ticketAdd;

    TicketAddCallback(SyncHelper helper, SdkTicketAdd t) {
        syncHelper = helper;
        ticketAdd = t;
    }

    @Override
    public void success(ApiRespondData data) {
        // Assumes the result object is an SdkCustomer; any other type throws here.
        SdkCustomer customer = (SdkCustomer) data.getResult();
        syncHelper.saveSyncedTicket(ticketAdd, customer);
    }

    @Override
    public void error(ApiRespondData data) {
        // The ticket is still saved after an error, with a null customer.
        syncHelper.saveSyncedTicket(ticketAdd, null);
    }
}
