/*
 * Writes one log line of the label, amount, pay method name and uid; a null pay method is logged
 * as null.
 */
package cn.valririo.www.api;

import java.math.BigDecimal;

import app.display.AppLogger;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** Logs a customer payment that is not a sale. */
public final class CustomerStats {
    private CustomerStats() {
    }

    public static void log(BigDecimal amount, SdkCustomerPayMethod payMethod, long uid, String what) {
        AppLogger.log(what + " amount=" + amount + " payMethod=" + (payMethod == null ? null : payMethod.getName()) + " uid=" + uid);
    }
}
