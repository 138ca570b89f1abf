package hanging;

import android.app.Activity;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/** Third-party pay app launcher. Stand-in: no pay app is installed, so nothing is launched (unpaid). */
public class ThirdPartyPayLauncher {
    public static void launch(Activity activity, String orderNo, BigDecimal amount, SdkCustomerPayMethod payMethod,
                              Object a, Object b, Object c, Object d, int requestCode) {
    }
}
