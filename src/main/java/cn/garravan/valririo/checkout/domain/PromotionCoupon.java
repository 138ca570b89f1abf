/*
 * A serializable bean with a coupon promotion's uid, owner userId, name, description and template
 * text, kept as plain data with no behaviour of its own.
 */
package cn.garravan.valririo.checkout.domain;

/**
 * A coupon promotion: its name, description and the template its printed coupon uses.
 */
public class PromotionCoupon implements java.io.Serializable {
    private long uid;
    private long userId;
    private String name;
    private String description;
    /**
     * couponTemplate is stored as the raw string given and is null until set; nothing here fills
     * or checks it.
     */
    private String couponTemplate;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCouponTemplate() {
        return couponTemplate;
    }

    public void setCouponTemplate(String couponTemplate) {
        this.couponTemplate = couponTemplate;
    }
}
