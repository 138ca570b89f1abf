/*
 * Stores a lunar birthday on a customer, splitting the converted string on dashes into a year and
 * a combined month-day.
 */
package cn.valririo.www.vo

import cn.valririo.www.util.DateUtils2

fun SdkCustomerExt.setLunar(lunarBirthday: String) {

    val lunarBirthdayFormat = DateUtils2.convertChineseMonthString(lunarBirthday)
    this.lunarBirthday = lunarBirthdayFormat

    val lunarBirthdayArray = lunarBirthdayFormat.split("-")
    this.lunarYear = lunarBirthdayArray[0]
    var lunarMonth = lunarBirthdayArray[1]
    if (lunarMonth.startsWith("0")) {
        lunarMonth = lunarMonth.substring(1)
    }
    val lunarDay = lunarBirthdayArray[2]
    // For "1990-03-05" the month becomes "3" and the day stays "05", giving "305"; input with
    // fewer than three parts throws.
    this.lunarMonthDay = lunarMonth + lunarDay
}
