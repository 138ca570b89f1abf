package app.payment;

import androidx.annotation.NonNull;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/** The end of a customer-scan order: paid with a method, or an error message (not paid, cancelled, no answer). */
public interface QrPayResultCallback {
    void error(@NonNull String message);

    void onPaid(@NonNull SdkCustomerPayMethod payMethod);
}
