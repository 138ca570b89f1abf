package app.config;

import com.android.volley.toolbox.RequestFuture;

import java.util.Collections;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * A request whose answer is waited for: the future gets the answer or the error, and the caller
 * blocks on it off the main thread. The account's access token goes in the header "data-token".
 */
public class FutureApiRequest<T> extends ApiRequest<T> {

    public FutureApiRequest(String url, Object params, Class<T> responseClass,
                            RequestFuture<ApiRespondData<T>> future, String accessToken) {
        super(url, params, responseClass, url);
        if (accessToken != null) {
            addHeaders(Collections.singletonMap("data-token", accessToken));
        }
        setSuccessListener(future);
        setErrorListener(future);
    }
}
