package lib.app.core.common;

/** Payment settings: whether a payment terminal is used for card and online payments (none is attached here). */
public final class PaymentConfig {
    public static boolean paymentDeviceEnabled = false;

    private PaymentConfig() {
    }
}
