/*
 * Turns a sync notification body into ticket sync entries by merging full ticketInfos with bare
 * ticketUids, then dropping invalid or repeated uids. Blank input and parse failures yield an
 * empty list rather than an exception.
 */
package cn.valririo.www.mo.ticket

import app.display.AppLogger
import cn.valririo.www.util.JsonUtil

data class TicketSystemNotificationContent(
    val content: String? = null,
    val ticketInfos: List<TicketSyncInfo>? = null,
    val ticketUids: List<Long>? = null
) {

    companion object {
        fun parseTicketInfos(content: String?): List<TicketSyncInfo> {
            if (content.isNullOrBlank()) {
                return emptyList()
            }

            // A Gson error is logged and becomes null, and a null payload, which Gson also returns
            // for a literal JSON null, returns an empty list.
            val payload = try {
                JsonUtil.getGson().fromJson(content, TicketSystemNotificationContent::class.java)
            } catch (e: Exception) {
                AppLogger.getInstance().info("Sync 511 解析通知内容异常：${e.message ?: "unknown"}")
                null
            } ?: return emptyList()

            val result = mutableListOf<TicketSyncInfo>()
            // ticketInfos go in first, so when a uid is in both lists, distinctBy keeps the full
            // entry and not the bare one.
            payload.ticketInfos?.forEach { item ->
                result += item
            }
            payload.ticketUids?.forEach { uid ->
                result += TicketSyncInfo(ticketUid = uid)
            }

            // Example: infos with uids [5, 0] and ticketUids [5, 7] give [info 5,
            // TicketSyncInfo(7)], because 0 fails the > 0 test.
            return result
                .asSequence()
                .filter { it.ticketUid > 0 }
                .distinctBy { it.ticketUid }
                .toList()
        }
    }
}
