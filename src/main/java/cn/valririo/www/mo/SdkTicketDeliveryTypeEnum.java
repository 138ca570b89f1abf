package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketDeliveryType;

/**
 * The delivery types a receipt can have. Each constant holds one SdkTicketDeliveryType instance,
 * so callers may compare the types they get from here with ==.
 */
public enum SdkTicketDeliveryTypeEnum {
    NULL(0, ""),
    CURRENT(1, "Eat in"),
    TAKE(2, "Take away"),
    SEND(3, "Delivery"),
    HANG(4, "Held order"),
    SELF_ORDER(5, "Self order"),
    WEB_ORDER(6, "Web order"),
    INSTORE_ORDER(7, "In-store order"),
    SUBSCRIBE_ORDER(8, "Booked order"),
    TAKEOUT_ORDER(9, "Takeout order"),
    KOUBEI_ORDER(10, "Koubei order");

    private final SdkTicketDeliveryType sdkTicketDeliveryType;

    SdkTicketDeliveryTypeEnum(int id, String name) {
        this.sdkTicketDeliveryType = new SdkTicketDeliveryType(id, name);
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }

    /** The type with the given id (as stored with a receipt); NULL's type for an unknown id. */
    public static SdkTicketDeliveryType getSdkTicketDeliveryType(int id) {
        for (SdkTicketDeliveryTypeEnum value : values()) {
            if (value.sdkTicketDeliveryType.getId() == id) {
                return value.sdkTicketDeliveryType;
            }
        }
        return NULL.sdkTicketDeliveryType;
    }
}
