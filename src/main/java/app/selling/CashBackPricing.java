/*
 * Removes the member price from a basket item when one of its cash-back discount details points at
 * a rule that does not enjoy customer discount. The first such rule decides, and the loop stops
 * there.
 */
package app.selling;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.NormalBasketItem;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.vo.SdkPromotionRule;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 返现促销与会员折扣的互斥处理。
 *
 * <p>遍历折扣明细中类型为 {@code PROMOTION_CASH_BACK} 的明细，若其规则存在且
 * {@code enjoyCustomerDiscount != 1}(不享受会员折扣)，则清除条目的会员价并把会员折扣置为 100，
 * 随即返回；否则继续检查后续明细。
 */
public final class CashBackPricing {

    /**
     * 对命中不享受会员折扣的返现规则的条目取消会员价与会员折扣。
     *
     * @param item                          将被就地修改的条目
     * @param discountDetails               折扣明细列表
     * @param promotionAvailableRuleHashMap 规则 uid&rarr;规则的映射
     */
    public static void applyCashBack(NormalBasketItem item,
                                     List<SdkDiscountDetail> discountDetails,
                                     Map<Long, SdkPromotionRule> promotionAvailableRuleHashMap) {
        // A null detail list or an empty rule map leaves the item untouched.
        if (discountDetails == null || promotionAvailableRuleHashMap.isEmpty()) {
            return;
        }
        for (SdkDiscountDetail discountDetail : discountDetails) {
            if (!DiscountType.PROMOTION_CASH_BACK.name().equals(discountDetail.getDiscountType())) {
                continue;
            }
            SdkPromotionRule sdkPromotionRule = promotionAvailableRuleHashMap.get(discountDetail.getDiscountRuleUid());
            // Only exactly 1 keeps the member price, so values null, 0 or 2 all clear it; a rule
            // uid missing from the map is skipped.
            if (sdkPromotionRule != null && !Integer.valueOf(1).equals(sdkPromotionRule.getEnjoyCustomerDiscount())) {
                item.setCustomerPrice(null);
                item.setCustomerDiscount(new BigDecimal(100));
                // Returning after the first match means later details are never examined.
                return;
            }
        }
    }
}
