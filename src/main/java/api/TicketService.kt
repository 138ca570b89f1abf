/*
 * Builds one ticket-page search for the store's server, adds it to the app's request queue, and
 * returns it.
 */
package api

import app.config.ApiConfig
import app.config.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.vo.PostBackParameter
import cn.valririo.www.vo.QueryTicketPagesResult

/** The whole-store ticket history: one page of the store's tickets, continued by postBackParameter. */
object TicketService {
    /** searchType 0 ticket number, 1 table number, 2 order amount. */
    @JvmStatic
    fun queryTicketPages(
        searchInput: String, searchType: Int, startDateTime: String, endDateTime: String,
        reverseOrderEnabled: Int, postBackParameter: PostBackParameter?,
    ): ApiRequest<QueryTicketPagesResult> {
        // This is a copy, so the per-search keys never change the shared common parameters.
        val params = HashMap<String, Any?>(ApiConfig.commonParams)
        params["searchInput"] = searchInput
        params["searchType"] = searchType
        params["startDateTime"] = startDateTime
        params["endDateTime"] = endDateTime
        params["reverseOrderEnabled"] = reverseOrderEnabled
        // The key is put even when the value is null, so on a first page the map holds the key
        // with a null value.
        params["postBackParameter"] = postBackParameter
        // The same object is queued and returned, so the caller holds the request that actually
        // runs.
        return ApiRequest(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/ticket/queryTicketPages"), params,
            QueryTicketPagesResult::class.java, "ticket_pages")
            .also { ManagerApp.getRequestQueue().add(it) }
    }
}
