package cn.valririo.www.hostclient.communication.entity;

/**
 * The kinds of notice one device forwards to the others through the host; the value is what
 * travels in a ForwardBody's NoticeType field.
 */
public enum NoticeType {
    QueryTicktUid(1),
    WebOrderOfferKitchenV2(2),
    WebOrderInvalid(3),
    DeleteAppointment(4),
    /** The products a restaurant sale sold, for the other devices' sold counts. */
    SoldProducts(5);

    private final int value;

    NoticeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The notice type with the given value, or null. */
    public static NoticeType valueOf(int value) {
        for (NoticeType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
