/*
 * An event object holding an action code and an appointment uid. The two-argument constructor sets
 * both, while the empty constructor leaves the type and the uid at 0.
 */
package cn.valririo.www.otto;

/**
 * An appointment changed: type 2 deleted, with its uid.
 */
public class AppointmentEvent {
    private int type;
    private long appointmentUid;

    public AppointmentEvent() {
    }

    public AppointmentEvent(int type, long appointmentUid) {
        this.type = type;
        this.appointmentUid = appointmentUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public void setAppointmentUid(long appointmentUid) {
        this.appointmentUid = appointmentUid;
    }
}
