package app.promotion.coupon

import app.display.AppLogger
import app.display.HangOrderSender
import app.net.ConnectionManager
import app.selling.SellingData
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderPayInfo
import cn.valririo.www.hostclient.communication.entity.ForwardRequest
import cn.valririo.www.hostclient.objects.AddPendingOrderParams
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.MoneyUtil
import dao.TableStatusDao

/**
 * Pending (table) orders kept by the store's host device: a cart or a self-service order is put on
 * its table as a pending order, sent over the LAN host link (HangOrderSender); the pending orders
 * already on an open table are asked for before one is added. With no host link nothing is sent.
 */
class HangOrderService {

    /** Puts the cart on its table at the host as a pending order. */
    fun addPendingOrder(tag: String, sellingData: SellingData, params: AddPendingOrderParams) {
        val tables = sellingData.restaurantTables
        val order = PendingOrder()
        order.uid = params.uid
        order.orderNo = (params.pendingOrderNo % 1000000L).toInt()
        order.sourceType = params.sourceType
        order.sourceUid = params.sourceUid
        order.sourceNumber = params.sourceNumber
        order.peopleCount = sellingData.peopleCount
        order.tableUid = if (tables.isNullOrEmpty()) 0L else tables[0].uid
        order.createdDateTime = DateUtils2.now()
        AppLogger.getInstance().info("$tag addPendingOrder uid=${order.uid} table=${order.tableUid} source=${params.sourceNumber}")
        HangOrderSender.send(order)
    }

    /** A self-service order the customer has paid: put on its table as it is, to go to the kitchen. */
    fun hangPaidOrder(tag: String, sellingData: SellingData, order: SyncSelfServiceOrder,
                      payInfos: List<SyncSelfServiceOrderPayInfo>, autoDelivery: Boolean) {
        AppLogger.getInstance().info("$tag hangPaidOrder ${order.orderNo} payInfos=${payInfos.size}")
        addPendingOrder(tag, sellingData, AddPendingOrderParams(createPendingOrderNo(order.orderNo), MoneyUtil.generateUid(),
            PendingOrderSourceType.SelfServiceOrder, order.id, order.orderNo, hangOrder = true, autoDelivery = autoDelivery))
    }

    /** The pending orders on the open table (its status record), into uids; true when there are any. */
    fun collectPendingOrderUids(tableStatusUid: Long, markNo: String?, uids: ArrayList<Long>): Boolean {
        for (status in TableStatusDao.getInstance().query("uid=?", arrayOf(tableStatusUid.toString()))) {
            if (status.pendingOrderUid > 0L && !uids.contains(status.pendingOrderUid)) {
                uids.add(status.pendingOrderUid)
            }
        }
        AppLogger.getInstance().info("collectPendingOrderUids table=$tableStatusUid markNo=$markNo -> $uids")
        return uids.isNotEmpty()
    }

    /** Asks the host for these pending orders; answers 0 once asked, -1 without a host link. */
    fun fetchPendingOrders(tag: String, uids: List<Long>, callback: (Int, String?) -> Unit) {
        if (!ConnectionManager.getInstance().isConnected) {
            callback(-1, "host not connected")
            return
        }
        AppLogger.getInstance().info("$tag fetchPendingOrders $uids")
        ConnectionManager.getInstance().sendRequest(ForwardRequest(JsonUtil.getGson().toJson(uids)))
        callback(0, null)
    }

    /** The pending order's number: the digits of the source order's number (its last 9), 0 when it has none. */
    fun createPendingOrderNo(orderNo: String?): Long {
        val digits = orderNo?.filter { it.isDigit() }.orEmpty().takeLast(9)
        return if (digits.isEmpty()) 0L else digits.toLong()
    }
}
