package cn.valririo.www.util;

import java.math.BigDecimal;
import java.util.List;

import app.common.AppSettings;
import cn.valririo.www.vo.SdkTicketPayment;

/** Rounding rules that apply to some pay methods only (AppSettings.roundingRules holds their codes). */
public class RoundingUtil {

    /** Whether one of the payments is made with a pay method a rounding rule names. */
    public static boolean matchesRoundingPayments(List<SdkTicketPayment> payments) {
        if (payments == null) {
            return false;
        }
        for (SdkTicketPayment payment : payments) {
            for (Object rule : AppSettings.roundingRules) {
                if (payment.getPayMethodCode() != null && String.valueOf(payment.getPayMethodCode()).equals(String.valueOf(rule))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The amount rounded as a cash-style payment rounds it: to the money scale, half up. */
    public static BigDecimal roundByPayment(BigDecimal amount) {
        return NumUtil.roundAmount(amount);
    }
}
