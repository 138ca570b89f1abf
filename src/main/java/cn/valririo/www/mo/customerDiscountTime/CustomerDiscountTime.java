package cn.valririo.www.mo.customerDiscountTime;

import java.io.Serializable;

/**
 * How many more times a member may get the member discount (null: no limit set).
 */
public class CustomerDiscountTime implements Serializable {
    private Integer maxDiscountTimeRemaining;

    public Integer getMaxDiscountTimeRemaining() {
        return maxDiscountTimeRemaining;
    }

    public void setMaxDiscountTimeRemaining(Integer maxDiscountTimeRemaining) {
        this.maxDiscountTimeRemaining = maxDiscountTimeRemaining;
    }
}
