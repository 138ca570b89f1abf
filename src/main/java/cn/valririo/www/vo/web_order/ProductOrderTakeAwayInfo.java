package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderTakeAwayInfo implements Serializable {
    private Integer lowIncomeOrder;

    public Integer getLowIncomeOrder() {
        return lowIncomeOrder;
    }
}
