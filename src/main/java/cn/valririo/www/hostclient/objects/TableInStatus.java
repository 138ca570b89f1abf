package cn.valririo.www.hostclient.objects;

/** The state of a restaurant table in the dining room. */
public enum TableInStatus {
    /** Free. */
    Idle,
    /** Reserved for a guest who has not arrived. */
    BookedUp,
    /** Guests are seated and have ordered. */
    Ordered,
    /** Paid at this device, not yet cleared. */
    LocalPaid,
    /** Guests have left; the table waits to be cleaned. */
    ToBeCleared
}
