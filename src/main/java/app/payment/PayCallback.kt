/*
 * Receives online-payment progress messages, coded errors and a possibly null final result; the
 * companion defines three integer codes.
 */
package app.payment

import cn.valririo.www.vo.SdkOnlinePayResult

/**
 * 在线支付回调
 */
interface PayCallback {

    fun onMessage(msg: String)
    fun onError(code: Int, msg: String)
    fun onResult(result: SdkOnlinePayResult?)

    companion object PayCode {
        val code1 = 1
        val code2 = 2
        val code3 = 3
    }
}
