package cn.valririo.www.hostclient.objects

import java.io.Serializable

/**
 * What the host needs to open a pending (table) order from the current cart: the order's number
 * and uid, where it came from, and how it is to be handled. Kotlin callers name the flags they
 * set; Java callers pass them all.
 *
 * @property pendingOrderNo the pending order's number
 * @property uid the pending order's uid
 * @property sourceType where the order came from
 * @property sourceUid the source record's uid (self-service order, web order, ...), 0 for none
 * @property sourceNumber the source record's number as shown to staff, or null
 * @property hangOrder the order is held (put on the table) rather than settled
 * @property autoDelivery the order goes to the kitchen without a cashier's confirmation
 * @property printBill a bill is printed for the order
 * @property printKitchen kitchen tickets are printed for the new lines
 * @property branchTicketUid the uid of the receipt this order branches from, 0 for none
 * @property sendKitchen the new lines are sent to the kitchen display
 * @property notifyClients the other devices are told about the change
 */
class AddPendingOrderParams @JvmOverloads constructor(
    val pendingOrderNo: Long,
    val uid: Long,
    val sourceType: PendingOrderSourceType,
    val sourceUid: Long,
    val sourceNumber: String?,
    val hangOrder: Boolean = false,
    val autoDelivery: Boolean = false,
    val printBill: Boolean = false,
    val printKitchen: Boolean = true,
    val branchTicketUid: Long = 0L,
    val sendKitchen: Boolean = true,
    val notifyClients: Boolean = true
) : Serializable
