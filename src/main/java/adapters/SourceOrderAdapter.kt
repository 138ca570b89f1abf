/*
 * Binds each cursor row to a history row view showing the ticket number, the currency symbol
 * before the total, and the order source name. The sources do not come from the cursor but from a
 * map the caller supplies, keyed by the row's _id. Replacing that map redraws the rows.
 */
package adapters

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView
import app.common.CurrencyConfig
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.OrderSourceUtil

/** The local tickets of a search (a ticket cursor with uid as _id), each row its number, amount and order source. */
class SourceOrderAdapter(context: Context, cursor: Cursor, autoRequery: Boolean) :
    CursorAdapter(context, cursor, autoRequery) {
    /**
     * The map starts empty, so every row shows no source until the caller sets one.
     */
    private var sourceCategories: Map<Long, Int> = emptyMap()

    fun setSourceCategories(sourceCategories: Map<Long, Int>) {
        this.sourceCategories = sourceCategories
        notifyDataSetChanged()
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup?): View =
        LayoutInflater.from(context).inflate(R.layout.adapter_history_order, parent, false)

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        view.findViewById<TextView>(R.id.sn_tv).text = cursor.getString(cursor.getColumnIndexOrThrow("sn"))
        view.findViewById<TextView>(R.id.amount_tv).text =
            CurrencyConfig.symbol + cursor.getString(cursor.getColumnIndexOrThrow("totalAmount"))
        // A row missing from the map gives null, which clears the text and hides the view, so a
        // reused view keeps no old source.
        val source = sourceCategories[cursor.getLong(cursor.getColumnIndexOrThrow("_id"))]
        val sourceView = view.findViewById<TextView>(R.id.order_source_tv)
        sourceView.text = if (source == null) "" else OrderSourceUtil.sourceName(source)
        sourceView.visibility = if (source == null) View.GONE else View.VISIBLE
    }
}
