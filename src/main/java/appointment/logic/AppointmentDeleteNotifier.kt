/*
 * Turns an appointment uid into a delete-appointment notice and sends it over the shared
 * connection. buildDeleteRequest wraps a ForwardBody, serialised with Gson, in a ForwardRequest,
 * and sendDeleteNotice sends nothing when no request is built.
 */
package appointment.logic

import cn.valririo.www.hostclient.communication.entity.ForwardBody
import cn.valririo.www.hostclient.communication.entity.ForwardRequest
import cn.valririo.www.hostclient.communication.entity.NoticeType
import cn.valririo.www.util.JsonUtil
import app.net.ConnectionManager

object AppointmentDeleteNotifier {
    @JvmStatic
    fun sendDeleteNotice(appointmentUid: Long) {
        val req = buildDeleteRequest(appointmentUid) ?: return
        ConnectionManager.getInstance().sendRequest(req)
    }

    fun buildDeleteRequest(appointmentUid: Long): ForwardRequest? {
        // A uid of zero or below yields null, so no notice goes out.
        if (appointmentUid <= 0L) return null
        val body = ForwardBody(NoticeType.DeleteAppointment.value, appointmentUid)
        return ForwardRequest(JsonUtil.getGson().toJson(body))
    }
}
