package app.http;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * The answer to one request sent through {@link ApiClient}: {@link #success} gets every answer the
 * server gave (check {@link ApiRespondData#isSuccess()}), {@link #error} a request that got no
 * answer, with the Volley error in it.
 */
public interface ApiCallback {

    void success(ApiRespondData data);

    default void error(ApiRespondData data) {
    }
}
