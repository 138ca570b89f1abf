package cn.valririo.www.android_phone_pos.activity.loginout;

import cn.valririo.www.android_phone_pos.activity.buglyTest.TestLoginActivity;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.ProgressEvent;

import com.squareup.otto.Subscribe;

/**
 * Cashier sign-in after a handover or a cashier logout (opened with from=1): the chain of
 * TestLoginActivity from the cashier step on, since the account stays signed in (the account
 * fields show only when it is not).
 */
public class CashierLoginActivity extends TestLoginActivity {
    // Otto finds only the subscribers a class declares itself, so the chain's are declared here too.
    @Subscribe
    @Override
    public void onHttpRespond(ApiRespondData respondData) {
        super.onHttpRespond(respondData);
    }

    @Subscribe
    @Override
    public void onProgress(ProgressEvent event) {
        super.onProgress(event);
    }
}
