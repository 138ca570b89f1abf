package cn.garravan.valririo.checkout.vo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Store switches the calculation reads. "Super promotion" lets seckill-coupon promotions stack
 * when one stackable rule holds them all; the app sets it from the store's options.
 */
public final class DiscountSwitch {
    private static final ConcurrentHashMap<Integer, Boolean> SUPER_PROMOTION = new ConcurrentHashMap<Integer, Boolean>();

    private DiscountSwitch() {
    }

    public static boolean openSuperPromotion(Integer userId) {
        if (userId == null) {
            return false;
        }
        Boolean open = SUPER_PROMOTION.get(userId);
        return open != null && open;
    }

    public static void setOpenSuperPromotion(Integer userId, boolean open) {
        if (userId != null) {
            SUPER_PROMOTION.put(userId, open);
        }
    }
}
