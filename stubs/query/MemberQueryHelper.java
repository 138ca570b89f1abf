package query;

import cn.valririo.www.mo.MutiCodeToCustomer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Member lookup by pay code on the kiosk. Stand-in: no member reader is attached, nothing starts. */
public class MemberQueryHelper {
    public static void start() {
    }

    /** Whether pay codes are looked up for a member: no reader, never. */
    public static boolean isEnabled() {
        return false;
    }

    public static boolean supports(Integer payMethodCode) {
        return false;
    }

    /** Never answers: no member reader is attached. */
    public static void query(Integer payMethodCode, String payCode, Function2<MutiCodeToCustomer, String, Unit> callback) {
    }
}
