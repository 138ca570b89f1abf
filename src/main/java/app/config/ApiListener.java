package app.config;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * The answer to one request: {@link #success} when the server answered with success, {@link #error}
 * when it answered otherwise or not at all (then the answer holds the Volley error).
 */
public interface ApiListener<T> {

    void success(ApiRespondData<T> response);

    void error(ApiRespondData<T> response);
}
