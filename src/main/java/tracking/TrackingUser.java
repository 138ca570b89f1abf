package tracking;

/**
 * The account the app's usage tracking is recorded under, set at sign-in.
 */
public final class TrackingUser {

    private static volatile String account;

    private TrackingUser() {
    }

    /** Records account as the signed-in user that tracked events belong to. */
    public static void identify(String account) {
        TrackingUser.account = account;
    }
}
