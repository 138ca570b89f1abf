package pay;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Which pay methods this till can take at all.
 */
public final class PayMethodFilter {

    private PayMethodFilter() {
    }

    /** A method is supported when it has a code to charge under and is not switched off (enable 0). */
    public static boolean isSupported(SdkCustomerPayMethod payMethod) {
        return payMethod != null && payMethod.getCode() != null && payMethod.getEnable() != 0;
    }
}
