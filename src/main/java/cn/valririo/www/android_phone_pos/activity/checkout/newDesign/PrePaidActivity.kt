/*
 * Runs the prepaid-card payment screen for checkout. It takes card numbers from typing, the
 * on-screen keypad, barcode scans, NFC tags, a USB reader or the current member's bound cards, and
 * queries the server for each one. Each card is checked through checkCardAmount, optionally
 * password-checked in verifyPassword, and then marked selected with an amount; refreshTotals keeps
 * the summary in step. ok re-checks every selected card and returns PrepaidCardCost entries and
 * the total used amount as the activity result. The counters customerVersion and requestVersion
 * are bumped whenever the customer context resets, so late network replies for an older state are
 * dropped.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.NfcA
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.ApiConfig
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.databinding.ActivityItemPrePaidBinding
import cn.valririo.www.android_phone_pos.databinding.PrePaidInputBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.PrepaidCard
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.util.ByteUtil
import cn.valririo.www.util.ComponentParser
import cn.valririo.www.util.InputUtil
import cn.valririo.www.util.NumUtil
import cn.valririo.www.util.PrepaidCardDeduction
import cn.valririo.www.util.PrepaidCardUtil
import cn.valririo.www.vo.PrepaidCardCost
import app.weborder.CustomerService
import com.squareup.otto.Subscribe
import app.http.ApiCallback
import app.http.ApiClient
import app.display.AppLogger
import app.navigation.DimenUtil
import app.navigation.KeyboardHelper
import app.navigation.ActivityLauncher
import prepaid.PrepaidCardHelper
import promotion.PrepaidCardRuleUtil
import device.reader.UsbCardReader
import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic
import java.io.IOException
import java.math.BigDecimal

class PrePaidActivity : PopBaseActivity() {
    private lateinit var binding: PrePaidInputBinding
    /**
     * Uid of the customer that the card list was last built for; 0 means no customer. ok and
     * onActivityResult compare it with the live selling customer to detect a change.
     */
    private var currentCustomerUid: Long = 0L
    /**
     * customerVersion is bumped on every customer refresh and on destroy, and requestVersion also
     * on every queryCard. Callbacks capture both values and return early if either has moved, so
     * only the newest query for the current customer is applied.
     */
    private var customerVersion: Int = 0
    private var requestVersion: Int = 0

    lateinit var keyboardFragment: GenNumberKeyboardFragment
    private var cardReader: UsbCardReader? = null
    /**
     * Time of the last accepted keyboard-bus event, used for the 500 ms debounce in
     * onKeyboardEvent.
     */
    private var lastEventTime: Long = 0L

    //NFC
    private var nfcAdapter: NfcAdapter? = null
    /**
     * NFC foreground-dispatch settings, built in initNfc only when NFC is usable and applied in
     * onResume; scannedData holds the last number read from a tag.
     */
    private var pendingIntent: PendingIntent? = null
    private var techFilters: Array<IntentFilter>? = null
    private var techLists: Array<Array<String?>>? = null
    private var scannedData: String? = null

    /**
     * Views looked up by id in findViewCached; only non-null results are stored.
     */
    private val viewCache: MutableMap<Int, View?> = HashMap()

    private var prepaidCards: MutableList<PrepaidCard> = ArrayList()

    private var totalAmount = BigDecimal.ZERO
    private var useAmount = BigDecimal.ZERO
    private lateinit var prePaidAdapter: PrePaidAdapter

    //当前指定储值卡号
    private var prepaidNumber: String? = null
    private var receiveDeposit = false
    private var forbidInput: Boolean = false

    /**
     * Card keys whose password was entered correctly, so the dialog is not shown again for that
     * card; cleared only when the customer changes.
     */
    private val passwordVerified = hashSetOf<String>()
    /**
     * Card keys with a password dialog currently open, so a second tap cannot open another one for
     * the same card.
     */
    private val passwordPending = hashSetOf<String>()
    /**
     * Keys of cards added from the member's bound-card list. checkCardAmount applies the member
     * check to these even when AppSettings.prepaidCardBindCustomer is off.
     */
    private val queriedKeys = hashSetOf<String>()
    /**
     * Adapter position of the card whose amount-edit button was last tapped; read by
     * onActivityResult's 296 branch.
     */
    private var selectedIndex = -1

    /**
     * Identity used to match cards across lists and sets: the server uid when it is non-zero,
     * otherwise the card number. For example, uid 42 gives "uid:42".
     */
    private fun PrepaidCard.cardKey(): String =
        if (uid != 0L) "uid:$uid" else "number:${cardNumber.orEmpty()}"

    /**
     * Sets canUseAmount to the current thisTimeUse on every returned card, so the rule
     * calculations in checkCardAmount see what the other selected cards already take.
     */
    private fun getSelectedCardsExcluding(excluding: PrepaidCard?): List<PrepaidCard> =
        PrepaidCardDeduction.getSelectedCards(prepaidCards, excluding).onEach { it.canUseAmount = it.thisTimeUse }

    /**
     * Validates a card and works out how much it may deduct. It returns null after calling
     * showError on the first failed check. The checks run in this order: validity reason, presence
     * of a rule, member ownership, a positive deductible amount, full-balance coverage in
     * fixed-number mode, and finally the rule limits. Passing a null amount asks
     * calculateDeductible for its own figure.
     */
    private fun checkCardAmount(card: PrepaidCard, amount: BigDecimal?): BigDecimal? {
        val invalidReason = PrepaidCardHelper.getInvalidReasonResId(card)
        if (invalidReason != 0) {
            showError(getString(invalidReason))
            return null
        }
        if (card.sdkPrepaidCardRule == null) {
            showError(getString(R.string.customer_prepaid_invalid_rule))
            return null
        }
        // The live selling customer is read here, not the field, so a switch made elsewhere is
        // caught.
        val currentCustomerUid = RamStatic.sdkUserState.sellingData.customer?.uid ?: 0L
        // A card owned by another member is rejected when binding is enforced or the card came
        // from the member list. For example, card.customerUid 5 with no current customer (0)
        // fails. Cards with customerUid 0 always pass.
        if ((AppSettings.prepaidCardBindCustomer || queriedKeys.contains(card.cardKey())) && card.customerUid != 0L && card.customerUid != currentCustomerUid) {
            showError(getString(R.string.customer_prepaid_wrong_member))
            return null
        }
        val otherCards = getSelectedCardsExcluding(card)
        val deductAmount = PrepaidCardDeduction.calculateDeductible(
            totalAmount,
            card,
            prepaidCards,
            amount
        )
        if (deductAmount <= BigDecimal.ZERO) {
            showError(getString(R.string.do_not_add_excess))
            return null
        }
        // When the screen was opened for one fixed card number, that card must cover the whole
        // amount. For example, a total of 50 against a balance of 40 is refused.
        if (!prepaidNumber.isNullOrEmpty() && totalAmount > card.balance) {
            showError(getString(R.string.prepaid_card_balance_down))
            return null
        }
        // canUseAmount must hold the proposed amount before the rule helpers run, because they
        // read it from the card.
        card.canUseAmount = deductAmount
        val canUse = PrepaidCardRuleUtil.getApplicableAmount(otherCards, card)
        val maxDeduct = PrepaidCardRuleUtil.getMaxDeductAmount(otherCards, card)
        if (canUse <= BigDecimal.ZERO || maxDeduct <= BigDecimal.ZERO) {
            showError(getString(R.string.do_not_participate_in_prepaid_cards, PrepaidCardUtil.maskCardNumber(card.cardNumber)))
            return null
        }
        // The result is capped by the rule's maximum. For example, a deductible of 80 with a
        // maximum of 50 yields 50.
        return deductAmount.min(maxDeduct)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // skipInit comes from the base class. When it is set nothing below runs, so binding stays
        // uninitialised, which onResume checks.
        if (skipInit) {
            return
        }
        binding = PrePaidInputBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        initBaseView()

        // totalAmount starts at zero, so it ends up holding the parsed "paid_amount" extra: the
        // amount this screen may cover.
        totalAmount = totalAmount.add(NumUtil.parseBigDecimal(intent.getStringExtra("paid_amount")))
        prepaidNumber = intent.getStringExtra("prepaid_number")
        receiveDeposit = intent.getBooleanExtra("receiveTheDeposit", false)
        refreshTotals()

        keyboardFragment = this.supportFragmentManager.findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment
        keyboardFragment.setKeyboardMode(7)
        // The keypad's action key either opens the system keyboard on the input field or, unless
        // typing is forbidden, queries the trimmed text. Blank input only shows a toast.
        keyboardFragment.setActionListener { actionData ->
            when {
                actionData == "SYSTEM_KEYBOARD" -> {
                    val input = findViewCached<EditText>(R.id.input_tv)
                    input.selectAll()
                    InputUtil.showSoftInput(input)
                }
                forbidInput -> toast(R.string.forbid_input_prepay_card_no)
                else -> {
                    val cardNumber = findViewCached<EditText>(R.id.input_tv).text
                    if (cardNumber.isNullOrBlank()) {
                        toast(R.string.input_first)
                    } else {
                        queryCard(findViewCached<EditText>(R.id.input_tv).text.trim().toString())
                    }
                }
            }
        }

        keyboardFragment.setActionText(getString(R.string.history_order_pay_query))
        val inputEt = findViewCached<EditText>(R.id.input_tv)
        keyboardFragment.setInputTarget(inputEt)

        findViewCached<TextView>(R.id.title_tv).text = getString(R.string.pre_paid_card)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewCached<RecyclerView>(R.id.rv_pre_paid).layoutManager = linearLayoutManager
        prePaidAdapter = PrePaidAdapter(prepaidCards)
        findViewCached<RecyclerView>(R.id.rv_pre_paid).adapter = prePaidAdapter

        cardReader = UsbCardReader()
        cardReader?.startRead()

        // forbidInput comes from RamStatic.hasAuth. When it is true the keypad digits and system
        // keyboard are disabled, and cards can only arrive from readers or scans.
        forbidInput = RamStatic.hasAuth(1356752201808131018L)
        // Only key-down events for search or IME_NULL trigger a query. Returning false leaves the
        // event to the default handling.
        inputEt.setOnEditorActionListener { _: TextView?, actionId: Int, event: KeyEvent? ->
            AppLogger.info("actionId = $actionId")
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    val cardNumber = findViewCached<EditText>(R.id.input_tv).text
                    if (cardNumber.isNullOrBlank()) {
                        toast(R.string.input_first)
                    } else {
                        queryCard(findViewCached<EditText>(R.id.input_tv).text.trim().toString())
                    }
                }
            }
            false
        }
        if (forbidInput) {
            keyboardFragment.disableNumberKeys()
            keyboardFragment.disableSystemKeyboard()
            inputEt.inputType = InputType.TYPE_NULL
            toast(R.string.forbid_input_prepay_card_no)
        }
        initNfc()
        // Tapping the member label opens customer search only when no customer is attached;
        // refreshCustomer makes it unclickable otherwise.
        binding.customerTv.setOnClickListener {
            if (RamStatic.sdkUserState.sellingData.customer == null) {
                ActivityLauncher.startCustomerSearchForTarget(this, 2)
            }
        }
        binding.customerPrepaidTv.setOnClickListener { refreshCustomer() }
        refreshCustomer()

        // Fixed-number mode hides the main input area and queries the given card at once. After a
        // successful selection, queryCard calls ok, and any showError finishes the activity.
        if (!prepaidNumber.isNullOrEmpty()) {
            findViewCached<LinearLayout>(R.id.main_ll).visibility = View.GONE
            findViewCached<EditText>(R.id.input_tv).setText(prepaidNumber)
            queryCard(prepaidNumber!!)
        }
    }

    /**
     * Resets the card list for the current selling customer and starts loading their bound cards.
     * Bumping both versions makes pending queries and member-card loads stale. A different
     * customer clears all cards and password state. The same customer keeps manually queried cards
     * but removes the member-list ones, so the reload below can add them back fresh.
     */
    private fun refreshCustomer() {
        dismissLoading()
        val currentCustomer = RamStatic.sdkUserState.sellingData.customer
        val requestedUid = currentCustomer?.uid ?: 0L
        customerVersion++
        requestVersion++
        if (currentCustomerUid != requestedUid) {
            prepaidCards.clear()
            passwordVerified.clear()
            passwordPending.clear()
        } else {
            prepaidCards.removeAll { it.cardKey() in queriedKeys }
        }
        queriedKeys.clear()
        currentCustomerUid = requestedUid
        prePaidAdapter.notifyDataSetChanged()
        refreshTotals()

        // The member section shows only when customer prepaid is enabled and the screen is not in
        // fixed-number mode.
        binding.customerTv.visibility = if (AppSettings.customerPrepaidEnabled && prepaidNumber.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.customerTv.text = if (currentCustomer == null) {
            getString(R.string.customer_prepaid_member)
        } else {
            getString(R.string.customer_prepaid_member_name, currentCustomer.name.orEmpty())
        }
        binding.customerTv.isClickable = currentCustomer == null
        binding.customerPrepaidTv.visibility = View.GONE
        if (AppSettings.customerPrepaidEnabled && currentCustomer != null && prepaidNumber.isNullOrEmpty()) {
            // The shared customerPrepaidCards list is nulled before the request;
            // onMemberCardsLoaded stores the new list only if its reply is still current.
            RamStatic.sdkUserState.sellingData.customerPrepaidCards = null
            binding.customerPrepaidTv.setText(R.string.customer_prepaid_loading)
            binding.customerPrepaidTv.visibility = View.VISIBLE
            // The version is copied before the async call so onMemberCardsLoaded can tell whether
            // a newer refresh has started since.
            val customerVersion = customerVersion
            CustomerService.getCustomerBindPrepaidCards(this, currentCustomer) { cards ->
                onMemberCardsLoaded(customerVersion, requestedUid, cards)
            }
        }
    }

    /**
     * Applies a member bound-card reply only if no refresh happened since and the same customer is
     * still attached. A null list shows the manual-entry fallback text. Otherwise the usable cards
     * are recorded in queriedKeys and appended, skipping any card key already in the list.
     */
    private fun onMemberCardsLoaded(version: Int, expectedUid: Long, cards: List<PrepaidCard>?) {
        if (isFinishing || isDestroyed || version != customerVersion) {
            return
        }
        val activeCustomer = RamStatic.sdkUserState.sellingData.customer
        if (activeCustomer?.uid != expectedUid) {
            return
        }
        if (cards == null) {
            binding.customerPrepaidTv.setText(R.string.customer_prepaid_manual_fallback)
            return
        }
        RamStatic.sdkUserState.sellingData.customerPrepaidCards = cards
        val usable = PrepaidCardHelper.filterUsableCards(cards, expectedUid)
        usable.forEach { card ->
            val key = card.cardKey()
            queriedKeys.add(key)
            if (prepaidCards.none { it.cardKey() == key }) {
                prepaidCards.add(card)
            }
        }
        binding.customerPrepaidTv.text = if (usable.isEmpty()) getString(R.string.customer_prepaid_empty) else getString(R.string.customer_prepaid_loaded, usable.size)
        prePaidAdapter.notifyDataSetChanged()
        refreshTotals()
    }

    private fun initNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (isNfcAvailable()) {
            // The pending intent restarts this same activity as single-top, so a detected tag
            // arrives in onNewIntent instead of opening a new screen.
            pendingIntent = PendingIntent
                .getActivity(
                    this, 0,
                    Intent(this, this::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0
                )
            val techDetected = IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
            techDetected.addCategory("*/*")

            techFilters = arrayOf(techDetected)

            // Only MifareClassic or NfcA tags are dispatched to this activity.
            techLists = arrayOf(
                arrayOf(MifareClassic::class.java.getName()),
                arrayOf(NfcA::class.java.getName())
            )
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        // Non-NFC intents are ignored.
        if (NfcAdapter.ACTION_TECH_DISCOVERED != intent.action && NfcAdapter.ACTION_TAG_DISCOVERED != getIntent().action) {
            return
        }
        val tag = intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag
        // PDA devices derive the number from the MIFARE id in readMifareTag; other devices use
        // ComponentParser.readTagNumber.
        if (AppSettings.deviceType == "PDA") {
            readMifareTag(tag, intent)
        } else {
            scannedData = ComponentParser.readTagNumber(tag)
            if (!TextUtils.isEmpty(scannedData)) {
                AppLogger.debug("onNewIntent", "data=$scannedData")
                // Re-reading the number already in the field is ignored. When typing is forbidden
                // the tag queries immediately; otherwise the keypad is told about external input
                // and the user confirms.
                if (findViewCached<EditText>(R.id.input_tv).text.toString() != scannedData) {
                    runOnUiThread {
                        val edittext = findViewCached<EditText>(R.id.input_tv)
                        edittext.setText(scannedData)
                        if (edittext.length() > 0 && forbidInput) {
                            queryCard(edittext.text.trim().toString())
                        } else {
                            keyboardFragment.onExternalInput()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the number only for tags that list a MifareClassic tech, connecting before reading and
     * always closing in finally. Tags without it just log. Any exception during reading is printed
     * and leaves the input unchanged.
     */
    private fun readMifareTag(tag: Tag, intent: Intent) {
        for (tech in tag.techList) {
            if (tech.indexOf("MifareClassic") >= 0) {
                val mf = MifareClassic.get(tag)
                try {
                    mf.connect()
                    val idStr = ByteUtil.bytesToHex(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID))
                    // The hex tag id is parsed as an unsigned value and truncated to a 32-bit int
                    // so the byte swap below works on exactly four bytes.
                    val bf = idStr.toLong(16).toInt()
                    AppLogger.debug("chl", "before === $bf")
                    var i = bf
                    // 卡号字节序反转
                    i = (i shr 24 and 0xff) or (i shr 8 and 0xff00) or (i shl 8 and 0xff0000) or ((i shl 24))
                    // The swapped int is rendered as an unsigned decimal. For example, id 11223344
                    // hex becomes 44332211 hex, which is 1144201745.
                    scannedData = Integer.toHexString(i).toLong(16).toString() + ""
                    // Short numbers are left-padded with zeros to 10 digits. For example, id
                    // 01000000 hex swaps to 1, which becomes "0000000001".
                    if (scannedData!!.length < 10) {
                        val b = StringBuilder()
                        for (ii in 0 until 10 - scannedData!!.length) {
                            b.append("0")
                        }
                        scannedData = b.toString() + scannedData
                    }
                    if (!TextUtils.isEmpty(scannedData)) {
                        AppLogger.debug("onNewIntent", "data=$scannedData")
                        if (findViewCached<EditText>(R.id.input_tv).text.toString() != scannedData) {
                            runOnUiThread {
                                val edittext = findViewCached<EditText>(R.id.input_tv)
                                edittext.setText(scannedData)
                                if (edittext.length() > 0 && forbidInput) {
                                    queryCard(edittext.text.trim().toString())
                                } else {
                                    keyboardFragment.onExternalInput()
                                }
                            }
                        }
                    }
                    AppLogger.debug("chl", "data === $scannedData")
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        mf?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                return
            }
        }
        AppLogger.debug("chl", "不支持MifareClassic")
    }

    /**
     * The input field regains focus, and NFC foreground dispatch is enabled while this screen is
     * in front. onPause disables it again.
     */
    override fun onResume() {
        super.onResume()
        if (!::binding.isInitialized) {
            return
        }
        findViewCached<EditText>(R.id.input_tv).requestFocus()
        if (isNfcAvailable()) {
            pendingIntent?.let {
                nfcAdapter?.enableForegroundDispatch(this, it, techFilters, techLists)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (isNfcAvailable()) {
            nfcAdapter?.disableForegroundDispatch(this)
        }
    }

    //判断是否有NFC功能并且打开
    private fun isNfcAvailable(): Boolean = nfcAdapter != null && nfcAdapter!!.isEnabled && AppSettings.deviceType != "chinaums" && AppSettings.deviceType != "landiA8"

    /**
     * Otto bus handler for input events. Only event types 0, 1 and 5 are handled, and only while
     * the screen is active and inputBusy is clear.
     */
    @Subscribe
    fun onKeyboardEvent(inputEvent: InputEvent) {
        if (!isActive || isFinishing) {
            return
        }
        if (inputEvent.type == 0 || inputEvent.type == 1 || inputEvent.type == 5) {
            if (inputBusy) {
                return
            }
            // Debounce: an event within 500 ms of the last accepted one is dropped. For example,
            // events at 1000 ms and 1300 ms keep only the first.
            if (System.currentTimeMillis() - lastEventTime < 500) {
                return
            }
            lastEventTime = System.currentTimeMillis()
            val card = inputEvent.data

            if (card != null && card != "") {
                if (findViewCached<EditText>(R.id.input_tv).text.toString() != card) {
                    val edittext = findViewCached<EditText>(R.id.input_tv)
                    // The text is set and queried inside post, so it runs on the view's thread
                    // even if the bus event did not.
                    edittext.post {
                        edittext.setText(card)
                        if (edittext.length() > 0) {
                            queryCard(edittext.text.trim().toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the card number to the prepaid-card query endpoint. Pre-incrementing requestVersion
     * invalidates any query still in flight, and both versions are captured for the callbacks
     * below.
     */
    fun queryCard(cardNumber: String) {
        val requestVersion = ++requestVersion
        val customerVersion = customerVersion
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/prepaidCard/queryPrepaidCard")
        val params = HashMap<String, String>(ApiConfig.commonParams)
        params["number"] = cardNumber
        showLoading()
        ApiClient.post(
            url,
            this,
            params,
            PrepaidCard::class.java, 111,
            object : ApiCallback {
                override fun error(response: ApiRespondData<*>) {
                    // Stale or post-destroy replies are dropped without touching the loading
                    // indicator, because a newer request or refresh owns it.
                    if (isFinishing || isDestroyed || requestVersion != this@PrePaidActivity.requestVersion || customerVersion != this@PrePaidActivity.customerVersion) {
                        return
                    }
                    dismissLoading()
                    toast(R.string.request_error)
                    findViewCached<EditText>(R.id.input_tv).requestFocus()
                }

                override fun success(response: ApiRespondData<*>) {
                    if (isFinishing || isDestroyed || requestVersion != this@PrePaidActivity.requestVersion || customerVersion != this@PrePaidActivity.customerVersion) {
                        return
                    }
                    dismissLoading()
                    if (response.isSuccess) {
                        val card = response.result as? PrepaidCard
                        if (card == null) {
                            showError(getString(R.string.prepaid_card_can_not_find))
                        } else {
                            // A card that is already selected is refused. An unselected copy is
                            // replaced by the fresh server data only after selectCard succeeds, so
                            // a failed check or a cancelled password leaves the list unchanged.
                            val existing = prepaidCards.firstOrNull { it.cardKey() == card.cardKey() }
                            if (existing?.isSelect == true) {
                                toast(R.string.card_already_in_list)
                                return
                            }
                            // Selection state from the server object is reset so selectCard starts
                            // from a clean card.
                            card.isSelect = false
                            card.thisTimeUse = BigDecimal.ZERO
                            selectCard(card) {
                                if (existing != null) {
                                    prepaidCards.remove(existing)
                                }
                                prepaidCards.add(card)
                                prePaidAdapter.notifyDataSetChanged()
                                refreshTotals()
                                if (!prepaidNumber.isNullOrEmpty()) {
                                    ok(null)
                                }
                            }
                        }
                    } else {
                        toast(response.allErrorMessage)
                    }
                }
            }
        )
    }

    /**
     * Shows the message and, in fixed-number mode, closes the screen, because that mode has no
     * list to fall back to.
     */
    fun showError(hitStr: String) {
        toast(hitStr)
        if (!prepaidNumber.isNullOrEmpty() && isActive) {
            finish()
        }
    }

    /**
     * 清空按钮
     */
    fun clear(v: View?) {
        findViewCached<EditText>(R.id.input_tv).setText("")
        keyboardFragment.setValue("")
    }

    /**
     * Confirms the selection. If the customer changed since the list was built, it refreshes
     * instead of returning. Each selected card is re-checked with its current amount; the first
     * failure deselects that card and stops, so the user sees the new totals before trying again.
     */
    fun ok(v: View?) {
        val currentCustomerUid = RamStatic.sdkUserState.sellingData.customer?.uid ?: 0L
        if (currentCustomerUid != this.currentCustomerUid) {
            refreshCustomer()
            return
        }
        val selectedCards = prepaidCards.filter { it.isSelect }
        for (card in selectedCards) {
            val checkedAmount = checkCardAmount(card, card.thisTimeUse)
            if (checkedAmount == null) {
                card.isSelect = false
                card.thisTimeUse = BigDecimal.ZERO
                prePaidAdapter.notifyDataSetChanged()
                refreshTotals()
                return
            }
            card.thisTimeUse = checkedAmount
        }
        refreshTotals()
        val prepaidCardsCost = prepaidCards
            .filter { it.isSelect }
            .map { card ->
                PrepaidCardCost().apply {
                    amount = card.thisTimeUse
                    uid = card.uid
                    cardNumber = card.cardNumber
                    // The remaining balance is reported after this payment. For example, a balance
                    // of 100 with 30 used gives 70.
                    balance = card.balance.subtract(card.thisTimeUse)
                    ruleUid = card.ruleUid
                    customerUid = card.customerUid
                }
            }
        if (prepaidCardsCost.size > 0) {
            // The costs and useAmount are written into the launching intent, which is passed back
            // as the result data.
            intent.putExtra("intent_pre_data", ArrayList(prepaidCardsCost))
            intent.putExtra("useAmount", useAmount)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            showError(getString(R.string.pls_choose_prepaid_card))
        }
    }

    /**
     * Runs onVerified directly unless the card's rule has posPayCheckPwd set to 1, the card has a
     * password, and it was not already verified. The dialog compares the typed text with
     * cardPassword locally; a wrong entry returns false. A repeat call while a dialog is pending
     * for the same key does nothing, not even onCancelled.
     */
    private fun verifyPassword(prepaidCard: PrepaidCard, onVerified: () -> Unit, onCancelled: () -> Unit = {}) {
        val key = prepaidCard.cardKey()
        val rule = prepaidCard.sdkPrepaidCardRule
        val needVerify = rule?.posPayCheckPwd == 1 &&
            !prepaidCard.cardPassword.isNullOrEmpty() &&
            key !in passwordVerified
        if (!needVerify) {
            onVerified()
            return
        }
        if (!passwordPending.add(key)) {
            return
        }
        PrepaidCardPasswordDialogFragment().apply {
            setPasswordListener(object : PrepaidCardPasswordDialogFragment.PasswordListener {
                override fun verify(password: String): Boolean {
                    return if (password == prepaidCard.cardPassword) {
                        passwordPending.remove(key)
                        passwordVerified.add(key)
                        onVerified()
                        true
                    } else {
                        false
                    }
                }

                override fun onCancel() {
                    passwordPending.remove(key)
                    onCancelled()
                }
            })
        }.showDialog(this)
    }

    /**
     * Result 27 re-checks the customer: a changed customer ends this screen with
     * RESULT_FIRST_USER, otherwise the list is refreshed. Result 296 updates the amount of the
     * card at selectedIndex. Result 58 puts a scanned "qrCode" into the input and queries it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            27 -> {
                dismissLoading()
                val currentCustomerUid = RamStatic.sdkUserState.sellingData.customer?.uid ?: 0L
                if (currentCustomerUid != this.currentCustomerUid) {
                    setResult(Activity.RESULT_FIRST_USER, intent)
                    finish()
                    return
                }
                refreshCustomer()
            }
            296 -> {
                if (resultCode == Activity.RESULT_OK && selectedIndex != -1) {
                    val madeAmount = data!!.getSerializableExtra("curerentAmount") as java.math.BigDecimal
                    val selectedCard = prepaidCards.getOrNull(selectedIndex) ?: return
                    if (!selectedCard.isSelect) {
                        return
                    }
                    // An amount of zero or less deselects the card. If checkCardAmount rejects a
                    // positive amount, the earlier amount stays.
                    if (madeAmount <= BigDecimal.ZERO) {
                        selectedCard.isSelect = false
                        selectedCard.thisTimeUse = BigDecimal.ZERO
                    } else {
                        val checkedAmount = checkCardAmount(selectedCard, madeAmount) ?: return
                        selectedCard.thisTimeUse = checkedAmount
                        selectedCard.canUseAmount = selectedCard.thisTimeUse
                    }
                    refreshTotals()
                    prePaidAdapter.notifyItemChanged(selectedIndex)
                }
            }
            58 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val scanResult = data!!.getStringExtra("qrCode")
                    if (!scanResult.isNullOrEmpty()) {
                        if (findViewCached<EditText>(R.id.input_tv).text.toString() != scanResult) {
                            findViewCached<EditText>(R.id.input_tv).post {
                                findViewCached<EditText>(R.id.input_tv).setText(scanResult)
                                if (findViewCached<EditText>(R.id.input_tv).length() > 0) {
                                    queryCard(findViewCached<EditText>(R.id.input_tv).text.trim().toString())
                                }
                            }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Bumping both versions makes every pending callback return early. Outstanding HTTP requests
     * are then cancelled and the USB reader stopped.
     */
    override fun onDestroy() {
        customerVersion++
        requestVersion++
        ApiClient.cancelRequests(this)
        super.onDestroy()
        cardReader?.stopRead()
    }

    /**
     * Selects a card at the amount checkCardAmount allows. Because the password dialog may finish
     * later, the callback re-checks that the activity is alive and that neither the customer
     * version nor the customer uid changed before applying. The default onSelected only redraws;
     * queryCard passes its own to insert the card.
     */
    private fun selectCard(
        card: PrepaidCard,
        onSelected: () -> Unit = {
            prePaidAdapter.notifyDataSetChanged()
            refreshTotals()
        }
    ) {
        val checkedAmount = checkCardAmount(card, null) ?: return
        val requestVersion = customerVersion
        val requestUid = RamStatic.sdkUserState.sellingData.customer?.uid ?: 0L
        verifyPassword(card, onVerified = {
            if (isFinishing || isDestroyed || requestVersion != customerVersion || (RamStatic.sdkUserState.sellingData.customer?.uid ?: 0L) != requestUid) {
                return@verifyPassword
            }
            card.thisTimeUse = checkedAmount
            card.canUseAmount = checkedAmount
            card.isSelect = true
            onSelected()
        })
    }

    //刷新页面已选金额、待付金额、已选卡张数
    private fun refreshTotals() {
        // The confirm button is hidden only when the list is empty, so it stays visible with cards
        // listed but none selected; ok then shows an error.
        if (prepaidCards.isEmpty()) {
            findViewCached<TextView>(R.id.ok_tv).visibility = View.INVISIBLE
        } else {
            findViewCached<TextView>(R.id.ok_tv).visibility = View.VISIBLE
        }
        // useAmount is rebuilt from scratch over the selected cards. For example, a total of 50
        // with cards using 20 and 10 shows 30 used and 20 remaining.
        useAmount = BigDecimal.ZERO
        var checkedCardNum = 0
        for (card in prepaidCards) {
            if (card.isSelect) {
                checkedCardNum += 1
                useAmount = useAmount.add(card.thisTimeUse)
            }
        }
        findViewCached<TextView>(R.id.total_amount).text = NumUtil.formatAmount(totalAmount)
        findViewCached<TextView>(R.id.reamin_amount).text = NumUtil.formatAmount(totalAmount.subtract(useAmount))
        findViewCached<TextView>(R.id.use_cards).text = getString(R.string.has_use, checkedCardNum)
        // The input field is cleared on every refresh, including after each successful card
        // selection.
        findViewCached<EditText>(R.id.input_tv).setText("")
    }

    fun onScanClick(v: View?) {
        KeyboardHelper.startScan(this)
    }

    /**
     * 带缓存功能的findViewById
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(@IdRes id: Int): T {
        // The generic cast is unchecked, so asking for the wrong view type fails only when the
        // result is used.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    /**
     * Copies a quick-amount button's text into the input field; other views and empty labels are
     * ignored.
     */
    fun onCashClick(v: View?) {
        if (v == null || v !is Button) {
            return
        }
        val btn = v as Button
        if (btn.length() > 0) {
            findViewCached<EditText>(R.id.input_tv).setText(btn.text.toString())
        }
    }

    fun getPrepaidCards(): MutableList<PrepaidCard> = prepaidCards

    fun getPrepaidNumber(): String? = prepaidNumber

    companion object {}

    /**
     * Shows prepaidCards directly, so callers must call notify methods after changing that list.
     */
    inner class PrePaidAdapter(private var prePaidList: List<PrepaidCard>) :
        RecyclerView.Adapter<PrePaidAdapter.PrePaidViewHolder>() {

        inner class PrePaidViewHolder(private val binding: ActivityItemPrePaidBinding) :
            RecyclerView.ViewHolder(binding.getRoot()) {

            fun bind(prepaidCard: PrepaidCard) {
                binding.statusView.visibility = View.GONE
                binding.cardNumberTv.text = PrepaidCardUtil.maskCardNumber(prepaidCard.cardNumber)
                binding.ruleNameTv.text = prepaidCard.sdkPrepaidCardRule?.name ?: ""
                binding.availableTv.setText(R.string.customer_prepaid_available)
                // The activated state mirrors selection, and the amount-edit button works only on
                // selected cards.
                itemView.setActivated(prepaidCard.isSelect)
                binding.balanceTv.text = DimenUtil.getString(R.string.available_balance) +
                    CurrencyConfig.symbol + NumUtil.formatAmount(
                    prepaidCard.balance
                )

                binding.useAmountTv.text = CurrencyConfig.symbol + NumUtil.formatAmount(prepaidCard.thisTimeUse)
                binding.editAmountView.isEnabled = prepaidCard.isSelect
                binding.editAmountView.setOnClickListener {
                    // bindingAdapterPosition is stored so the 296 result can find this card again
                    // in prepaidCards.
                    selectedIndex = bindingAdapterPosition
                    ActivityLauncher.startEditAmount(
                        this@PrePaidActivity,
                        prepaidCard.thisTimeUse,
                        prepaidCard.balance,
                        getString(R.string.prepaid_card_use_amount),
                        getString(R.string.balance)
                    )
                }
                // Tapping an unselected card runs the full check-and-password path. Tapping a
                // selected card deselects it and zeroes its amount at once.
                itemView.setOnClickListener {
                    if (!prepaidCard.isSelect) {
                        selectCard(prepaidCard)
                    } else {
                        prepaidCard.isSelect = false
                        prepaidCard.thisTimeUse = BigDecimal.ZERO
                        prePaidAdapter.notifyDataSetChanged()
                        refreshTotals()
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PrePaidViewHolder {
            val binding: ActivityItemPrePaidBinding = ActivityItemPrePaidBinding.inflate(
                layoutInflater,
                parent,
                false
            )
            return PrePaidViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return prePaidList.size
        }

        override fun onBindViewHolder(holder: PrePaidViewHolder, position: Int) {
            holder.bind(prePaidList[position])
        }
    }
}
