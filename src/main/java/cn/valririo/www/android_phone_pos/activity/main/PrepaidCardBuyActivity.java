/*
 * Builds a list of prepaid cards to sell: each number entered sends a lookup request tagged with
 * this screen's tag, and onHttpRespond, an Otto subscriber, handles only its own tagged replies,
 * attaches the card's rule and appends the card once. The OK button asks for a pay method over the
 * rules' summed sell prices, and sell then counts that payment in the cashier data, queues a
 * receipt for a copy of the list and empties both the cards and the adapter.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppConfig;
import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.android_phone_pos.activity.customer.PayMethodChoice;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.PrepaidCardReceipt;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import prepaid.PrepaidCardHelper;

/**
 * The prepaid card sale (main menu 40; in no file of the commit): each card number typed is looked
 * up (pos/v1/prepaidCard/queryPrepaidCard) and sold at its rule's sell price (prepaidcardrule);
 * "sell" pays the total with a pay method allowed for buying prepaid cards (flag 3), counts it in
 * the shift's prepaid card payments and prints the sale (PrepaidCardReceipt). No file names a path
 * that records the sale on the server.
 */
public class PrepaidCardBuyActivity extends BaseActivity {

    /**
     * Cards accepted so far; each has exactly one adapter row, and both are added to and cleared
     * together.
     */
    private final List<PrepaidCard> cards = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid_card_buy);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_ls)).setAdapter(adapter);
        ((EditText) findViewById(R.id.input_et)).setOnEditorActionListener((v, actionId, event) -> {
            // The tag is registered before the request is queued, so onHttpRespond can match the
            // reply.
            String requestTag = tag + "queryPrepaidCard";
            // A copy, so adding "number" leaves the shared common params unchanged.
            Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
            params.put("number", v.getText().toString().trim());
            addRequestTag(requestTag);
            ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/prepaidCard/queryPrepaidCard"),
                    params, PrepaidCard.class, requestTag));
            // The field is cleared at once, so the next number can be typed while the lookup is
            // still pending.
            v.setText("");
            return true;
        });
        findViewById(R.id.ok_btn).setOnClickListener(v -> choosePayMethod());
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        // remove returns false for tags this screen did not register or has already handled, so
        // those replies are dropped.
        if (!requestTags.remove(data.getTag())) {
            return;
        }
        if (!data.isSuccess()) {
            showToast(data.getAllErrorMessage());
            return;
        }
        PrepaidCard card = (PrepaidCard) data.getResult();
        // The rule is checked only after bindRule has run, so a card whose rule cannot be attached
        // is refused as not found.
        if (card != null) {
            PrepaidCardHelper.INSTANCE.bindRule(card);
        }
        if (card == null || card.getSdkPrepaidCardRule() == null) {
            showToast(R.string.prepaid_card_can_not_find);
            return;
        }
        // Duplicates are found by card number, e.g. scanning the same card twice leaves one entry
        // and shows a toast.
        for (PrepaidCard added : cards) {
            if (added.getCardNumber().equals(card.getCardNumber())) {
                showToast(R.string.card_already_in_list);
                return;
            }
        }
        cards.add(card);
        adapter.add("No." + card.getCardNumber() + "  " + card.getSdkPrepaidCardRule().getName() + "  "
                + CurrencyConfig.symbol + card.getSdkPrepaidCardRule().getSellPrice().toPlainString());
    }

    /**
     * Every listed card passed the rule check on entry, so each has a rule; e.g. cards at 50 and
     * 100 sum to 150.
     */
    private BigDecimal total() {
        BigDecimal total = BigDecimal.ZERO;
        for (PrepaidCard card : cards) {
            total = total.add(card.getSdkPrepaidCardRule().getSellPrice());
        }
        return total;
    }

    private void choosePayMethod() {
        // With no cards, no pay method is asked for.
        if (cards.isEmpty()) {
            return;
        }
        PayMethodChoice.ask(this, total(), 3, this::sell);
    }

    private void sell(SdkCustomerPayMethod payMethod) {
        // The total is recomputed from the current list rather than taken from the ask step.
        PayMethodChoice.count(RamStatic.cashierData.getPrepaidCardPayments(), payMethod, total());
        // The receipt gets a copy of the list because cards is cleared right after.
        AppConfig.printManager.addPrintJob(new PrepaidCardReceipt(RamStatic.cashierData, new ArrayList<>(cards),
                RamStatic.getPayMethodShowName(payMethod.getCode())));
        cards.clear();
        adapter.clear();
    }
}
