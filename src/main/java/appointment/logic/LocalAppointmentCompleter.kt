/*
 * Marks one appointment complete in the local appointment store and returns the store's result. A
 * non-positive uid returns false, and any exception is logged and reported as false.
 */
package appointment.logic

import app.db.AppointmentTable
import app.display.AppLogger

object LocalAppointmentCompleter {
    @JvmStatic
    fun completeLocally(appointmentUid: Long): Boolean {
        if (appointmentUid <= 0L) return false
        return try {
            AppointmentTable.LocalAppointmentStore.getInstance().completeStatus(appointmentUid)
        } catch (e: Exception) {
            AppLogger.getInstance().logError("Complete local appointment status failed: uid=$appointmentUid, error=${e.message}")
            false
        }
    }
}
