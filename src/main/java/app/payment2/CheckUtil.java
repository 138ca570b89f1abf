package app.payment2;

/**
 * Whether a payment is under way on the checkout screens: the discount input marks it (a sale
 * with items taken back for return), and the main screen leaves a recalculated cart alone while it
 * is marked and clears the mark otherwise.
 */
public class CheckUtil {

    private static volatile boolean paying;

    public static void check(boolean paying) {
        CheckUtil.paying = paying;
    }

    public static boolean isPaying() {
        return paying;
    }

    public static void clear() {
        paying = false;
    }
}
