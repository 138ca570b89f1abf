/*
 * Sorts stock flow details newest first by turning each createdDateTime into milliseconds and
 * comparing right against left, so later times come earlier.
 */
package cn.valririo.www.android_phone_pos.activity.product

import cn.valririo.www.util.DateUtil
import cn.valririo.www.vo.SdkStockFlowDetail

/**
 * Orders stock flows by creation time, newest first.
 */
object DateDescComparator : Comparator<SdkStockFlowDetail> {
    override fun compare(lhs: SdkStockFlowDetail, rhs: SdkStockFlowDetail): Int {
        val l = DateUtil.toMillis(lhs.createdDateTime)
        val r = DateUtil.toMillis(rhs.createdDateTime)
        return r.compareTo(l)
    }
}
