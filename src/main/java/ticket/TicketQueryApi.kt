/*
 * Builds one ticket-search request from the shared API parameters plus the search fields, adds it
 * to the app's request queue, and returns that same queued request.
 */
package ticket

import app.config.ApiConfig
import app.config.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.vo.TicketQuerySearchResult

/** The server's ticket search for the history screen: one page of tickets in a time range, continued by rollId. */
object TicketQueryApi {
    @JvmStatic
    fun search(
        keyword: String, startDateTime: String, endDateTime: String, pageSize: Int, rollId: String,
        sourceCategory: Int?,
    ): ApiRequest<TicketQuerySearchResult> {
        // Copying into a new map keeps the per-search keys below out of the shared commonParams.
        val params = HashMap<String, Any?>(ApiConfig.commonParams)
        params["keyword"] = keyword
        params["startDateTime"] = startDateTime
        params["endDateTime"] = endDateTime
        params["pageSize"] = pageSize
        params["rollId"] = rollId
        // A null sourceCategory still adds the key, with a null value.
        params["sourceCategory"] = sourceCategory
        return ApiRequest(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/ticket/searchTickets"), params,
            TicketQuerySearchResult::class.java, "ticket_search")
            .also { ManagerApp.getRequestQueue().add(it) }
    }
}
