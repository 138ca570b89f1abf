package cn.valririo.www.android_phone_pos.activity.loginout;

import android.os.Bundle;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.activity.buglyTest.TestLoginActivity;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.ProgressEvent;

import com.squareup.otto.Subscribe;

/**
 * The launcher: the sign-in chain of TestLoginActivity (account sign-in, sync, cashier sign-in,
 * then the main screen), with the account, its password, the cashier number and password typed
 * by the user. Opened with "relogin" after a logout, it forgets the signed-in account, so the
 * account is asked for again.
 */
public class WelcomeActivity extends TestLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("relogin", false)) {
            RamStatic.valririoAccount = null;
        }
        super.onCreate(savedInstanceState);
    }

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
