package cn.valririo.www.vo;

import java.io.Serializable;

/** One shelf task of a shelf stocktaking scheme, as sent when the scheme is created. */
public class ApiStocktakingScheme implements Serializable {
    private long uid;
    /** The scheme the task belongs to. */
    private long stockTakingSchemeUid;
    /** The shelf to count. */
    private long shelvesUid;
    /** The cashier the task is given to; 0 while nobody has taken it. */
    private long cashierUid;
    private String orderNo;

    public ApiStocktakingScheme() {
    }

    public ApiStocktakingScheme(long uid, long stockTakingSchemeUid, long shelvesUid, long cashierUid, String orderNo) {
        this.uid = uid;
        this.stockTakingSchemeUid = stockTakingSchemeUid;
        this.shelvesUid = shelvesUid;
        this.cashierUid = cashierUid;
        this.orderNo = orderNo;
    }

    public long getUid() {
        return uid;
    }

    public long getStockTakingSchemeUid() {
        return stockTakingSchemeUid;
    }

    public long getShelvesUid() {
        return shelvesUid;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
