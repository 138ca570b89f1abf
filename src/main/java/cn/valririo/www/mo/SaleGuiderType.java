package cn.valririo.www.mo;

/** How sales guiders are assigned to a sale. */
public enum SaleGuiderType {
    /** Picked by the cashier. */
    SELECTED,
    /** Assigned at random. */
    RANDOM
}
