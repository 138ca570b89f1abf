/*
 * Sends a JSON POST with Volley and turns the reply into an ApiRespondData typed by a caller-given
 * class. Each request copies a shared header map and stamps a fresh time-stamp and RequestId. When
 * an account with a token is logged in, it also adds a signature over the body, timestamp and
 * access token. The reply is gunzipped if needed, parsed with Gson and checked for token error
 * codes. On those codes the token is refreshed or renewed and the request is re-signed and queued
 * again. Results and errors go to listeners set by the caller, or else are posted on the event bus
 * with the tag rule.
 */
package app.rfid;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.SellingManager;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.Encryption;
import cn.valririo.www.util.JsonUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import app.display.AppLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class PcHostRequest<T> extends JsonRequest<ApiRespondData<T>> {

    private static final Gson gson = JsonUtil.getGson();
    /**
     * One shared instance posted for every failure; its tag and VolleyError are set just before
     * each post.
     */
    private static final ApiRespondData errorResponse = new ApiRespondData();
    static {
        errorResponse.setStatus("error");
        errorResponse.setMessages(new String[]{"接口出现错误"});
    }

    /**
     * Raw JSON body. It is also the first part of the signed string and appears in error logs.
     */
    private String params;
    private Map<String, String> requestHeaders;
    /**
     * Type argument for parsing; null parses the data as plain Object.
     */
    private Class responseClass;

    /**
     * When set, these replace the bus-posting listeners passed to super in the constructor.
     */
    private Response.Listener<ApiRespondData<T>> responseListener;
    private Response.ErrorListener errorListener;

    @NonNull
    public static String userAgent() {
        // The prefix is picked with isPhone taking precedence over isQueue. Result shape: prefix +
        // appName + "_" + versionName + ";" + device model + ";" + OS release.
        String userAgent;
        if (AppSettings.isPhone) {
            userAgent = "phonePos_Android_";
        } else if (AppSettings.isQueue) {
            userAgent = "android_queue_";
        } else {
            userAgent = "android_pos_";
        }
        userAgent += AppSettings.appName + "_" + ClickGuard.getVersionName() + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE;
        return userAgent;
    }

    /**
     * Built once at class load. Every request works on its own copy, so per-request changes never
     * reach this map, and the time-stamp here is only the load time until prepareRequest
     * overwrites it.
     */
    public static final Map<String, String> defaultHeaders = new HashMap<>();

    static {
        String userAgent = userAgent();

        defaultHeaders.put("apiKey", "YOUR_API_KEY");
        defaultHeaders.put("accept-encoding", "gzip");
        defaultHeaders.put("Accept", "application/json");
        defaultHeaders.put("Content-Type", "application/json; charset=utf-8");
        defaultHeaders.put("Expect", "100-continue");
        defaultHeaders.put("user-Agent", userAgent);
        defaultHeaders.put("deviceNumber", ClickGuard.getDeviceNumber());
        defaultHeaders.put("clientDeviceName", Build.MODEL);
        defaultHeaders.put("clientVersion", ApiConfig.getClientVersion());
        defaultHeaders.put("time-stamp", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * @param targetUrl     目标地址
     * @param params        参数
     * @param responseClass 返回类型
     * @param tagRule       标签规则
     */
    public PcHostRequest(String targetUrl, String params, @Nullable Class<?> responseClass, String tagRule) {
        // The default listeners tag the response, or the shared error response, with tagRule and
        // post it to the event bus.
        super(Method.POST, targetUrl, params, response -> {
            response.setTag(tagRule);
            BusProvider.getInstance().post(response);
        }, e -> {
            errorResponse.setTag(tagRule);
            errorResponse.setVolleyError(e);
            AppLogger.debug("PcHostRequest error = " + e);
            BusProvider.getInstance().post(errorResponse);
        });
        prepareRequest(targetUrl, params, responseClass, tagRule);
    }

    private void prepareRequest(String targetUrl, String params, Class<?> responseClass, String tagRule) {
        requestHeaders = new HashMap<>(defaultHeaders);

        // The same timestamp string goes into both the header and the signed text, so the server
        // can recompute the signature.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        requestHeaders.put("time-stamp", timeStamp);
        // A UUID's 36-character text minus its 4 hyphens gives a 32-character id.
        String requestId = UUID.randomUUID().toString().replace("-", "");
        requestHeaders.put("RequestId", requestId);
        this.params = params;
        // Without an account or token the request goes unsigned. parseNetworkResponse tests for
        // this header before trying any token recovery, so unsigned requests never retry.
        if (RamStatic.valririoAccount != null && RamStatic.valririoAccount.getValririoTocken() != null) {
            // 如果登录了，要加上签名
            // params + time-stamp的值 + data-token的值
            String src = params + timeStamp + RamStatic.valririoAccount.getValririoTocken().getAccessToken();
            String sign = Encryption.sign(src);
            requestHeaders.put("data-token-signature", sign);
        }
        // Runs after the body is stored because configure logs getBody(), which Volley builds from
        // that body.
        configure(targetUrl, responseClass, tagRule);
    }

    private void configure(String targetUrl, Class<?> responseClass, String tagRule) {
        AppLogger.debug("xxxx url = " + targetUrl);
        AppLogger.debug("xxxx map = " + new String(getBody()));
        this.responseClass = responseClass;
        this.setTag(tagRule);
        // 15000 ms per attempt, 2 retries, backoff multiplier 0, so each retry keeps the same
        // timeout. (The Volley in the build, 1.0.19, has no switch to retry server errors.)
        RetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 2, 0f);
        setRetryPolicy(retryPolicy);
        // Responses are never served from or written to Volley's cache.
        setShouldCache(false);
    }

    private String getRealString(byte[] data) {
        boolean isGZip = false;
        byte[] header = new byte[2];
        header[0] = data[0];
        header[1] = data[1];
        // The first two bytes are read as a big-endian value; only when it equals 8075 is the
        // stream wrapped for gzip.
        if (getShort(header) == 8075) {
            isGZip = true;
        }

        StringBuilder builder = new StringBuilder();
        String buff;

        InputStream in;
        try {
            in = new ByteArrayInputStream(data);
            if (isGZip) {
                in = new GZIPInputStream(in);
            }
            // readLine drops line breaks and the pieces are joined with nothing between them, so a
            // multi-line body comes back as one line. The reader uses the default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1000);
            while ((buff = reader.readLine()) != null) {
                builder.append(buff);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * A listener set through setResponseListener replaces the constructor's bus-posting listener.
     * The empty answer of an attempt that queued itself again is not passed on.
     */
    @Override
    protected void deliverResponse(ApiRespondData<T> response) {
        if (response == null) {
            return;
        }
        if (responseListener != null) {
            responseListener.onResponse(response);
        } else {
            super.deliverResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Logs URL, body and error before handing off, whichever listener then receives it.
        app.display.AppLogger.getInstance().error("请求出错：url: " + getUrl() + ", 参数：" + params + ", 错误：" + error);
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        } else {
            super.deliverError(error);
        }
    }

    /**
     * With clss = Foo this parses into ApiRespondData<Foo>; with Object.class Gson fills the data
     * with generic maps and lists.
     */
    public ApiRespondData<T> fromJson(String s, Class clss) {
        ParameterizedType type = type(ApiRespondData.class, clss);
        return gson.fromJson(s, type);
    }


    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        // Volley calls this on its network thread, so the token calls below run off the UI thread.
        String validJson = getRealString(response.data);
        AppLogger.debug(validJson);
        ApiRespondData<T> result;
        // 这里一直取到底，到最底层
        if (responseClass != null) {
            result = fromJson(validJson, responseClass);
        } else {
            result = fromJson(validJson, Object.class);
        }

        // The unparsed JSON is kept so callers can re-parse parts of it, as the binding refresh
        // does with "data".
        result.setRaw(validJson);
        result.setHeaders(response.headers);

        Integer errorCode = result.getErrorCode();
        // Token recovery applies only to signed requests whose reply carries an error code.
        if (requestHeaders.containsKey("data-token-signature") && errorCode != null) {
            ApiRespondData respondData;
            // Code 1028 always triggers a refresh. Code 1032 triggers one only when this URL is
            // not a token URL, so a token request that fails with 1032 is not refreshed again.
            if (errorCode == 1028 || (errorCode == 1032 && !SellingManager.isTokenUrl(getUrl()))) {
                respondData = SellingManager.refreshToken();
                // A null result from refreshToken skips recovery, and the original parsed reply is
                // delivered below.
                if (respondData != null) {
                    if (respondData.isSuccess()) {
                        String timeStamp = String.valueOf(System.currentTimeMillis());
                        requestHeaders.put("time-stamp", timeStamp);
                        String requestId = UUID.randomUUID().toString().replace("-", "");
                        requestHeaders.put("RequestId", requestId);
                        // Reads the token again after the refresh so the new signature uses the
                        // current access token.
                        String src = params + timeStamp + RamStatic.valririoAccount.getValririoTocken().getAccessToken();
                        String sign = Encryption.sign(src);
                        requestHeaders.put("data-token-signature", sign);
                        // Re-signs with a new timestamp and RequestId using the account's current
                        // token, then queues this same request again. This attempt answers with an
                        // intermediate response without a result, which deliverResponse skips.
                        ManagerApp.getRequestQueue().add(this);
                        app.display.AppLogger.getInstance().info("重新发起请求 url: " + getUrl() + ", 参数：" + params);
                        Response<ApiRespondData<T>> requeued = Response.success(null, null);
                        requeued.intermediate = true;
                        return requeued;
                    } else {
                        // 刷新token失败
                        ApiRespondData<T> respondData1 = new ApiRespondData<>();
                        respondData1.setTag("refreshTokenExpired");
                        respondData1.setStatus(respondData.getStatus());
                        respondData1.setErrorCode(errorCode);
                        respondData1.setMessages(respondData.getMessages());
                        return Response.success(respondData1, null);
                    }
                }
            } else if (errorCode == 1027) {
                respondData = SellingManager.renewToken();
                if (respondData != null) {
                    if (respondData.isSuccess()) {
                        String timeStamp = String.valueOf(System.currentTimeMillis());
                        requestHeaders.put("time-stamp", timeStamp);
                        String requestId = UUID.randomUUID().toString().replace("-", "");
                        requestHeaders.put("RequestId", requestId);
                        String src = params + timeStamp + RamStatic.valririoAccount.getValririoTocken().getAccessToken();
                        String sign = Encryption.sign(src);
                        requestHeaders.put("data-token-signature", sign);
                        // Same re-sign and requeue as the refresh branch above.
                        ManagerApp.getRequestQueue().add(this);
                        app.display.AppLogger.getInstance().info("重新发起请求 url: " + getUrl() + ", 参数：" + params);
                        Response<ApiRespondData<T>> requeued = Response.success(null, null);
                        requeued.intermediate = true;
                        return requeued;
                    } else {
                        // 刷新token失败
                        ApiRespondData<T> respondData2 = new ApiRespondData<>();
                        respondData2.setTag("refreshTokenExpired");
                        respondData2.setStatus(respondData.getStatus());
                        respondData2.setErrorCode(errorCode);
                        respondData2.setMessages(respondData.getMessages());
                        return Response.success(respondData2, null);
                    }
                }
            }
        }

        // Cache headers are parsed but unused, since caching is off.
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }


    private int getShort(byte[] data) {
        // The low byte is masked so it cannot sign-extend: bytes 0x01, 0xFF give 256 | 255 = 511,
        // while an unmasked 0xFF would turn into -1 and make the result -1.
        return (int) ((data[0] << 8) | data[1] & 0xff);
    }

    // 构造 raw<args> 形式的泛型类型，供 Gson 解析
    private ParameterizedType type(final Class raw, final Type... args) {
        // The owner type is null, which marks ApiRespondData as a top-level class for Gson.
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public void addHeaders(HashMap<String, String> headers) {
        // Same-named headers, defaults included, are overwritten. The signature covers only body,
        // timestamp and token, so added headers do not change it.
        requestHeaders.putAll(headers);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so headers re-signed during recovery are sent on the requeued
        // attempt.
        return requestHeaders;
    }

    public PcHostRequest<T> setErrorListener(Response.ErrorListener errorListener) {
        // Returns this so the setters can be chained right after the constructor.
        this.errorListener = errorListener;
        return this;
    }

    public PcHostRequest<T> setResponseListener(Response.Listener<ApiRespondData<T>> listener) {
        this.responseListener = listener;
        return this;
    }
}
