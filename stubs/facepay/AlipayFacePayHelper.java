// Stand-in for facepay.AlipayFacePayHelper (the Alipay face-pay device SDK's helper): no face-pay
// device is attached, so every session fails at once and no face code is ever read.
package facepay;

import android.app.Activity;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.wxfacepay.FacePayCallBack;

public class AlipayFacePayHelper {
    public static void startFacePay(Activity activity, SdkCustomerPayMethod payMethod, int type,
                                    FacePayCallBack callBack, BigDecimal amount) {
        callBack.payFail("face pay device not available");
    }
}
