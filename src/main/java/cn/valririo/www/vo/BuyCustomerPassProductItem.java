/*
 * A Serializable, write-only holder of one pass-product purchase: the pass product and item uids,
 * price, available times, guider, and per-item time specs. Only setters exist, so the object is
 * filled field by field and then handed on whole.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class BuyCustomerPassProductItem implements Serializable {
    /**
     * This is a primitive long, so an unset guider reads as 0.
     */
    private long guiderUid;
    private List<SpecifyCppItemTimesDto> cppItemTimesDtos;
    private int buyAvailableTimes;
    private BigDecimal buyPrice;
    private long passProductUid;
    private long uid;

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    /**
     * The list is stored as passed, not copied.
     */
    public void setCppItemTimesDtos(List<SpecifyCppItemTimesDto> cppItemTimesDtos) {
        this.cppItemTimesDtos = cppItemTimesDtos;
    }

    public void setBuyAvailableTimes(int buyAvailableTimes) {
        this.buyAvailableTimes = buyAvailableTimes;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setPassProductUid(long passProductUid) {
        this.passProductUid = passProductUid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
