package app.payment2;

/**
 * Whether a payment is under way on the checkout screens: the discount input marks it (a sale
 * with items taken back for return) after each change, and the sale is priced again and the
 * checkout's screens refreshed (19); the main screen leaves a recalculated cart alone while it is
 * marked and clears the mark otherwise.
 */
public class CheckUtil {

    private static volatile boolean paying;

    public static void check(boolean paying) {
        CheckUtil.paying = paying;
        CheckoutSession.reprice();
        cn.valririo.www.otto.BusProvider.getInstance().post(new cn.valririo.www.otto.RefreshEvent(19));
    }

    public static boolean isPaying() {
        return paying;
    }

    public static void clear() {
        paying = false;
    }
}
