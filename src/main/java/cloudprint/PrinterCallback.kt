package cloudprint

/** The answer of a cloud print service to one request: its raw reply, or why there is none. */
interface PrinterCallback {
    fun onSuccess(result: String)

    fun onError(exp: Exception?, errorMsg: String?)
}
