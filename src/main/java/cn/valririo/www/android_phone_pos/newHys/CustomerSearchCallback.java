/*
 * Decides whether a payment can go on with the customer found for a scanned payment code. The
 * owner activity starts the search and passes this callback, which carries the code's link record,
 * the payment number and the pay method. On a request error, an unsuccessful response or no
 * customer found, it logs the case and calls owner.continuePay. It also falls back to continuePay
 * when the customer is disabled or expired. Only an enabled, unexpired customer is passed to
 * continuePayWithCustomer.
 */
package cn.valririo.www.android_phone_pos.newHys;

import display.OperationLogger;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import app.http.ApiCallback;

class CustomerSearchCallback implements ApiCallback {
    /**
     * The scanned code's link record. Its number is used only in the disabled-customer message;
     * the local customer in success shadows this field.
     */
    final MutiCodeToCustomer customer;
    final String payNo;
    final SdkCustomerPayMethod method;

    final HysNewPayQrcodeActivity owner;

    @Override
    public void error(ApiRespondData apiRespondData) {
        // A failed request never blocks the sale: the error is logged and shown, and payment
        // continues without a customer.
        String errorMessage = owner.getString(R.string.hys_customer_search_failed, apiRespondData.getAllErrorMessage());
        OperationLogger.getInstance().logError(errorMessage);

        owner.showToast(errorMessage);
        owner.continuePay(payNo, method);
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        if (apiRespondData.isSuccess()) {
            SdkCustomer customer = (SdkCustomer) apiRespondData.getResult();
            if (customer != null) {
                boolean stepNext = true;

                // An enable value of 0 marks a disabled customer; any other value goes on to the
                // expiry check.
                if (customer.getEnable() == 0) {
                    String hintTxt = owner.getString(R.string.customer_disable) + ":" + this.customer.getNumber();
                    owner.showToast(hintTxt);

                    OperationLogger.getInstance().logInfo(owner.logPrefix + hintTxt);
                    stepNext = false;

                } else {
                    // An empty expiry date means the customer never expires
                    String expiryDate = customer.getExpiryDate();
                    // This is a lexical string comparison, so it orders times correctly only when
                    // the expiry and the current time share the same fixed-width format.
                    if (!StringUtil.isNullOrEmpty(expiryDate)
                            && expiryDate.compareTo(DateUtils2.getNowDateTime()) < 0) {
                        owner.showToastRes(R.string.customer_expired);

                        String hintTxt = owner.getString(R.string.customer_expired);
                        OperationLogger.getInstance().logInfo(owner.logPrefix + hintTxt);
                        stepNext = false;
                    }
                }

                // Both rejection branches clear stepNext, so exactly one of the two continue calls
                // runs.
                if (stepNext) {
                    OperationLogger.getInstance().logInfo(owner.logPrefix + "支付码关联散客成功");
                    owner.continuePayWithCustomer(customer, payNo, method);
                } else {
                    owner.continuePay(payNo, method);
                }
            } else {
                // A successful response with a null result means no matching customer, and payment
                // continues without one.
                OperationLogger.getInstance().logWarn("搜索不到会员：" + apiRespondData.getAllErrorMessage());
                owner.continuePay(payNo, method);
            }
        } else {
            OperationLogger.getInstance().logWarn("搜索会员失败：" + apiRespondData.getAllErrorMessage());
            owner.continuePay(payNo, method);
        }
    }

    CustomerSearchCallback(HysNewPayQrcodeActivity owner, MutiCodeToCustomer customer, String payNo, SdkCustomerPayMethod method) {
        this.owner = owner;
        this.customer = customer;
        this.payNo = payNo;
        this.method = method;
    }
}
