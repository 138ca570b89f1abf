package cn.valririo.www.mo.appointment;

public class SaveAppointmentNoData {
}
