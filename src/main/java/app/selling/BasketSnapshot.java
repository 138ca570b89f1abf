/*
 * A mutable, serializable holder for a basket's items, item count, generation number, enabled flag
 * and promotion uid. It is filled through setters after the no-argument constructor, and nothing
 * here ties itemCount to the size of basketItems, so callers keep the two in step.
 */
package app.selling;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.io.Serializable;
import java.util.List;

/**
 * 购物篮状态快照：篮子项、数量、版本号及标志位。
 */
public class BasketSnapshot implements Serializable {

    /** 购物篮篮子项 */
    private List<BasketItem> basketItems;
    /** 篮子项数量 */
    private int itemCount;
    /** 版本号 */
    private long generation;
    /** 标志位 */
    private boolean enabled;

    /**
     * Leaves the list null, the count and generation at 0 and the flag false until the setters
     * run.
     */
    public BasketSnapshot() {
    }

    /** @return 购物篮篮子项 */
    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    /** @return 篮子项数量 */
    public int getItemCount() {
        return itemCount;
    }

    /** @return 版本号 */
    public long getGeneration() {
        return generation;
    }

    /** @return 标志位 */
    public boolean isEnabled() {
        return enabled;
    }

    /** 设置购物篮篮子项 */
    public void setBasketItems(List<BasketItem> basketItems) {
        // Stores the caller's list reference as is, so later changes to that list show through
        // this snapshot.
        this.basketItems = basketItems;
    }

    /** 设置标志位 */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** 设置篮子项数量 */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /** 设置版本号 */
    public void setGeneration(long generation) {
        this.generation = generation;
    }

    /** The promotion the basket items were grouped for. */
    private long promotionUid;

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }
}
