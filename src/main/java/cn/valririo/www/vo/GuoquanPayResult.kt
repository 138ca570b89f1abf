/*
 * Holds a payment result, and convert copies tradeNo and bizOrderNo into the inherited
 * order-number fields and remaps payStatus.
 */
package cn.valririo.www.vo

class GuoquanPayResult : SdkOnlinePayResult() {
    /** 付款方式 */
    var payMethod: String? = null

    /** 付款方式代码 */
    var payMethodCode = 0

    /** 支付完成时间 */
    var payCompleteDate: String? = null

    /** 业务来源 */
    var bizSource = 0

    /** 订单号 */
    var bizOrderNo: String? = null

    /** 交易类型 */
    var tradeType = 0

    /** 客户支付渠道 */
    var customerPayChannel = 0

    /** 交易单号 */
    var tradeNo: String? = null


    /**
     * 结果转换
     */
    fun convert() {
        this.externalOrderNo = tradeNo
        localOrderNo = bizOrderNo
        // Incoming codes 1 to 4 become 2, 3, 7 and 4, and any other value is kept. Call convert
        // only once, because a second call turns an original 1 into 3.
        payStatus = when (payStatus) {
            1 -> 2
            2 -> 3
            3 -> 7
            4 -> 4
            else -> this.payStatus
        }

    }

    /**
     * These constants name the incoming status codes before convert remaps them.
     */
    companion object {
        //已经支付
        const val PAY_STATUS_SUCCESS = 2

        //"支付异常"
        const val PAY_STATUS_FAIL = 3

        //"支付中"
        const val PAY_STATUS_PAYING = 1

        //"关闭"
        const val PAY_STATUS_CLOSE = 4
    }
}
