/*
 * Looks up one stored ticket by the "uid" extra and shows its serial number, time and total as
 * three lines of a single TextView.
 */
package cn.valririo.www.android_phone_pos.activity.history

import android.os.Bundle
import android.widget.TextView
import app.common.CurrencyConfig
import app.db.TicketDao
import cn.valririo.www.android_phone_pos.base.BaseActivity

/** A past ticket of this till (extra "uid"): its number, time and total. */
class HistoryOrderDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        // A missing extra queries uid 0. When no ticket matches, the view stays empty; when
        // several match, only the first is shown.
        val tickets = TicketDao.getInstance().queryTickets("uid=?", arrayOf(intent.getLongExtra("uid", 0L).toString()))
        if (tickets.isNotEmpty()) {
            val ticket = tickets[0].sdkTicket
            view.text = ticket.sn + "\n" + ticket.datetime + "\n" + CurrencyConfig.symbol + ticket.totalAmount
        }
        setContentView(view)
    }
}
