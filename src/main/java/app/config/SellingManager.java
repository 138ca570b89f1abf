package app.config;

import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.common.RamStatic;
import app.display.AppLogger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;

/**
 * Keeps the signed-in account's access token valid: a request answered with a token error asks
 * for a new one here and is sent again. The calls block, so they run off the main thread.
 */
public final class SellingManager {

    static final String REFRESH_PATH = "auth/token/refresh";
    static final String RENEW_PATH = "auth/token/renew";
    private static final long TIMEOUT_MS = 15000;

    private SellingManager() {
    }

    /** Whether url is one of the token calls, which must not themselves trigger a refresh. */
    public static boolean isTokenUrl(String url) {
        return url != null && (url.contains(REFRESH_PATH) || url.contains(RENEW_PATH));
    }

    /**
     * Gets a new token pair with the refresh token (the access token has expired). On success the
     * account holds the new tokens. Null when there is no signed-in account or no answer came.
     */
    public static synchronized ApiRespondData<ValririoTocken> refreshToken() {
        ValririoAccount account = RamStatic.valririoAccount;
        if (account == null || account.getValririoTocken() == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("account", account.getAccount());
        params.put("refreshToken", account.getValririoTocken().getRefreshToken());
        return requestToken(REFRESH_PATH, params, account);
    }

    /** Extends the access token that is about to expire. Null as for {@link #refreshToken()}. */
    public static synchronized ApiRespondData<ValririoTocken> renewToken() {
        ValririoAccount account = RamStatic.valririoAccount;
        if (account == null || account.getValririoTocken() == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("account", account.getAccount());
        params.put("accessToken", account.getValririoTocken().getAccessToken());
        return requestToken(RENEW_PATH, params, account);
    }

    private static ApiRespondData<ValririoTocken> requestToken(String path, Map<String, Object> params, ValririoAccount account) {
        RequestFuture<ApiRespondData<ValririoTocken>> future = RequestFuture.newFuture();
        ApiRequest<ValririoTocken> request = new ApiRequest<>(ApiConfig.buildAuthUrl(path), params, ValririoTocken.class, path);
        request.setSuccessListener(future);
        request.setErrorListener(future);
        ManagerApp.getRequestQueue().add(request);
        try {
            ApiRespondData<ValririoTocken> answer = future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (answer.isSuccess() && answer.getResult() != null) {
                account.setValririoTocken(answer.getResult());
            }
            return answer;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException | TimeoutException e) {
            AppLogger.error("token call ", path, " failed: ", e);
            return null;
        }
    }
}
