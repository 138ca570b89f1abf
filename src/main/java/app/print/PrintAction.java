package app.print;

/**
 * What a print is for: the document kinds a host print request or a kitchen route can ask for.
 * {@link #getCode()} is the number these travel as; {@link #valueFrom(int)} reads it back.
 */
public enum PrintAction {
    None,
    Ticket,
    KitchenTicket,
    BillTicket,
    PreOrderTicket,
    InvoiceTicket,
    WebOrderReceiveTicket,
    RefundForWebOrderTicket,
    ShipTicket;

    /** The number this action travels as (its place in the list above). */
    public int getCode() {
        return ordinal();
    }

    /** The action with the code, or {@link #None} for an unknown code. */
    public static PrintAction valueFrom(int code) {
        for (PrintAction action : values()) {
            if (action.getCode() == code) {
                return action;
            }
        }
        return None;
    }
}
