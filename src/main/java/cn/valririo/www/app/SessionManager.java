package cn.valririo.www.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import app.config.ApiConfig;

/** Ends the account session on this terminal. */
public class SessionManager {

    /**
     * Signs the account out: pending requests are dropped, the account leaves the request
     * parameters and the next start asks for the account again.
     */
    public void logout() {
        RequestQueue queue = ManagerApp.getRequestQueue();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        ApiConfig.commonParams.remove("account");
        // The keys PosSettings keeps the signed-in account and the first-login mark under.
        ManagerApp.getInstance().getSharedPreferences(ManagerApp.SETTINGS_FILE, Context.MODE_PRIVATE).edit()
                .putBoolean("firstCashierLogin", false)
                .remove("account")
                .apply();
    }
}
