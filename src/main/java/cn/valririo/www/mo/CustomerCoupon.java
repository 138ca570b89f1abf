/*
 * Records one coupon held by a customer: its code, its creation, start and expiry dates as
 * strings, the numeric from, sourceType and type codes, the promotion coupon uid, the original
 * coupon number and a valid flag. Every field except valid is protected, so subclasses can read
 * them directly. The valid flag is private and is reached through two getters, getValid and
 * isValid, which return the same field.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class CustomerCoupon implements Serializable {
    protected String code;
    protected String createdDateTime;
    /**
     * Dates are plain strings; nothing here parses them or checks startDate against expiredDate.
     */
    protected String expiredDate;
    protected int from;
    protected long promotionCouponUid;
    protected int sourceType;
    protected String startDate;
    protected int type;
    /**
     * Defaults to false, so a coupon built without setValid(true) reads as not valid.
     */
    private boolean valid;
    protected String originalCouponNo;

    public String getCode() {
        return code;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public int getFrom() {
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

    /**
     * Returns the same field as isValid below, so the two always agree.
     */
    public boolean getValid() {
        return valid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOriginalCouponNo() {
        return originalCouponNo;
    }

    public void setOriginalCouponNo(String originalCouponNo) {
        this.originalCouponNo = originalCouponNo;
    }

    /**
     * Same value as getValid.
     */
    public boolean isValid() {
        return valid;
    }
}
