package cn.valririo.www.hardware.payment_equipment;

/** The device's built-in pay terminal (InnerPayManager finds it; none is known to this build). */
public interface InnerPayEquipment {

    /** Offers the payment to the terminal; the callback gets the terminal's payment when it finishes. */
    void offerPayOrderInfo(PayData payData, IInnerPayCallBack callBack);
}
