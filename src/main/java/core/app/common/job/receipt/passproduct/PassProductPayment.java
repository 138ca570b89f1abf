package core.app.common.job.receipt.passproduct;

import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.valririo.www.hardware.printer.oject.PassProductPrintJob;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.vo.SdkCustomer;
import core.data.api.entity.customer.CustomerPassProduct;

/**
 * The receipt of a customer's pass card bought or refunded at the counter: the pass-card receipt
 * for the card as the customer holds it (a refund prints its refunded uses and amount).
 */
public class PassProductPayment extends PassProductPrintJob {

    public PassProductPayment(CashierData cashierData, SdkCustomer customer, CustomerPassProduct passProduct, String payType) {
        super(cashierData, customer, toPrinted(passProduct), payType);
    }

    private static PassProduct toPrinted(CustomerPassProduct card) {
        PassProduct printed = new PassProduct();
        printed.setCustomerPassProductUid(card.getUid());
        printed.setDescription(card.getProductName());
        printed.setProductName(card.getProductName());
        printed.setActualTotalTimes(card.getTotalTimes());
        printed.setActualTotalPrice(card.getPrice());
        printed.setTimes(card.getRefundTimes() != null ? card.getRefundTimes() : card.getTotalTimes());
        printed.setPrice(card.getRefundAmount() != null ? card.getRefundAmount() : card.getPrice());
        printed.setExpireDate(card.getEndDate());
        printed.setValidStartTime(card.getStartDate());
        return printed;
    }

    /** Extra lines for the receipt; the pass-card receipt prints none. */
    public void setExtraInfo(String extraInfo) {
    }
}
