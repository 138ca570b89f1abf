package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class BelriZaOrder implements Serializable {
    private BigDecimal cashTotalAmount;
    private String gap;
    private List<BelriZaOrderItem> items;
    private BigDecimal onlinePaymentTotalAmount;
    private List<Object> totalReceipts;
    private String totalReceivable;

    public BigDecimal getCashTotalAmount() {
        return cashTotalAmount;
    }

    public String getGap() {
        return gap;
    }

    public List<BelriZaOrderItem> getItems() {
        return items;
    }

    public BigDecimal getOnlinePaymentTotalAmount() {
        return onlinePaymentTotalAmount;
    }

    public List<Object> getTotalReceipts() {
        return totalReceipts;
    }

    public String getTotalReceivable() {
        return totalReceivable;
    }
}
