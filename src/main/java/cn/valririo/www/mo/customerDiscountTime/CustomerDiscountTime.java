package cn.valririo.www.mo.customerDiscountTime;

public class CustomerDiscountTime implements Serializable {
    private Integer maxDiscountTimeRemaining;

    public Integer getMaxDiscountTimeRemaining() {
        return maxDiscountTimeRemaining;
    }
}
