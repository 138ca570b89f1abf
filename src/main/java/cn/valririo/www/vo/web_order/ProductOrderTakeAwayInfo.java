/*
 * Serializable read-only takeaway details: a masked phone string and an Integer flag that reads
 * null when unset.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderTakeAwayInfo implements Serializable {
    private String maskedPhone;
    private Integer lowIncomeOrder;

    public String getMaskedPhone() {
        return maskedPhone;
    }

    public Integer getLowIncomeOrder() {
        return lowIncomeOrder;
    }
}
