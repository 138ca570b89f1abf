package cn.valririo.www.android_phone_pos.activity.customer;

import com.squareup.otto.Subscribe;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * The recharge the detail opens for a customer who owes nothing ("customer"; "shoppingCards", the customer's
 * shopping cards, is read by no code of the commit): the same balance recharge as CustomerRechargeActivity.
 */
public class CustomerRechargeWithCardsActivity extends CustomerRechargeActivity {

    /** The bus finds the answer's handler on this class only, not on the one it extends. */
    @Subscribe
    @Override
    public void onHttpRespond(ApiRespondData data) {
        super.onHttpRespond(data);
    }
}
