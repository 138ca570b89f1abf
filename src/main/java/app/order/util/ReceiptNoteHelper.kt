/*
 * Gives the receipt note for an ordered table: null for any other status, otherwise the note
 * formatted by NoteFormatter.
 */
package app.order.util

import app.promotion.coupon.NoteFormatter
import cn.valririo.www.hostclient.objects.TableInStatus

object ReceiptNoteHelper {
    fun getOrderedNote(enabled: Boolean, industrySupported: Boolean, normalMode: Boolean, tableStatus: TableInStatus, note: String?): String? {
        if (tableStatus != TableInStatus.Ordered) {
            return null
        }
        // True only when both flags are true.
        val shouldSplitByNewline = enabled && industrySupported
        return NoteFormatter.formatNote(shouldSplitByNewline, normalMode, note)
    }
}
