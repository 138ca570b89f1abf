package cn.valririo.www.mo.customerDiscountTime;

/**
 * A member's discount-time limits with today's use: the daily limit (null: none) and how many
 * receipts got the discount today.
 */
public class CustomerDiscountTimeDto extends CustomerDiscountTime {
    private Integer maxDiscountTimeInDay;
    private Integer todayDiscountTicketNum;

    public Integer getMaxDiscountTimeInDay() {
        return maxDiscountTimeInDay;
    }

    public void setMaxDiscountTimeInDay(Integer maxDiscountTimeInDay) {
        this.maxDiscountTimeInDay = maxDiscountTimeInDay;
    }

    public Integer getTodayDiscountTicketNum() {
        return todayDiscountTicketNum;
    }

    public void setTodayDiscountTicketNum(Integer todayDiscountTicketNum) {
        this.todayDiscountTicketNum = todayDiscountTicketNum;
    }
}
