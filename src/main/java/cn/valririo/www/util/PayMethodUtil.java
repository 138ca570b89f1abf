package cn.valririo.www.util;

import app.common.RamStatic;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Looks up the store's pay methods.
 */
public final class PayMethodUtil {

    private PayMethodUtil() {
    }

    /** The store's pay method of code (from RamStatic.customerPayMethods); null when there is none. */
    public static SdkCustomerPayMethod getPayMethod(Integer code) {
        if (code == null || RamStatic.customerPayMethods == null) {
            return null;
        }
        for (SdkCustomerPayMethod m : RamStatic.customerPayMethods) {
            if (m != null && m.getCode() != null && m.getCode().intValue() == code.intValue()) {
                return m;
            }
        }
        return null;
    }
}
