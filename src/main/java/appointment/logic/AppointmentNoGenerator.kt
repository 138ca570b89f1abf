/*
 * Hands out per-day appointment numbers, held as text in one cached SaveAppointmentNoData that is
 * seeded from PosSettings on first use. nextNoData advances the number, rollbackNo steps it back
 * by one, and saveNo writes it to settings. All three do nothing while
 * AppSettings.appointmentNoEnabled is off, and nextNoData then returns whatever is already cached,
 * which may be null.
 */
package appointment.logic

import app.hang.PosSettings
import cn.valririo.www.mo.appointment.SaveAppointmentNoData
import cn.valririo.www.util.DateUtils2
import app.common.AppSettings

/**
 * 预约单号生成器
 */
object AppointmentNoGenerator {

    private var cachedNoData: SaveAppointmentNoData? = null

    /**
     * 推进到下一个预约号：
     * 若日期已变化则重置为 1，否则在原号码基础上 +1。
     */
    private fun refreshNoForDate(data: SaveAppointmentNoData): SaveAppointmentNoData {
        val today = DateUtils2.getCurrentDate()
        // The object is changed in place and returned, so the caller's reference sees the change.
        // For example, "5" stamped with today's date becomes "6", while any other date stamp
        // resets to "1" with today's date.
        return if (data.dateTime == today) {
            data.apply { appointmentNo = (appointmentNo.toInt() + 1).toString() }
        } else {
            data.apply {
                dateTime = today
                appointmentNo = "1"
            }
        }
    }

    /**
     * 获取下一个预约号。
     */
    fun nextNoData(): SaveAppointmentNoData? {
        val today = DateUtils2.getCurrentDate()
        if (AppSettings.appointmentNoEnabled) {
            if (cachedNoData == null) {
                // 无已存号码时从 1 开始，不再推进
                cachedNoData = PosSettings.getSaveAppointmentNo()?.let { refreshNoForDate(it) }
                    ?: SaveAppointmentNoData("1", today)
            } else {
                cachedNoData = refreshNoForDate(cachedNoData!!)
            }
        }
        return cachedNoData
    }

    /**
     * 回滚预约号：将缓存中的号码回退一位。
     */
    fun rollbackNo() {
        if (AppSettings.appointmentNoEnabled && cachedNoData != null) {
            cachedNoData!!.appointmentNo = (cachedNoData!!.appointmentNo.toInt() - 1).toString()
        }
    }

    /**
     * 保存预约号到设置。
     */
    fun saveNo() {
        if (AppSettings.appointmentNoEnabled && cachedNoData != null) {
            PosSettings.saveAppointmentNo(cachedNoData!!)
        }
    }
}
