package cn.valririo.www.mo.ticket

import java.io.Serializable

/** One ticket named in a ticket-sync notification (code 511): the ticket's uid. */
data class TicketSyncInfo(
    val ticketUid: Long = 0
) : Serializable
