package cn.valririo.www.mo.appointment;

import java.io.Serializable;

/**
 * The last appointment number handed out and the day it was handed out on, so numbering starts again each day.
 */
public class SaveAppointmentNoData implements Serializable {
    private String appointmentNo;
    private String dateTime;

    public SaveAppointmentNoData() {
    }

    public SaveAppointmentNoData(String appointmentNo, String dateTime) {
        this.appointmentNo = appointmentNo;
        this.dateTime = dateTime;
    }

    public String getAppointmentNo() {
        return appointmentNo;
    }

    public void setAppointmentNo(String appointmentNo) {
        this.appointmentNo = appointmentNo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
