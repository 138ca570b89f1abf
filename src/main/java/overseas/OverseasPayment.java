package overseas;

import android.text.TextUtils;

import app.common.RamStatic;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Overseas payments: the pay methods that carry an overseas payment setting
 * (availableOverseasPayment), looked up by code among RamStatic.customerPayMethods.
 */
public final class OverseasPayment {

    private OverseasPayment() {
    }

    private static SdkCustomerPayMethod find(Integer code) {
        if (code == null) {
            return null;
        }
        for (SdkCustomerPayMethod payMethod : RamStatic.customerPayMethods) {
            if (code.equals(payMethod.getCode()) && !TextUtils.isEmpty(payMethod.getAvailableOverseasPayment())) {
                return payMethod;
            }
        }
        return null;
    }

    /** Whether code is the code of an overseas pay method. */
    public static boolean isOverseasPayCode(Integer code) {
        return find(code) != null;
    }

    /** Whether the overseas pay method of this code is enabled (enable 1). */
    public static boolean isAvailable(Integer code) {
        SdkCustomerPayMethod payMethod = find(code);
        return payMethod != null && payMethod.getEnable() == 1;
    }
}
