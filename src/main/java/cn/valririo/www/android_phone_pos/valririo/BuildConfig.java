package cn.valririo.www.android_phone_pos.valririo;

/** Build switches the code reads. */
public final class BuildConfig {
    /** Whether this build takes third-party pay through CheckoutHelper. */
    public static final boolean HAS_THIRD_PARTY_PAY = false;
}
