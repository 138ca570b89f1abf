/*
 * Handles an incoming delete-appointment notice. It reads the appointment uid from the JSON body,
 * marks that appointment complete in the local store, then posts an AppointmentEvent through the
 * app handler.
 */
package appointment.logic

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.communication.entity.NoticeType
import cn.valririo.www.otto.AppointmentEvent
import cn.valririo.www.otto.BusProvider

import com.google.gson.JsonParser

object DeleteNoticeHandler {
    @JvmStatic
    fun handleDeleteNotice(forwardBodyJson: String?): Boolean {
        val appointmentUid = parseAppointmentUid(forwardBodyJson) ?: return false
        LocalAppointmentCompleter.completeLocally(appointmentUid)
        ManagerApp.getInstance().getHandler().post { postDeleteEvent(appointmentUid) }
        // True means only that the notice parsed; the result of the local completion is ignored.
        return true
    }

    private fun postDeleteEvent(appointmentUid: Long) {
        BusProvider.getInstance().post(AppointmentEvent(2, appointmentUid))
    }

    fun parseAppointmentUid(forwardBodyJson: String?): Long? {
        if (forwardBodyJson.isNullOrBlank()) return null
        return try {
            // Malformed JSON or a non-object root throws and is caught below. Any other
            // NoticeType, or a missing or non-positive NoticeContent, gives null.
            val root = JsonParser().parse(forwardBodyJson).asJsonObject
            val type = root["NoticeType"]?.asInt
            if (type != NoticeType.DeleteAppointment.value) return null
            val content = root["NoticeContent"]?.asLong ?: return null
            if (content > 0) content else null
        } catch (e: Exception) {
            null
        }
    }
}
