/*
 * A serializable bean with a scene-marketing rule's uid, owner, name and coupon flag; matching a
 * sale against it is done by the code that reads it.
 */
package cn.garravan.valririo.checkout.domain;

/**
 * A scene-marketing rule (e.g. a birthday or first-visit offer) a sale may match.
 */
public class SceneMarketingRule implements java.io.Serializable {
    private long uid;
    private long userId;
    private String name;
    /**
     * This is boxed, so the coupon flag can be null as well as a number, and callers must check it
     * before unboxing.
     */
    private Integer couponNotAllow;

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

    public Integer getCouponNotAllow() {
        return couponNotAllow;
    }

    public void setCouponNotAllow(Integer couponNotAllow) {
        this.couponNotAllow = couponNotAllow;
    }
}
