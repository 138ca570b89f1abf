package cn.valririo.www.android_phone_pos.activity.customer;

import androidx.fragment.app.FragmentActivity;

import cn.valririo.www.vo.SdkCustomer;

/** The customer's order history: hosts HistoryOrderFragment (all tickets) for the customer it is given ("customer"). */
public class CustomerHistoryOrderListActivity extends FragmentActivity {

    /** The fragment goes in once the window is attached: it drops replies that come while it is not visible. */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            SdkCustomer customer = (SdkCustomer) getIntent().getSerializableExtra("customer");
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, HistoryOrderFragment.Factory.newInstance(customer, 1)).commitNow();
        }
    }
}
