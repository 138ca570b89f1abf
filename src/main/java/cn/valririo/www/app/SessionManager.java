package cn.valririo.www.app;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import app.config.ApiConfig;
import app.hang.PosSettings;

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
        PosSettings.setFirstCashierLogin(false);
        PosSettings.saveAccount(null);
    }
}
