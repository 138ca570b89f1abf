/*
 * Decides whether an appointment has status 0, is not of type 60, has pickupType 1, and begins on
 * a day other than currentDate.
 */
package appointment.logic

import cn.valririo.www.mo.Appointment
import cn.valririo.www.util.DateUtils2

/**
 * 判断预约单是否为待处理、自提且开始日期不是当前日期的预约。
 */
object PendingAppointmentChecker {

    /**
     * 是否为开始日期不同于当前日期的待处理预约。
     * @param appointment 预约单
     * @param currentDate 当前日期
     */
    fun isPendingOnOtherDate(appointment: Appointment, currentDate: String): Boolean {
        if (appointment.status != 0) return false
        if (appointment.appointmentType == 60) return false
        if (appointment.pickupType != 1) return false
        // 取开始时间的日期部分，与当前日期比较
        val appointmentDate = DateUtils2.getDatePart(appointment.beginDateTime)
        // The date part must be exactly 10 characters, or the result is false. It is compared with
        // currentDate as plain text, so both must use the same format.
        if (appointmentDate.isNullOrEmpty() || appointmentDate.length != 10) return false
        return appointmentDate != currentDate
    }
}
