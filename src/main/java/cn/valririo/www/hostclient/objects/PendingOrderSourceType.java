package cn.valririo.www.hostclient.objects;


/** Where a pending (open table) order came from. */
public enum PendingOrderSourceType {
    /** Taken at the counter. */
    Normal,
    /** Ordered by the guest at the table (self-service ordering). */
    SelfServiceOrder,
    /** An online order. */
    WebOrder,
    /** From an appointment. */
    Appointment
}
