package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/** Told when the built-in pay terminal finished a payment. */
public interface IInnerPayCallBack {
    void payFinish(SdkThirdPartyPayment thirdPartyPayment);
}
