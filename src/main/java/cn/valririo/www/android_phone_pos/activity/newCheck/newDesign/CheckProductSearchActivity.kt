/*
 * Searches products for a stock-taking check by keyword and adds the tapped match to the check.
 * The keyword field gets text in three ways: typing, the number keyboard fragment, or an Otto
 * InputEvent. A search runs either 500 ms after typing pauses or at once on OK or the search
 * action. searchProduct releases the old cursor, runs queryCursor and binds the result through a
 * CursorAdapter. queryCursor picks its query from the plan type and sourceType. resultCursor is
 * shared state: it is closed before each search, swapped in onProductUpdated and closed in
 * onDestroy.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CursorAdapter
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.util.ClickGuard
import app.common.AppSettings
import app.common.RamStatic
import app.db.DbHelper
import app.db.ProductTable
import com.squareup.otto.Subscribe
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import app.display.AppLogger
import session.AppSession
import stocktaking.StockTakingSelectionDao
import java.util.Timer
import java.util.TimerTask

class CheckProductSearchActivity : BaseCheckActivity() {

    private val productDao = ProductTable.getInstance()
    private lateinit var keyboardFragment: NumberKeyboardFragment
    private var sourceType = 0
    private var cursorAdapter: CursorAdapter? = null
    /**
     * When non-null, queryCursor restricts the search to these scope keys and ignores sourceType.
     */
    private var scopeEntityKeys: LongArray? = null
    private lateinit var onClickListener: View.OnClickListener
    /**
     * Replaced on every text change, because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    private var searchTimer: Timer? = null
    private var resultCursor: Cursor? = null
    /**
     * Time of the last accepted InputEvent, used to drop events that arrive within 500 ms of it.
     */
    private var lastKeyboardEventTime = 0L

    // Views of activity_check_product_search
    private val keyword_et: EditText
        get() = findViewById(R.id.keyword_et)
    private val lv: ListView
        get() = findViewById(R.id.lv)
    private val clear_iv: ImageView
        get() = findViewById(R.id.clear_iv)
    private val keyboard_fl: View
        get() = findViewById(R.id.keyboard_fl)

    /**
     * Assigns resultCursor without closing the previous one, so callers release or hand off the
     * old cursor first. With scope keys, plan type 3 uses the category search and -9994 the
     * stall-check search; other types use the plan search. Without scope keys, sourceType 3
     * queries the selection DAO in the user's product order; otherwise the plan search runs with
     * the single scope 0L.
     */
    private fun queryCursor(keyword: String) {
        resultCursor = when {
            scopeEntityKeys != null -> when {
                AppSession.currentPlan.planType == 3 -> productDao.searchByCategoryDefault(
                    AppSession.currentPlan.uid, AppSession.customerUid(), RamStatic.defaultPrecision(),
                    keyword, scopeUids = *scopeEntityKeys!!
                )
                AppSession.currentPlan.planType == -9994 -> productDao.searchStallCheck(
                    AppSession.currentPlan.uid, AppSession.customerUid(), RamStatic.defaultPrecision(),
                    keyword, scopeUids = *scopeEntityKeys!!
                )
                else -> productDao.searchByPlan(
                    AppSession.currentPlan.uid, AppSession.customerUid(), RamStatic.defaultPrecision(),
                    keyword, *scopeEntityKeys!!
                )
            }
            sourceType == 3 -> StockTakingSelectionDao.queryFullCursor(
                AppSession.currentUser.uid,
                StockTakingSelectionDao.convertOrderBy(AppSession.currentUser.productOrderBy ?: ""),
                StockTakingSelectionDao::fullProductSelectSql,
                searchKey = keyword
            )
            else -> productDao.searchByPlan(
                AppSession.currentPlan.uid, AppSession.customerUid(), RamStatic.defaultPrecision(),
                keyword, 0L
            )
        }
    }

    private fun searchProduct() {
        val keyword = keyword_et.text.toString()
        AppLogger.info("searchProduct keyword = $keyword")
        // An empty keyword runs no query and only empties the list.
        if (keyword.isNotEmpty()) {
            // On the "ump" build, 19-character codes are cut to their first 13 characters
            val query = if (AppSettings.appName == "ump" && keyword.length == 19) {
                keyword.substring(0, 13)
            } else {
                keyword
            }
            // The adapter is detached before the cursor closes, so the list never reads a closed
            // cursor.
            lv.adapter = null
            releaseCursor()
            queryCursor(query)
            val cursor = resultCursor
            if (cursor != null && cursor.count != 0) {
                showResults()
            } else {
                showMessage(R.string.product_not_found)
            }
        } else {
            lv.adapter = null
        }
        // The list is shown even when nothing matched, so an earlier result is not left visible.
        lv.visibility = View.VISIBLE
    }

    /**
     * Closes and nulls the cursor only while it is open; an already closed cursor keeps its
     * reference.
     */
    private fun releaseCursor() {
        lv.adapter = null
        resultCursor?.takeIf { !it.isClosed }?.apply {
            close()
            resultCursor = null
        }
    }

    /**
     * Both branches bind the same adapter; a sourceType outside 0 to 3 binds none, though the
     * single-match check below still runs.
     */
    private fun showResults() {
        when (sourceType) {
            0 -> {
                cursorAdapter = CheckCtgProductCursorAdapter(this, resultCursor, false)
                lv.adapter = cursorAdapter
            }
            1, 2, 3 -> {
                cursorAdapter = CheckCtgProductCursorAdapter(this, resultCursor, false)
                lv.adapter = cursorAdapter
            }
        }
        // A single match is selected right away
        if (resultCursor!!.count == 1) {
            runOnUiThread {
                resultCursor!!.moveToFirst()
                // The row's _id is passed as the item id, which the item click listener treats as
                // the product uid.
                lv.performItemClick(null, 0, resultCursor!!.getLong(resultCursor!!.getColumnIndex("_id")))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 295 with RESULT_OK hides the custom keyboard and searches again with the
        // current text.
        if (requestCode == 295 && resultCode == RESULT_OK) {
            keyboard_fl.visibility = View.GONE
            searchProduct()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_product_search)
        sourceType = intent.getIntExtra("from", 0)
        // The hideZeroStock extra is stored in autoSave.
        autoSave = intent.getBooleanExtra("hideZeroStock", false)
        // Plan types -9997 and -9991 take the entity key of the plan's first scope, so such plans
        // need at least one scope.
        scopeEntityKeys = when (AppSession.currentPlan.planType) {
            -9999 -> AppSession.scopeKeysFor(false)
            -9998 -> AppSession.allScopeKeys()
            -9997, -9991 ->
                longArrayOf((AppSession.currentPlan.scopes[0] as SyncStockTakingPlanScope).entityKey)
            else -> AppSession.scopeKeysFor(true)
        }
        keyboardFragment = NumberKeyboardFragment()
        keyboardFragment.setKeyboardMode(1)
        // "OK" runs the search. "SYSTEM_KEYBOARD" makes the field editable, shows the soft
        // keyboard and hides the custom one.
        keyboardFragment.setInputListener { input ->
            when (input) {
                "OK" -> searchProduct()
                "SYSTEM_KEYBOARD" -> {
                    keyword_et.isFocusable = true
                    keyword_et.isFocusableInTouchMode = true
                    keyword_et.requestFocusFromTouch()
                    ClickGuard.showSoftInput(keyword_et)
                    keyboard_fl.visibility = View.GONE
                }
            }
        }
        addFragment(keyboardFragment, R.id.keyboard_fl, false)
        keyboardFragment.setInputView(keyword_et)
        // The id argument is the cursor's _id and is looked up as an enabled product's uid.
        lv.setOnItemClickListener { _, _, _, uid ->
            val product = productDao.findEnabledByUid(uid)
            if (product == null) {
                AppLogger.info("clickAddProduct product not found: $uid")
                showMessage(R.string.product_not_found)
            } else {
                addSdkProductToCheck(product, true)
            }
        }
        // The Enter or search action cancels any pending debounced search, so it runs only once.
        // It also returns the field to its tap-to-show-keyboard state.
        keyword_et.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchTimer!!.cancel()
                keyword_et.isFocusable = false
                keyword_et.isFocusableInTouchMode = false
                keyword_et.setOnClickListener(onClickListener)
                ClickGuard.hideSoftInput(keyword_et)
                searchProduct()
                true
            } else false
        }
        searchTimer = Timer("timer-search")
        keyword_et.addTextChangedListener(object : TextWatcher {
            // Example: typing "ab" schedules a search 500 ms after the last keystroke. A single
            // character schedules nothing, and clearing the field searches at once, which empties
            // the list.
            override fun afterTextChanged(input: Editable) {
                if (input.isNotEmpty()) {
                    clear_iv.visibility = View.VISIBLE
                } else {
                    clear_iv.visibility = View.INVISIBLE
                    lv.adapter = null
                }
                val activity = this@CheckProductSearchActivity
                searchTimer!!.cancel()
                searchTimer = Timer("timer-search")
                if (keyword_et.length() > 0) {
                    keyword_et.setSelection(keyword_et.length())
                    if (keyword_et.length() > 1) {
                        // Search once typing has paused
                        searchTimer!!.schedule(object : TimerTask() {
                            override fun run() {
                                // TimerTask runs on the timer's background thread, so the search
                                // is posted to the UI thread.
                                activity.runOnUiThread { activity.searchProduct() }
                            }
                        }, 500)
                    }
                } else {
                    activity.searchProduct()
                }
            }
            override fun beforeTextChanged(input: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(input: CharSequence, start: Int, before: Int, count: Int) {}
        })
        clear_iv.setOnClickListener {
            if (keyboardFragment.isVisible) keyboardFragment.hideKeyboard()
            // Setting empty text triggers the TextWatcher, which clears the list.
            keyword_et.setText("")
        }
        // The first tap on the non-focusable field reveals the custom keyboard and removes this
        // listener.
        onClickListener = View.OnClickListener {
            keyword_et.setOnClickListener(null)
            keyboardFragment.view?.visibility = View.VISIBLE
        }
        // The field starts non-focusable, so taps reach onClickListener instead of raising the
        // soft keyboard.
        keyword_et.isFocusable = false
        keyword_et.isFocusableInTouchMode = false
        keyword_et.setOnClickListener(onClickListener)
    }

    override fun onDestroy() {
        searchTimer?.cancel()
        DbHelper.closeCursor(resultCursor)
        super.onDestroy()
    }

    @Subscribe
    fun onKeyboardEvent(event: InputEvent) {
        // Events are ignored unless the activity is resumed.
        if (!resumed) return
        val data = event.data
        if (event.type == 0) {
            // Only type 0 events are handled, and a repeat within 500 ms is dropped.
            if (System.currentTimeMillis() - lastKeyboardEventTime < 500) return
            lastKeyboardEventTime = System.currentTimeMillis()
            if (data != null && data != "") {
                keyword_et.requestFocus()
                // setText fires the TextWatcher, so the debounced search follows.
                keyword_et.setText(data)
                keyword_et.setSelection(keyword_et.length())
            }
        }
    }

    override fun onPause() {
        // Leaving the screen restores the tap-to-show-keyboard state, matching onCreate.
        ClickGuard.hideSoftInput(keyword_et)
        keyword_et.isFocusable = false
        keyword_et.isFocusableInTouchMode = false
        keyword_et.setOnClickListener(onClickListener)
        super.onPause()
    }

    override fun onProductUpdated(product: Product, updateSubclass: Boolean) {
        // changeCursor closes the cursor it replaces, so the old cursor is closed here only when
        // the adapter does not hold it.
        if (cursorAdapter?.cursor !== resultCursor) DbHelper.closeCursor(resultCursor)
        queryCursor(keyword_et.text.toString())
        cursorAdapter?.changeCursor(resultCursor)
        cursorAdapter?.notifyDataSetChanged()
    }

    companion object
}
