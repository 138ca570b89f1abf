/*
 * Pages ticket search results from TicketQueryApi, 20 at a time, by following the roll id cursor
 * the server returns. It keeps a uid-to-sourceCategory map and passes a fresh copy of it to the
 * constructor callback after each page. search resets the state and loads the first page, onScroll
 * and prefetchTo fetch further pages near the end of the list, and reset and clear stop paging.
 * Each request captures requestToken, and the companion callbacks drop any response whose token
 * has since changed.
 */
package cn.valririo.www.util

import cn.valririo.www.vo.TicketQuerySearchResult
import com.android.volley.VolleyError
import ticket.TicketQueryApi

/**
 * 搜索结果的分页控制器。
 *
 * 仅管理分页状态（rollId / loadedCount / hasMore / 请求 token）和滚动节流。
 */
class TicketSearchPager(
    private val onSourceCategoriesChanged: (Map<Long, Int>) -> Unit,
) {
    /**
     * 当前搜索请求的世代号。
     * 每次 [reset]/[clear]/[search] 都会 ++，用于让过期回调自行丢弃。
     */
    private var requestToken: Int = 0

    /**
     * 重置分页状态，并通知映射已清空。
     */
    internal fun reset() {
        // reset keeps the keyword and dates but leaves hasMore false, so scrolling loads nothing
        // until search is called again.
        requestToken++
        rollId = ""
        loadedCount = 0
        loading = false
        hasMore = false
        mSourceCategories.clear()
        onSourceCategoriesChanged(emptyMap())
    }

    /**
     * 停止加载并清空 uid→sourceCategory 映射，不触发回调。
     */
    internal fun clear() {
        // Unlike reset, clear keeps rollId and loadedCount and does not notify.
        requestToken++
        loading = false
        hasMore = false
        mSourceCategories.clear()
    }

    /** 当前搜索得到的 uid→sourceCategory 映射。 */
    internal val sourceCategories: Map<Long, Int>
        get() = mSourceCategories

    private var rollId: String = ""
    private var loadedCount: Int = 0
    private var loading: Boolean = false
    private var hasMore: Boolean = false
    private var startDateTime: String = ""
    private var endDateTime: String = ""
    private val mSourceCategories = HashMap<Long, Int>()
    private var mSourceCategoryFilter: Int? = null

    /**
     * 滚到最后 5 条以内时自动拉下一页。
     */
    /** The uid→sourceCategory map of the current search (the same as [sourceCategories]). */
    fun getSourceCategories(): Map<Long, Int> = sourceCategories

    /** Loads further pages once the list has scrolled to position (see [onScroll]). */
    fun prefetchTo(lastVisiblePosition: Int) = onScroll(lastVisiblePosition)

    fun onScroll(lastVisiblePosition: Int) {
        // With loadedCount at 40, positions 35 and above fetch the next page. Nothing is fetched
        // before the first page has loaded.
        if (loadedCount > 0 && lastVisiblePosition >= loadedCount - 5) {
            loadNextPage()
        }
    }

    /**
     * 开始新的搜索并加载第一页。
     *
     * @param keyword              搜索关键词
     * @param startDateTime        搜索开始时间
     * @param endDateTime          搜索结束时间
     * @param sourceCategoryFilter 可选的 source_category 过滤值
     */
    fun search(keyword: String?, startDateTime: String, endDateTime: String, sourceCategoryFilter: Int? = null) {
        // Bumping the token makes any in-flight response stale, so loading can be cleared and a
        // new request started at once.
        requestToken++
        this.keyword = keyword ?: ""
        this.startDateTime = startDateTime
        this.endDateTime = endDateTime
        this.mSourceCategoryFilter = sourceCategoryFilter
        rollId = ""
        loadedCount = 0
        loading = false
        // hasMore is set to true so that loadNextPage is allowed to run.
        hasMore = true
        mSourceCategories.clear()
        onSourceCategoriesChanged(emptyMap())
        loadNextPage()
    }

    private var keyword: String = ""

    private fun loadNextPage() {
        // Only one request may be in flight, none is sent after the last page, and none is sent
        // unless both dates are set.
        if (loading || !hasMore) return
        if (startDateTime.isEmpty() || endDateTime.isEmpty()) return
        loading = true
        val thisRequestToken = requestToken
        // The roll id sent is kept so the response can be checked for a cursor that did not
        // advance.
        val mCurRollId = rollId
        TicketQueryApi.search(keyword, startDateTime, endDateTime, 20, mCurRollId, mSourceCategoryFilter)
            .onSuccess { data: cn.valririo.www.http.vo.ApiRespondData<TicketQuerySearchResult?> ->
                onPageLoaded(thisRequestToken, this, mCurRollId, data)
            }
            .onError { error: VolleyError? ->
                onPageError(thisRequestToken, this, error)
            }
    }

    companion object {
        private fun onPageLoaded(
            thisRequestToken: Int,
            pager: TicketSearchPager,
            mCurRollId: String,
            data: cn.valririo.www.http.vo.ApiRespondData<TicketQuerySearchResult?>,
        ) {
            // A stale response is ignored without touching loading, because the newer request owns
            // that flag.
            if (thisRequestToken != pager.requestToken) return
            pager.loading = false
            // A failed response ends paging without changing the map or notifying the callback.
            if (!data.isSuccess) {
                pager.hasMore = false
                return
            }
            val result = data.result
            val list = result?.list ?: emptyList<TicketQuerySearchResult.TicketQuerySearchItem>()
            if (result != null) {
                for (it in list) {
                    // Items without a ticket uid are skipped, and a missing sourceCategory
                    // defaults to 1. A repeated uid overwrites the earlier entry.
                    val uid = it.ticket?.uid ?: continue
                    pager.mSourceCategories[uid] = it.productOrderInfo?.sourceCategory ?: 1
                }
            }
            pager.loadedCount += list.size
            val newRollId = result?.rollId ?: ""
            // Paging continues only when the page was non-empty and the roll id is new and
            // non-empty, e.g. getting the same roll id back stops paging.
            pager.hasMore = list.isNotEmpty() && newRollId.isNotEmpty() && newRollId != mCurRollId
            pager.rollId = newRollId
            // The callback receives a copy, so later pages do not change the map it was given.
            pager.onSourceCategoriesChanged(HashMap(pager.mSourceCategories))
        }

        private fun onPageError(
            thisRequestToken: Int,
            pager: TicketSearchPager,
            error: VolleyError?,
        ) {
            // An error ends paging until the next search.
            if (thisRequestToken != pager.requestToken) return
            pager.loading = false
            pager.hasMore = false
        }
    }
}
