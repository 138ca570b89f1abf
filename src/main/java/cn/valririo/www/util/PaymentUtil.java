package cn.valririo.www.util;

import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * Names of ticket payments.
 */
public final class PaymentUtil {

    private PaymentUtil() {
    }

    /**
     * The name the payment prints with: its display name, else its pay method's name, else the
     * store's name for its method code; "" when none is known.
     */
    public static String getPayMethodName(SdkTicketPayment payment) {
        if (payment == null) {
            return "";
        }
        if (payment.getName() != null && !payment.getName().isEmpty()) {
            return payment.getName();
        }
        if (payment.getPayMethod() != null && !payment.getPayMethod().isEmpty()) {
            return payment.getPayMethod();
        }
        SdkCustomerPayMethod m = PayMethodUtil.getPayMethod(payment.getPayMethodCode());
        return m == null || m.getName() == null ? "" : m.getName();
    }
}
