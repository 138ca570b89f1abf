package app.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.config.ApiConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * First step of the account sign-in: finds the server that serves an account. The server is the
 * one ApiConfig's base URL (a setting) names; the answer comes on the main thread as
 * (code, message): 0 when the account can go on to sign in there, 1 with a message otherwise.
 */
public final class DispatchHelper {

    private DispatchHelper() {
    }

    public static void dispatch(String account, Function2<Integer, String, Unit> callback) {
        final int code;
        final String message;
        if (TextUtils.isEmpty(account) || account.trim().isEmpty()) {
            code = 1;
            message = "Enter the account";
        } else if (TextUtils.isEmpty(ApiConfig.baseUrl)) {
            code = 1;
            message = "No server is set";
        } else {
            code = 0;
            message = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(code, message));
    }
}
