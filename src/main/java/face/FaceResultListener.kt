/*
 * Callbacks carrying either an error message or plain success.
 */
package face

interface FaceResultListener {
    fun error(msg: String)

    fun success()
}
