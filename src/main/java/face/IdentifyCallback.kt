/*
 * Delivers one identify result: a message plus a continueIdentify flag.
 */
package face

interface IdentifyCallback {
    fun onIdentifyResult(continueIdentify: Boolean, msg: String)
}
