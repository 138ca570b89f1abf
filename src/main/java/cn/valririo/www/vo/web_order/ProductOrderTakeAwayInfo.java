package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderTakeAwayInfo implements Serializable {
    private int lowIncomeOrder;

    public int getLowIncomeOrder() {
        return lowIncomeOrder;
    }
}
