package app.config;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import cn.valririo.www.util.JsonUtil;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import app.display.AppLogger;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;

/**
 * A POST of JSON to the cloud API whose answer is read into {@link ApiRespondData} with a result
 * of the class given. Unless a listener is set, the answer is posted on the bus with the request's
 * tag, and a request that got no answer posts an error answer with the same tag.
 */
public class ApiRequest<T> extends JsonRequest<ApiRespondData<T>> {

    protected static final Gson GSON = JsonUtil.getGson();
    private static final AtomicLong TAG_SEQUENCE = new AtomicLong();

    private final Class<?> responseClass;
    private final String requestTag;
    private final String body;
    private final Map<String, String> requestHeaders = new HashMap<>();

    private Response.Listener<? super ApiRespondData<T>> successListener;
    private Response.ErrorListener errorListener;

    private Object owner;
    private Integer requestCode;

    /**
     * @param url           the address
     * @param params        a map or an object, sent as JSON
     * @param responseClass the class of the answer's result, or null to keep it as parsed JSON
     * @param tag           the tag the answer carries
     */
    public ApiRequest(String url, Object params, Class<T> responseClass, String tag) {
        this(url, params, responseClass, tag, (String) null);
    }

    /**
     * @param encrypted the parameters encrypted by the caller, sent along in the header
     *                  "data-encrypted" (sign-in sends them so)
     */
    public ApiRequest(String url, Object params, Class<T> responseClass, String tag, String encrypted) {
        super(Method.POST, url, toJson(params), null, null);
        this.responseClass = responseClass;
        this.requestTag = tag;
        this.body = toJson(params);
        prepare(encrypted);
    }

    /** The answer goes to listener: success when the server answered with success, else error. */
    public ApiRequest(String url, Object params, Class<T> responseClass, String tag, final ApiListener<T> listener) {
        this(url, params, responseClass, tag, (String) null);
        this.successListener = new Response.Listener<ApiRespondData<T>>() {
            @Override
            public void onResponse(ApiRespondData<T> response) {
                if (response.isSuccess()) {
                    listener.success(response);
                } else {
                    listener.error(response);
                }
            }
        };
        this.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.error(errorAnswer(error));
            }
        };
    }

    private void prepare(String encrypted) {
        requestHeaders.putAll(ApiConfig.defaultHeaders);
        requestHeaders.put("Accept", "application/json");
        requestHeaders.put("accept-encoding", "gzip");
        requestHeaders.put("time-stamp", String.valueOf(System.currentTimeMillis()));
        requestHeaders.put("RequestId", UUID.randomUUID().toString().replace("-", ""));
        if (encrypted != null) {
            requestHeaders.put("data-encrypted", encrypted);
        }
        setTag(requestTag);
        setRetryPolicy(defaultRetryPolicy());
        setShouldCache(false);
        AppLogger.debug("ApiRequest", getUrl(), body);
    }

    static String toJson(Object params) {
        if (params == null) {
            return "{}";
        }
        if (params instanceof String) {
            return (String) params;
        }
        return GSON.toJson(params);
    }

    /** A new tag, different from every other one this process hands out. */
    public static String getRequestTag() {
        return "request-" + TAG_SEQUENCE.incrementAndGet();
    }

    /** 15 s, no second attempt: the usual request. */
    public static DefaultRetryPolicy defaultRetryPolicy() {
        return new DefaultRetryPolicy(15000, 0, 1f);
    }

    /** 5 s, no second attempt: quick look-ups the screen waits on. */
    public static DefaultRetryPolicy fastRetry() {
        return new DefaultRetryPolicy(5000, 0, 1f);
    }

    /** 30 s, no second attempt: calls the server needs long for. */
    public static DefaultRetryPolicy extendedRetry() {
        return new DefaultRetryPolicy(30000, 0, 1f);
    }

    /** 20 s, no second attempt, so no second code is sent. */
    public static DefaultRetryPolicy smsRetry() {
        return new DefaultRetryPolicy(20000, 0, 1f);
    }

    /** 30 s, no second attempt: asking for a payment QR code. */
    public static DefaultRetryPolicy qrCodeRetryPolicy() {
        return new DefaultRetryPolicy(30000, 0, 1f);
    }

    /** 60 s, no second attempt: a payment the customer is completing. */
    public static DefaultRetryPolicy onlinePayRetryPolicy() {
        return new DefaultRetryPolicy(60000, 0, 1f);
    }

    /** 15 s, two more attempts: cancelling can safely be repeated. */
    public static DefaultRetryPolicy cancelRetryPolicy() {
        return new DefaultRetryPolicy(15000, 2, 1f);
    }

    /** 15 s, two more attempts: a query can safely be repeated. */
    public static DefaultRetryPolicy queryRetryPolicy() {
        return new DefaultRetryPolicy(15000, 2, 1f);
    }

    /** 30 s, no second attempt: placing an order. */
    public static DefaultRetryPolicy orderRetryPolicy() {
        return new DefaultRetryPolicy(30000, 0, 1f);
    }

    /** 30 s, no second attempt: a refund must not be sent twice. */
    public static DefaultRetryPolicy refundRetryPolicy() {
        return new DefaultRetryPolicy(30000, 0, 1f);
    }

    public ApiRequest<T> setSuccessListener(Response.Listener<? super ApiRespondData<T>> listener) {
        this.successListener = listener;
        return this;
    }

    public ApiRequest<T> setErrorListener(Response.ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    /** The same as {@link #setSuccessListener}, for chained calls. */
    public ApiRequest<T> onSuccess(Response.Listener<? super ApiRespondData<T>> listener) {
        return setSuccessListener(listener);
    }

    /** The same as {@link #setErrorListener}, for chained calls. */
    public ApiRequest<T> onError(Response.ErrorListener listener) {
        return setErrorListener(listener);
    }

    /** Who sent this request, so that {@code ApiClient.cancelRequests} can drop it. */
    public ApiRequest<T> setOwner(Object owner) {
        this.owner = owner;
        return this;
    }

    public Object getOwner() {
        return owner;
    }

    /** The caller's code for this request, returned in the answer's requestType. */
    public ApiRequest<T> setRequestCode(Integer requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Adds or replaces headers of this request. */
    public void addHeaders(Map<String, String> headers) {
        requestHeaders.putAll(headers);
    }

    /** The headers sent, live: a header put here is sent. */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return requestHeaders;
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        String text = decode(response.data);
        ApiRespondData<T> result;
        try {
            result = GSON.fromJson(text, answerType(responseClass != null ? responseClass : Object.class));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
        if (result == null) {
            return Response.error(new ParseError(new IllegalStateException("empty answer from " + getUrl())));
        }
        result.setRaw(text);
        result.setHeaders(response.headers);
        result.setTag(currentTag());
        result.setRequestType(requestCode);
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> response) {
        if (successListener != null) {
            successListener.onResponse(response);
        } else {
            BusProvider.getInstance().post(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        AppLogger.getInstance().error("request failed: url: " + getUrl() + ", params: " + body + ", error: " + error);
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        } else {
            BusProvider.getInstance().post(errorAnswer(error));
        }
    }

    /** The answer a request that got none stands for: status error, this tag, the Volley error. */
    public ApiRespondData<T> errorAnswer(VolleyError error) {
        ApiRespondData<T> answer = new ApiRespondData<>();
        answer.setStatus("error");
        answer.setTag(currentTag());
        answer.setRequestType(requestCode);
        answer.setVolleyError(error);
        answer.setMessages(new String[]{ApiRespondData.getVolleyErrorString(error)});
        return answer;
    }

    /** The tag set last, by the constructor or by setTag. */
    private String currentTag() {
        Object tag = getTag();
        return tag instanceof String ? (String) tag : requestTag;
    }

    /** The body as text, unpacked first when the server sent it gzipped. */
    static String decode(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        boolean gzip = data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
        if (!gzip) {
            return new String(data, StandardCharsets.UTF_8);
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The type ApiRespondData&lt;resultClass&gt;, so Gson fills the result with that class. */
    static Type answerType(final Type resultClass) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return ApiRespondData.class;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{resultClass};
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
