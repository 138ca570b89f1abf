package cn.garravan.valririo.checkout.data;

import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.garravan.valririo.checkout.domain.PromotionRule;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPriceGroup;
import cn.garravan.valririo.checkout.domain.PromotionStackableRule;
import cn.garravan.valririo.checkout.domain.PassProduct;

import java.util.List;

/**
 * Where the calculation gets the store's promotion data from.
 */
public interface DataProvider {
    List<PromotionRule> getPromotionRules(Integer userId);

    List<PromotionProductDiscountGroup> getPromotionProductDiscountGroups(Integer userId);

    List<PromotionSecondProductHalfPriceGroup> getPromotionSecondProductHalfPriceGroups(Integer userId);

    List<PromotionComboGroup> getPromotionComboGroups(Integer userId);

    List<PromotionStackableRule> getPromotionStackableRules(Integer userId);

    /** The customer's pass cards after the app's validation. */
    List<PassProduct> validatePassProducts(List<PassProduct> passProducts);

    /** Drops cached data when it was marked stale, or always when force is true. */
    void clearCacheIfNeed(boolean force);

    /** Records a calculation result for the store and customer (for support logs). */
    void logData(Integer userId, long customerUid, Object result);

    String serializeToJson(Object result);
}
