package config

import app.config.ApiListener
import app.config.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Posts paramMap to urlStr and suspends until the answer: its result read as typ (null keeps the
 * parsed JSON), or the failure with the server's message or the network error. Cancelling the
 * caller cancels the request.
 */
suspend fun <T> requestApi(urlStr: String, paramMap: Map<String, Any?>, typ: Class<T>?): ApiRespondData<T> =
    suspendCancellableCoroutine { continuation ->
        val request = ApiRequest(urlStr, paramMap, typ, "requestApi", object : ApiListener<T> {
            override fun success(response: ApiRespondData<T>) {
                if (continuation.isActive) continuation.resume(response)
            }

            override fun error(response: ApiRespondData<T>) {
                if (continuation.isActive) continuation.resume(response)
            }
        })
        ManagerApp.getRequestQueue().add(request)
        continuation.invokeOnCancellation { request.cancel() }
    }
