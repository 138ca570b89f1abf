package checkout;

import cn.valririo.www.vo.OrderStateResult;

/** Reads the server's answer to a web order's checkout. */
public final class CheckoutResultChecker {

    private CheckoutResultChecker() {
    }

    /**
     * 0 when this device is to make and print the order's local ticket; otherwise the answer's
     * isDirty flag (the order was checked out elsewhere), or -1 when the server gave no result.
     */
    public static int check(boolean success, OrderStateResult result) {
        return result == null ? -1 : result.getIsDirty();
    }
}
