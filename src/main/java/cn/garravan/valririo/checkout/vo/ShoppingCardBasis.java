/*
 * Pairs a category key with a rule key through plain accessors.
 */
package cn.garravan.valririo.checkout.vo;

/**
 * One category a shopping card may be spent on.
 */
public class ShoppingCardBasis implements java.io.Serializable {
    private long uid;
    private long shoppingCardRuleUid;
    /**
     * A boxed Long, unlike the two primitive keys, so it can be null; unboxing a null into a long
     * throws NullPointerException.
     */
    private Long categoryUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }
}
