package app.http;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.Map;

import app.config.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;

/**
 * Sends requests whose answer goes to an {@link ApiCallback} rather than the bus. Each request is
 * kept under its owner (usually the screen that sent it), so that {@link #cancelRequests(Object)}
 * drops them all when the screen goes away.
 */
public final class ApiClient {

    private ApiClient() {
    }

    /**
     * Posts params (a map or an object, as JSON) to url. The answer is read with a result of
     * resultClass and handed to callback.success; no answer gives callback.error.
     *
     * @param owner       who sent it, for {@link #cancelRequests(Object)}
     * @param requestCode the caller's code, returned as the answer's requestType
     */
    public static ApiRequest<Object> post(String url, Object owner, Object params, Class<?> resultClass,
                                          int requestCode, ApiCallback callback) {
        return send(url, null, owner, params, resultClass, requestCode, null, null, null, callback);
    }

    public static ApiRequest<Object> post(String url, Object owner, Object params, Class<?> resultClass,
                                          Integer requestCode, ApiCallback callback, RetryPolicy policy) {
        return send(url, null, owner, params, resultClass, requestCode, null, null, policy, callback);
    }

    /** As {@link #post(String, Object, Object, Class, int, ApiCallback)}, the answer tagged with tag. */
    public static ApiRequest<Object> post(String url, Object owner, Object params, Class<?> resultClass,
                                          int requestCode, ApiCallback callback, String tag) {
        return send(url, null, owner, params, resultClass, requestCode, tag, null, null, callback);
    }

    public static ApiRequest<Object> post(String url, Object owner, Object params, Class<?> resultClass,
                                          String tag, ApiCallback callback) {
        return send(url, null, owner, params, resultClass, null, tag, null, null, callback);
    }

    /** Sends the request with extra headers. */
    public static ApiRequest<Object> post(String url, Map<String, String> headers, Object owner, Object params,
                                          Class<?> resultClass, Integer requestCode, RetryPolicy policy,
                                          ApiCallback callback) {
        return send(url, headers, owner, params, resultClass, requestCode, null, null, policy, callback);
    }

    /** Sends the request with the caller's signature of the params, in the header "data-signature". */
    public static ApiRequest<Object> post(String url, Object owner, Object params, Class<?> resultClass,
                                          Integer requestCode, String signature, ApiCallback callback) {
        return send(url, null, owner, params, resultClass, requestCode, null, signature, null, callback);
    }

    @SuppressWarnings("unchecked")
    private static ApiRequest<Object> send(String url, Map<String, String> headers, Object owner, Object params,
                                           Class<?> resultClass, Integer requestCode, String tag, String signature,
                                           RetryPolicy policy, final ApiCallback callback) {
        final ApiRequest<Object> request = new ApiRequest<>(url, params, (Class<Object>) resultClass,
                tag != null ? tag : url);
        request.setOwner(owner).setRequestCode(requestCode);
        if (headers != null) {
            request.addHeaders(headers);
        }
        if (signature != null) {
            request.addHeaders(java.util.Collections.singletonMap("data-signature", signature));
        }
        if (policy != null) {
            request.setRetryPolicy(policy);
        }
        request.setSuccessListener(new Response.Listener<ApiRespondData<Object>>() {
            @Override
            public void onResponse(ApiRespondData<Object> response) {
                if (callback != null) {
                    callback.success(response);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.error(request.errorAnswer(error));
                }
            }
        });
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /** Drops every request sent for this owner that has not been answered yet. */
    public static void cancelRequests(final Object owner) {
        if (owner == null) {
            return;
        }
        ManagerApp.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request instanceof ApiRequest && ((ApiRequest<?>) request).getOwner() == owner;
            }
        });
    }
}
