package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.MoneyUtil;

/**
 * A customer's balance (CustomerDetailActivityNew's balance, extra "sdkCustomer"): the balance now,
 * above the recharges that made it, as the recharge records list them.
 */
public class BalanceDetailsActivity extends CustomerRechargeRecordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        TextView balance = new TextView(this);
        balance.setId(R.id.balance_tv);
        balance.setText(getString(R.string.balance) + " " + MoneyUtil.formatMoney(customer.getMoney()));
        binding.getRoot().addView(balance, 0);
    }

    /** Otto finds a screen's own @Subscribe methods only. */
    @Subscribe
    @Override
    public void onHttpRespond(ApiRespondData data) {
        super.onHttpRespond(data);
    }

    @Override
    protected String customerExtra() {
        return "sdkCustomer";
    }
}
