/*
 * Extra customer data: sex, a credit limit and lunar birthday values stored as three separate
 * strings. creditLimit can be set but has no getter here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerExt implements Serializable {
    private Integer sex;
    private BigDecimal creditLimit;

    /**
     * The three lunar fields are set independently; nothing here derives one from another or
     * checks that they agree.
     */
    private String lunarBirthday;
    private String lunarYear;
    private String lunarMonthDay;

    public String getLunarBirthday() {
        return lunarBirthday;
    }

    public void setLunarBirthday(String lunarBirthday) {
        this.lunarBirthday = lunarBirthday;
    }

    public String getLunarYear() {
        return lunarYear;
    }

    public void setLunarYear(String lunarYear) {
        this.lunarYear = lunarYear;
    }

    public String getLunarMonthDay() {
        return lunarMonthDay;
    }

    public void setLunarMonthDay(String lunarMonthDay) {
        this.lunarMonthDay = lunarMonthDay;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }
}
