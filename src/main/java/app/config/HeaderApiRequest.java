/*
 * Wires a request's success and error listeners to one ApiCallback, so callers get answers and
 * failures through a single object.
 */
package app.config;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.http.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;

/**
 * A request authorised by headers the caller puts into {@link #getHeaders()}; the answer goes to
 * callback.success, no answer to callback.error.
 */
public class HeaderApiRequest<T> extends ApiRequest<T> {

    public HeaderApiRequest(String url, Object params, Class<T> responseClass, String tag, final ApiCallback callback) {
        super(url, params, responseClass, tag);
        // Every answer that arrives goes to success, whatever its own success flag; only a failure
        // with no answer reaches error.
        setSuccessListener(new Response.Listener<ApiRespondData<T>>() {
            @Override
            public void onResponse(ApiRespondData<T> response) {
                if (callback != null) {
                    callback.success(response);
                }
            }
        });
        setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // error gets the answer errorAnswer builds from the VolleyError, not the
                    // VolleyError itself.
                    callback.error(errorAnswer(error));
                }
            }
        });
    }
}
