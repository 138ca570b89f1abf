package navigation

import java.time.YearMonth

object CalendarHelper {
    /** The number of days of month (1-12) in year. */
    @JvmStatic
    fun daysInMonth(year: Int, month: Int): Int = YearMonth.of(year, month).lengthOfMonth()
}
