package cn.valririo.www.mo;

/** Whether a customer's coupon can be used now, and if not, why. */
public enum CustomerCouponStatus {
    /** Usable. */
    VALID,
    /** Not usable (used up, disabled or not started). */
    INVALID,
    /** Past its end date. */
    EXPIRED
}
