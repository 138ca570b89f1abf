/*
 * Builds one text row per shopping card from the serialized card list in the intent and shows the
 * rows in a plain list that fills the screen. The rows are formatted once, in onCreate, and
 * nothing refreshes them afterwards.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.common.CurrencyConfig;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkShoppingCard;

/** A customer's shopping cards ("shoppingCards", as the detail holds them): each card's number, balance and end date. */
public class ShoppingCardListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        List<String> rows = new ArrayList<>();
        Serializable cards = getIntent().getSerializableExtra("shoppingCards");
        // If the extra is missing or is not a List, rows stays empty and the screen shows an empty
        // list. Each element is cast to SdkShoppingCard, so any other element type throws
        // ClassCastException here.
        if (cards instanceof List) {
            for (Object o : (List<?>) cards) {
                SdkShoppingCard card = (SdkShoppingCard) o;
                // A card with a null end date ends after its balance; otherwise its end date
                // follows after two spaces.
                rows.add("No." + card.getUid() + "  " + CurrencyConfig.symbol + MoneyUtil.formatMoney(card.getBalance())
                        + (card.getExpireDateTime() == null ? "" : "  " + card.getExpireDateTime()));
            }
        }
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
