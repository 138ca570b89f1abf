/*
 * ApiCallback for the customer lookup of a fetched history ticket. On success it saves the ticket
 * with that customer through HistoryOrderSearchActivity.saveTicketFromOutside, and only when that
 * returns true does it call uploadTicketAndOpen. On error it dismisses the loading state and shows
 * the server's message.
 */
package cn.valririo.www.android_phone_pos.activity.history

import app.http.ApiCallback
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.QueryTicketPagesResult
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkTicketAdd

/** The customer of a fetched ticket has arrived: save the ticket with it, then load its refunds and open it. */
class TicketCustomerCallback(
    private val activity: HistoryOrderSearchActivity,
    private val sdkTicketAdd: SdkTicketAdd,
    private val ticket: QueryTicketPagesResult.HistoryTicket,
) : ApiCallback {
    override fun success(data: ApiRespondData<*>) {
        // The safe cast turns any other result into null, and the ticket is then saved with a null
        // customer.
        val customer = data.result as? SdkCustomer
        if (HistoryOrderSearchActivity.saveTicketFromOutside(
                activity, sdkTicketAdd, customer, ticket.ticketOnTable, ticket.ticketSpendDetail,
                ticket.ticketOnTableOpeningTime
            )
        ) {
            activity.uploadTicketAndOpen(sdkTicketAdd, customer)
        }
    }

    override fun error(data: ApiRespondData<*>) {
        // On error the ticket is neither saved nor opened.
        activity.dismissLoading()
        activity.showErrorMessage(data.allErrorMessage)
    }
}
