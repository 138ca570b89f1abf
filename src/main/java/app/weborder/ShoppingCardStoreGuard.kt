/*
 * Decides whether a stored-value card from another store may be used here and, when it may not,
 * tells the user which store account owns it. isBlockedInOtherStore checks the local card rule
 * and, on a block, hands off to handleOtherStoreUse. That method uses the cached brotherUsers
 * list, or first fetches it from the server through BrotherUsersCallback. Because the fetch is
 * asynchronous, isBlockedInOtherStore can return true before the toast appears.
 */
package app.weborder

import cn.valririo.www.android_phone_pos.valririo.R
import app.config.ApiConfig
import app.config.ApiListener
import app.config.ApiRequest
import app.db.ShoppingCardRuleDao
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ListUtils
import cn.valririo.www.vo.BrotherUser
import app.common.RamStatic

object ShoppingCardStoreGuard {

    /**
     * Accounts of the stores in the same group; null until the first successful fetch, and still
     * null after a failed one, so the next block fetches again.
     */
    private var brotherUsers: Array<BrotherUser>? = null

    /**
     * 检查储值卡是否可在当前门店使用，如果不可使用则弹出提示。
     * @return true 如果卡不可在当前门店使用（调用方应该阻止操作），false 可以使用
     */
    @JvmStatic
    fun isBlockedInOtherStore(
        shoppingCardRuleUid: Long,
        shoppingCardRuleUserId: Int,
        shoppingCardUserId: Int
    ): Boolean {
        if (FeatureSwitch.isEnabled()) {
            // The rule is looked up by its uid, and only the first returned row is consulted.
            val query = ShoppingCardRuleDao.getInstance()
                .query("uid=?", arrayOf(shoppingCardRuleUid.toString() + ""))
            // Blocks only when a rule exists, that rule forbids cross-store use and the card's
            // user id differs from the signed-in user's id; a missing rule or a card of this store
            // passes.
            if (ListUtils.isNotEmpty(query) && !query[0].allowDiffStoreUse && shoppingCardUserId.toLong() != RamStatic.sdkUser.id) {
                handleOtherStoreUse(shoppingCardUserId)
                return true
            }
        }
        return false
    }

    private fun showOtherStoreMessage(shoppingCardUserId: Int) {
        var account: String? = null
        // Reached only after brotherUsers has been set, either from the cache or just stored by
        // the callback; the first entry with a matching userId supplies the account name.
        for (user in ShoppingCardStoreGuard.brotherUsers!!) {
            if (user.userId == shoppingCardUserId) {
                account = user.account
                break
            }
        }
        // With no matching account the generic message is shown instead of the one naming the
        // store.
        if (account != null) {
            ManagerApp.getInstance().showToast(
                ManagerApp.getInstance()
                    .getString(R.string.shopping_card_cannot_use_in_other_stores_full, account)
            )
        } else {
            ManagerApp.getInstance().showToast(R.string.shopping_card_cannot_use_in_other_stores)
        }
    }

    fun queryBrotherUsers(tag: String?, listener: ApiListener<Array<BrotherUser>>) {
        val url: String = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryAllBrotherUsers")
        val request =
            ApiRequest(url, ApiConfig.defaultHeaders, Array<BrotherUser>::class.java, (tag ?: "") + "queryBrotherUsers", listener)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun handleOtherStoreUse(shoppingCardUserId: Int) {
        if (ShoppingCardStoreGuard.brotherUsers != null) {
            showOtherStoreMessage(shoppingCardUserId)
            return
        }
        queryBrotherUsers(null as String?, BrotherUsersCallback(shoppingCardUserId))
    }

    // 查询到同组门店账号后缓存起来，再显示提示
    private class BrotherUsersCallback(private val shoppingCardUserId: Int) : ApiListener<Array<BrotherUser>> {
        override fun success(response: ApiRespondData<Array<BrotherUser>>) {
            ShoppingCardStoreGuard.brotherUsers = response.result
            showOtherStoreMessage(shoppingCardUserId)
        }

        /**
         * On failure only the generic message is shown, and nothing is cached.
         */
        override fun error(response: ApiRespondData<Array<BrotherUser>>) {
            ManagerApp.getInstance().showToast(R.string.shopping_card_cannot_use_in_other_stores)
        }
    }
}
