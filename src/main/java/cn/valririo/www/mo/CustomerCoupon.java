package cn.valririo.www.mo;

import java.io.Serializable;

public class CustomerCoupon implements Serializable {
    private String code;
    private String createdDateTime;
    private String expiredDate;
    private String from;
    private long promotionCouponUid;
    private int sourceType;
    private String startDate;
    private int type;
    private boolean valid;

    public String getCode() {
        return code;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getFrom() {
        return from;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getType() {
        return type;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
