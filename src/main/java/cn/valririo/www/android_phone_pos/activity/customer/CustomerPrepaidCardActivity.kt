/*
 * Lists the prepaid cards bound to the customer passed in under "sdkCustomer" and hands the loaded
 * cards back to the caller as the activity result. Each call to loadPrepaidCards clears the list,
 * shows a loading label and starts an async query. The callback fills the list and a copy of the
 * cards held in RamStatic's user state. A counter in loadToken, bumped on every load and on
 * destroy, lets the callback drop replies that belong to an earlier load. The inner adapter reads
 * the shared cards field directly, so every change to it is followed by notifyDataSetChanged.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.view.isVisible
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.databinding.ActivityCustomerPrepaidCardBinding
import cn.valririo.www.android_phone_pos.databinding.ItemCustomerPrepaidCardBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.PrepaidCard
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.SdkCustomer
import app.common.CurrencyConfig
import app.common.RamStatic
import app.weborder.CustomerService
import app.http.ApiClient
import prepaid.PrepaidCardHelper
import java.util.ArrayList

class CustomerPrepaidCardActivity : BaseActivity() {

    companion object

    private lateinit var binding: ActivityCustomerPrepaidCardBinding
    private lateinit var customer: SdkCustomer
    private var cards: List<PrepaidCard> = emptyList()
    private var loadToken = 0
    private val cardAdapter = CardAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (skipInit) {
            return
        }
        // A missing or wrongly typed customer extra closes the screen before any layout is
        // inflated, so binding is never initialised on that path.
        customer = intent.getSerializableExtra("sdkCustomer") as? SdkCustomer ?: run {
            finish()
            return
        }
        binding = ActivityCustomerPrepaidCardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.cardList.adapter = cardAdapter
        binding.emptyTv.setOnClickListener { loadPrepaidCards() }
        loadPrepaidCards()
    }

    override fun onDestroy() {
        // Bumping the token makes any callback still in flight see a mismatch and return without
        // touching views of a destroyed activity.
        loadToken++
        ApiClient.cancelRequests(this)
        super.onDestroy()
    }

    private fun loadPrepaidCards() {
        // Each load takes a fresh token; e.g. a retry tap makes it 2, and a late reply from load 1
        // then compares 1 != 2 and is ignored.
        val token = ++loadToken
        ApiClient.cancelRequests(this)
        cards = emptyList()
        cardAdapter.notifyDataSetChanged()
        binding.emptyTv.setText(R.string.customer_prepaid_loading)
        binding.emptyTv.isVisible = true
        binding.emptyTv.isEnabled = false

        // The cached cards in shared state are cleared only when this screen's customer is the
        // currently selected one, so other code cannot read cards from an earlier query while this
        // one runs.
        val selectedCustomerMatches = RamStatic.sdkUserState.state.customer?.uid == customer.uid
        if (selectedCustomerMatches) {
            RamStatic.sdkUserState.state.customerPrepaidCards = null
        }
        CustomerService.getCustomerBindPrepaidCards(this, customer) { result ->
            if (isFinishing || isDestroyed || token != loadToken) {
                return@getCustomerBindPrepaidCards
            }

            val data = Intent().putExtra("sdkCustomer", customer)
            // A null result is a failed query: the label is made clickable so a tap retries, and
            // the result carries the customer but no card list.
            if (result == null) {
                binding.emptyTv.setText(R.string.customer_prepaid_query_failed)
                binding.emptyTv.isVisible = true
                binding.emptyTv.isEnabled = true
                setResult(RESULT_OK, data)
                return@getCustomerBindPrepaidCards
            }

            // The list shows a per-customer copy made by PrepaidCardHelper, while shared state and
            // the returned extra get the raw result.
            cards = PrepaidCardHelper.cloneCardsForCustomer(result, customer.uid)
            // The selected customer is checked again because it may have changed while the request
            // was pending.
            if (RamStatic.sdkUserState.state.customer?.uid == customer.uid) {
                RamStatic.sdkUserState.state.customerPrepaidCards = result
            }
            binding.emptyTv.setText(R.string.customer_prepaid_bound_empty)
            // The empty-list text is always set but only shown when no cards came back.
            binding.emptyTv.isVisible = cards.isEmpty()
            cardAdapter.notifyDataSetChanged()
            // Wrapped in an ArrayList so the list can be passed as a Serializable extra.
            data.putExtra("customer_prepaid_cards", ArrayList(result))
            setResult(RESULT_OK, data)
        }
    }

    private inner class CardAdapter : BaseAdapter() {
        override fun getCount(): Int = cards.size

        override fun getItem(position: Int): PrepaidCard = cards[position]

        override fun getItemId(position: Int): Long = getItem(position).uid

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are rebound rather than inflated again.
            val cardBinding = if (convertView == null) {
                ItemCustomerPrepaidCardBinding.inflate(layoutInflater, parent, false)
            } else {
                ItemCustomerPrepaidCardBinding.bind(convertView)
            }

            val card = getItem(position)
            val invalidReasonResId = PrepaidCardHelper.getInvalidReasonResId(card)
            cardBinding.name.text = card.sdkPrepaidCardRule?.name?.takeIf { it.isNotBlank() } ?: getString(R.string.pre_paid_card)
            cardBinding.cardNumber.text = card.cardNumber.orEmpty()
            cardBinding.balance.text = getString(R.string.balance) + CurrencyConfig.symbol + MoneyUtil.formatMoney(card.balance)
            // Only the expired reason gets a distinct background; other invalid reasons keep white
            // and show their reason only in the status text.
            cardBinding.root.setBackgroundResource(
                if (invalidReasonResId == R.string.prepaid_card_expired) R.color.customer_prepaid_expired_bg else R.color.white
            )
            // A reason id of 0 means the card has no invalid reason and is shown as available.
            cardBinding.status.setText(if (invalidReasonResId == 0) R.string.customer_prepaid_available else invalidReasonResId)
            return cardBinding.root
        }
    }
}
