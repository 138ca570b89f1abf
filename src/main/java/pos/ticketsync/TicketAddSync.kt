/*
 * Writes a server ticket, its items and a seating fee item into the local ticket and item tables.
 * addTicketWithCustomer optionally fetches the customer, saveAsync runs the write on the
 * background executor, and saveTicketInBackground calls saveTicket and posts the result through
 * the app handler. syncExistingTicket decides whether a locally stored ticket is inserted, fully
 * replaced or only has its appointment and group fields updated. saveTicket writes the ticket row
 * before its items and stops without items when that row fails.
 */
package pos.ticketsync

import cn.valririo.www.android_phone_pos.valririo.R
import android.content.Context

import app.db.PaymentTable
import app.db.RestaurantAreaDao
import app.db.TicketDao
import app.db.TicketItemTable

import app.config.BackgroundExecutor

import app.display.AppLogger

import app.weborder.CustomerService

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.util.CommonUtil
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkTicketAdd
import cn.valririo.www.vo.SdkTicketAddItem

import app.http.ApiCallback

import cn.valririo.www.http.vo.ApiRespondData


// 历史单据回填：将单据、菜品及餐位费保存到本地数据库。
object TicketAddSync {
    /**
     * Appends at most one seating fee item, built from ticketMealFee, creating the item list if
     * missing; nothing is added without a fee or when an item with the fixed fee productUid
     * exists, so repeated saves do not duplicate it.
     */
    private fun addMealFeeItem(sdkTicketAdd: SdkTicketAdd) {
        val ticketMealFee = sdkTicketAdd.ticketMealFee ?: return
        val ticketItems = sdkTicketAdd.ticketItems ?: mutableListOf<SdkTicketAddItem>().also {
            sdkTicketAdd.ticketItems = it
        }
        // 餐位费商品使用固定的 productUid
        if (ticketItems.any { it.productUid == 999912388869479999L }) {
            return
        }

        ticketItems.add(
            SdkTicketAddItem().apply {
                quantity = ticketMealFee.quantity
                sellPrice = ticketMealFee.mealfee
                totalAmount = ticketMealFee.totalMealFee
                productUid = 999912388869479999L
                name = getTableFeeName(sdkTicketAdd)
            }
        )
    }

    /**
     * Uses the seating fee name of the ticket's table area when the area uid is positive, the area
     * is found and its name is non-empty; otherwise falls back to the table_fee string resource.
     */
    private fun getTableFeeName(sdkTicketAdd: SdkTicketAdd): String {
        val tableAreaUid = sdkTicketAdd.ticketOnTable?.tableAreaUid ?: 0L
        if (tableAreaUid > 0L) {
            val areaList = RestaurantAreaDao.getInstance().queryAreas("uid=?", arrayOf(tableAreaUid.toString()))
            if (areaList.isNotEmpty()) {
                val seatingFeeName = areaList[0].seatingFeeName
                if (!seatingFeeName.isNullOrEmpty()) {
                    return seatingFeeName
                }
            }
        }

        return ItemAmountUtil.getString(R.string.table_fee)
    }

    private fun saveTicketInBackground(
        sdkTicketAdd: SdkTicketAdd,
        customer: SdkCustomer?,
        ticketGroupUid: Long,
        replaceExistingTicket: Boolean,
        onComplete: ((Boolean) -> Unit)?
    ) {
        // Any exception from saveTicket is logged with the ticket sn and turned into false, so the
        // background task does not throw.
        val success = try {
            saveTicket(sdkTicketAdd, customer, ticketGroupUid, replaceExistingTicket)
        } catch (e: Exception) {
            AppLogger.getInstance().logError("历史单据回填失败：${sdkTicketAdd.sn}", e)
            false
        }

        // The callback is posted through the app handler, so it does not run inside the background
        // task.
        if (onComplete != null) {
            ManagerApp.getInstance().getHandler().post {
                invokeCallback(onComplete, success)
            }
        }
    }

    private fun invokeCallback(onComplete: (Boolean) -> Unit, success: Boolean) {
        onComplete(success)
    }

    fun saveTicket(
        sdkTicketAdd: SdkTicketAdd,
        sdkCustomer: SdkCustomer?,
        ticketGroupUid: Long,
        replaceExistingTicket: Boolean
    ): Boolean {
        // Tickets without a positive uid are rejected before any database access.
        if (sdkTicketAdd.uid <= 0) {
            return false
        }

        val existingTickets = TicketDao.getInstance().queryTickets("uid=?", arrayOf(sdkTicketAdd.uid.toString()))
        // An existing ticket with the same uid counts as success when replacement is off;
        // otherwise it is deleted by its stored sn and uid before the new one is written.
        if (existingTickets.isNotEmpty()) {
            if (!replaceExistingTicket) {
                return true
            }

            val existingTicket = existingTickets[0]
            TicketDao.getInstance().deleteTicketBySnUid(existingTicket.sdkTicket.sn, existingTicket.sdkTicket.uid)
        }

        if (ticketGroupUid > 0L) {
            sdkTicketAdd.ticketGroupUid = ticketGroupUid
        }

        // hangDatetime is overwritten with the table opening time and becomes null when the ticket
        // has no table.
        sdkTicketAdd.hangDatetime = sdkTicketAdd.ticketOnTable?.openingTime

        if (TicketDao.getInstance().saveHistoryTicket(sdkTicketAdd, sdkCustomer) == -1L) {
            return false
        }

        // The list is taken before addMealFeeItem, which appends to this same list, so the fee
        // item also receives a generated kitchenOrderItemUid and is inserted with the others.
        val ticketItems = sdkTicketAdd.ticketItems ?: mutableListOf<SdkTicketAddItem>().also {
            sdkTicketAdd.ticketItems = it
        }
        addMealFeeItem(sdkTicketAdd)
        ticketItems.forEach { item ->
            if (item.kitchenOrderItemUid <= 0) {
                item.kitchenOrderItemUid = CommonUtil.generateUid()
            }
        }
        TicketItemTable.getInstance().insertAddItems(ticketItems, sdkTicketAdd.uid, sdkTicketAdd.datetime)
        return true
    }

    fun syncExistingTicket(sdkTicketAdd: SdkTicketAdd, ticketGroupUid: Long) {
        if (sdkTicketAdd.uid <= 0L) {
            return
        }

        val ticketDao = TicketDao.getInstance()
        val existingTickets = ticketDao.queryTickets("uid=?", arrayOf(sdkTicketAdd.uid.toString()))
        if (existingTickets.isEmpty()) {
            saveTicket(sdkTicketAdd, null, ticketGroupUid, false)
            return
        }

        val existingItems = TicketItemTable.getInstance().queryItems("ticketUid=?", arrayOf(sdkTicketAdd.uid.toString()))
        // A local ticket counts as paid only when it has stored items and a payment with its sn
        // exists; a null sn is queried as an empty string.
        val hasPosPayment = existingItems.isNotEmpty() &&
                PaymentTable.getInstance().queryPaymentsWhere("sn=?", arrayOf(sdkTicketAdd.sn ?: "")).isNotEmpty()
        // Unpaid local copies are fully replaced by the server ticket.
        if (!hasPosPayment) {
            saveTicket(sdkTicketAdd, null, ticketGroupUid, true)
            return
        }

        // Paid local tickets are kept: only a missing appointment link is filled from
        // sourceOrderInfo, and the group uid changes when a positive, different one is given, with
        // a single update if either changed.
        val existingTicket = existingTickets[0]
        val sourceAppointmentUid = sdkTicketAdd.sourceOrderInfo?.appointmentUid
        var shouldUpdate = false
        if (sourceAppointmentUid != null && existingTicket.appointmentUids.isNullOrEmpty()) {
            existingTicket.appointmentUids = listOf(sourceAppointmentUid)
            shouldUpdate = true
        }
        if (ticketGroupUid > 0L && existingTicket.ticketGroupUid != ticketGroupUid) {
            existingTicket.ticketGroupUid = ticketGroupUid
            shouldUpdate = true
        }
        if (shouldUpdate) {
            ticketDao.updateTicket(existingTicket)
        }
    }

    fun addTicketWithCustomer(
        context: Context,
        sdkTicketAdd: SdkTicketAdd,
        ticketGroupUid: Long = 0L,
        replaceExistingTicket: Boolean = false,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // If the customer lookup fails or its result is not an SdkCustomer, the ticket is still
        // saved without a customer.
        if (sdkTicketAdd.customerUid > 0L) {
            CustomerService.queryCustomerFullInfoByUid(context, sdkTicketAdd.customerUid.toString(), object : ApiCallback {
                override fun success(apiRespondData: ApiRespondData<*>) {
                    val customer = apiRespondData.result as? SdkCustomer
                    saveAsync(sdkTicketAdd, customer, ticketGroupUid, replaceExistingTicket, onComplete)
                }

                override fun error(apiRespondData: ApiRespondData<*>?) {
                    saveAsync(sdkTicketAdd, null, ticketGroupUid, replaceExistingTicket, onComplete)
                }
            })
            return
        }

        saveAsync(sdkTicketAdd, null, ticketGroupUid, replaceExistingTicket, onComplete)
    }

    private fun saveAsync(
        sdkTicketAdd: SdkTicketAdd,
        sdkCustomer: SdkCustomer?,
        ticketGroupUid: Long,
        replaceExistingTicket: Boolean,
        onComplete: ((Boolean) -> Unit)?
    ) {
        BackgroundExecutor.getInstance().execute {
            saveTicketInBackground(sdkTicketAdd, sdkCustomer, ticketGroupUid, replaceExistingTicket, onComplete)
        }
    }

}
