package app.http;

import java.util.Collections;

import app.config.HeaderApiRequest;

/**
 * A request carrying the caller's signature of its parameters in the header "data-signature";
 * the answer goes to callback.success, no answer to callback.error.
 */
public class SignedApiRequest<T> extends HeaderApiRequest<T> {

    public SignedApiRequest(String url, Object params, Class<T> responseClass, String tag, String signature,
                            ApiCallback callback) {
        super(url, params, responseClass, tag, callback);
        if (signature != null) {
            addHeaders(Collections.singletonMap("data-signature", signature));
        }
    }
}
