package query;

/** Member lookup by pay code on the kiosk. Stand-in: no member reader is attached, nothing starts. */
public class MemberQueryHelper {
    public static void start() {
    }
}
