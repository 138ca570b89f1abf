/*
 * Extension functions on the order detail screen that keep its service-fee data in step with the
 * order. checkToUpdateServiceFee runs at most once per screen through serviceFeeChecked. When the
 * order has both a fee item and a type 4 fee, it asks the presenter to check that fee for the fee
 * item's batch. saveServiceFees writes edited fees back into the order and the fee item,
 * recomputes the order total and sends the whole order to presenter.updateOrder.
 */
package app.order.util

import app.promotion.ListUtil
import cn.valririo.www.android_phone_pos.activity.evvoVel.EvvoVelOrderDetailActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.ServiceFeeInfo
import java.math.BigDecimal

/**
 * 订单含服务费商品且有类型为 4 的服务费时，请求更新服务费（每个界面只检查一次）
 */
fun EvvoVelOrderDetailActivity.checkToUpdateServiceFee() {
    if (serviceFeeChecked) {
        return
    }
    // Set before the null checks, so a screen opened with no order or no fee item never checks
    // again.
    serviceFeeChecked = true

    if (pendingOrder == null) {
        return
    }

    // 更新服务费信息
    val serviceFeeInfos = pendingOrder!!.getServiceFeeInfos()
    if (serviceFeeInfos.isNullOrEmpty()) {
        return
    }
    var serviceFeeItem: PendingOrderItem? = null
    for (pendingOrderItem in pendingOrderItems!!) {
        if (pendingOrderItem.getProductUid() == 88881238886947888) {
            serviceFeeItem = pendingOrderItem
            break
        }
    }
    if (serviceFeeItem == null) {
        return
    }
    var serviceFee: ServiceFeeInfo? = null
    for (serviceFeeInfo in serviceFeeInfos) {
        if (serviceFeeInfo.getServiceFeeType() == 4) {
            serviceFee = serviceFeeInfo
            break
        }
    }
    if (serviceFee != null) {
        val tableStatus = mTable.getTableStatus()
        val pendingOrderExtend = PendingOrderExtend()
        pendingOrderExtend.setOrder(pendingOrder)
        pendingOrderExtend.setOrderItems(pendingOrderItems)
        // The loading dialog appears only when the presenter returns true for the check.
        if (presenter.checkUpdateServiceFee(tag, tableStatus, pendingOrderExtend, mTable, tableInfo, serviceFeeItem.getOrderBatchUid())) {
            showLoading(getString(R.string.check_to_update_service_fee))
        }
    }
}



fun EvvoVelOrderDetailActivity.saveServiceFees(serviceFeeInfos: java.util.ArrayList<ServiceFeeInfo>) {
    /**更新服务费信息 START*/
    var totalAmount = BigDecimal.ZERO
    var totalServiceFee = totalAmount
    for (serviceFeeInfo in serviceFeeInfos) {
        // State 1 marks a fee that differs from its original value; state 0 marks one that does
        // not.
        serviceFeeInfo.setServiceFeeState(if (serviceFeeInfo.getOriServiceFee() != serviceFeeInfo.getServiceFee()) 1 else 0)
        totalServiceFee = totalServiceFee.add(serviceFeeInfo.getServiceFee())
    }
    pendingOrder!!.setServiceFeeInfos(serviceFeeInfos)
    for (pendingOrderItem in pendingOrderItems!!) {
        if (pendingOrderItem.getProductUid() == 88881238886947888) {
            pendingOrderItem.setSubTotal(totalServiceFee)
            pendingOrderItem.setSellPrice(totalServiceFee)
            pendingOrderItem.setPromotionalPrice(totalServiceFee)
            pendingOrderItem.setSystemPrice(totalServiceFee)
        } else {
            // Every other item gets a fresh copy of its attribute list before the order is sent.
            pendingOrderItem.setProductAttributes(ListUtil.copyList(pendingOrderItem.getProductAttributes()))
        }
        // Example: fees 5 and 3 give 8, which is written into the fee item first; with other
        // subtotals of 20 and 30, the order total is 58.
        totalAmount = totalAmount.add(pendingOrderItem.getSubTotal())
    }
    pendingOrder!!.setTotalAmount(totalAmount)
    showLoading("编辑服务费信息")

    /**更新服务费信息 END*/
    presenter.updateOrder(tag, mTable.getTableStatus(), pendingOrder!!, pendingOrderItems!!)
}
