package cn.valririo.www.mo.appointment;

import java.io.Serializable;

public class SaveAppointmentNoData implements Serializable {
    private String dateTime;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
