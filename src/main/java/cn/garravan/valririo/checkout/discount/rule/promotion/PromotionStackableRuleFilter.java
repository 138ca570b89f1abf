/*
 * Decides which basket items may take part in a given discount composite group, combining discount
 * model type checks, the composites already applied to each item, and a flash-sale (秒杀) stacking
 * check. The constructor loads the user's stackable rules once and keeps the basket item list in a
 * field. basketItemsEnjoyDiscountModel first derives a SuperCouponConfig from that field and then
 * tests each item with enjoyDiscountModel. basketItemsEnjoyExceptDiscountModel tests each item
 * with enjoyExceptDiscountModel instead. initBasketItems must be called when the basket changes,
 * because enableSuperPromotion reads the field, not the list passed to the filter methods.
 */
package cn.garravan.valririo.checkout.discount.rule.promotion;

import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.garravan.valririo.checkout.domain.PromotionRuleConfiguration;
import cn.garravan.valririo.checkout.domain.PromotionStackableRule;
import cn.garravan.valririo.checkout.util.BasketItemUtil;
import cn.garravan.valririo.checkout.util.DiscountModelTypeUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选购物篮商品集合
 *
 */
public class PromotionStackableRuleFilter {
    // 上下文
    private DiscountContext context;
    // 叠加规则
    private List<PromotionStackableRule> rules;
    // 购物篮商品集合
    private List<BasketItem> basketItems;

    public PromotionStackableRuleFilter(DiscountContext context, List<BasketItem> basketItems) {
        this.context = context;
        this.basketItems = basketItems;
        // Rules are fetched once here; later changes in the data provider are not seen by this
        // instance.
        this.rules = DataProviderManager.getDataProvider().getPromotionStackableRules(context.getUserId());
    }

    /**
     * 更新购物篮商品集合的引用
     *
     * @param basketItems
     */
    public void initBasketItems(List<BasketItem> basketItems) {
        // Only the field is replaced; the filter methods still take their own list argument, and
        // only enableSuperPromotion reads this field.
        this.basketItems = basketItems;
    }

    public boolean isOpenSuperPromotion() {
        // Queried on every check, so the switch is read per call for the context's user, not
        // cached.
        return DiscountSwitch.openSuperPromotion(context.getUserId());
    }

    /**
     * 筛选出剔除指定优惠后仍可参与优惠计算的商品
     *
     * @param basketItems
     * @param discountModels
     * @return
     */
    public List<BasketItem> basketItemsEnjoyExceptDiscountModel(List<BasketItem> basketItems,
                                                                List<DiscountModel> discountModels) {
        List<BasketItem> filterBasketItems = new ArrayList<BasketItem>();
        for (BasketItem basketItem : basketItems) {
            if (enjoyExceptDiscountModel(basketItem, discountModels)) {
                filterBasketItems.add(basketItem);
            }
        }

        return filterBasketItems;
    }

    /**
     * 筛选符合条件的购物篮商品集合
     *
     * @param basketItems
     * @param currentDiscountCompositeGroup
     * @return
     */
    public List<BasketItem> basketItemsEnjoyDiscountModel(List<BasketItem> basketItems,
                                                          DiscountCompositeGroup currentDiscountCompositeGroup) {
        // Null when the super promotion switch is off or the current rule does not use the flash
        // sale coupon.
        SuperCouponConfig superCouponConfig = enableSuperPromotion(currentDiscountCompositeGroup);
        List<BasketItem> filterBasketItems = new ArrayList<BasketItem>();
        DiscountModel currentDiscountModel = currentDiscountCompositeGroup.getDiscountModel();
        PromotionRuleConfiguration configuration = currentDiscountModel.getPromotionRuleConfiguration();
        // The first two tests are exactly the cases in which enableSuperPromotion returns a
        // non-null config, so superCouponConfig is only dereferenced when it exists.
        if (isOpenSuperPromotion()   // 开启了超级优惠
                && configuration.isOpenPromotionCoupon() // 当前优惠使用了秒杀
                && !superCouponConfig.isEnableSuperCoupon()   // 但是没启用超级秒杀
                && superCouponConfig.hasEffectCoupon // 存在有效的秒杀活动
                ) {
            // The basket already holds flash sale rules that share no stackable rule with the
            // current one, so no item may join this group.
            return filterBasketItems;
        }

        for (BasketItem basketItem : basketItems) {
            if (enjoyDiscountModel(basketItem, currentDiscountCompositeGroup, superCouponConfig)) {
                filterBasketItems.add(basketItem);
            }
        }

        return filterBasketItems;
    }

    /**
     * 是否能参与currentDiscountCompositeGroup优惠的规则
     *
     * @param basketItem (待匹配的购物篮商品)
     * @param currentDiscountCompositeGroup（当前参与计算的折扣组合）
     * @return
     */
    private boolean enjoyDiscountModel(BasketItem basketItem,
                                       DiscountCompositeGroup currentDiscountCompositeGroup, SuperCouponConfig superCouponConfig) {
        // An item passes only if its type allows the current model and every composite already on
        // it passes all three checks below; an item with no composites passes once the type check
        // succeeds.
        DiscountModel currentDiscountModel = currentDiscountCompositeGroup.getDiscountModel();
        // 购物篮商品是否享受当前优惠类型
        if (!DiscountModelTypeUtil.enjoyDiscount(basketItem, currentDiscountModel.getDiscountModelType())) {
            return false;
        }

        PromotionRuleConfiguration configuration = currentDiscountModel.getPromotionRuleConfiguration();

        for (DiscountComposite discountComposite : basketItem.getDiscountComposites()) {
            DiscountCompositeGroup basketItemDiscountCompositeGroup = discountComposite.getDiscountCompositeGroup();
            DiscountModel basketItemDiscountModel = basketItemDiscountCompositeGroup.getDiscountModel();
            // 购物篮商品的优惠
            PromotionRuleConfiguration basketItemConfiguration = basketItemDiscountModel.getPromotionRuleConfiguration();
            // 1、同一个优惠明细不能重复计算
            if (basketItemDiscountModel.isMatch(currentDiscountModel)
                    && basketItemConfiguration.getPromotionRule().getUid()
                    == configuration.getPromotionRule().getUid()) {
                return false;
            }

            // 只要有一个不满足，就不能被命中
            if (!isMatchDiscountModel(
                    currentDiscountCompositeGroup,
                    basketItemDiscountCompositeGroup)) {
                // Compatibility must hold in at least one direction; see isMatchDiscountModel.
                return false;
            }

            // 秒杀逻辑的处理
            if (isOpenSuperPromotion()   // 开启了超级优惠
                && basketItemConfiguration.isOpenPromotionCoupon() // 商品已使用了秒杀，则继续校验
                && configuration.isOpenPromotionCoupon() // 当前参与计算的优惠，使用了秒杀
                && !superCouponConfig.isEnableSuperCoupon()   // 但是没启用超级秒杀
                ) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断basketItemDiscountCompositeGroup里面的优惠计算规则能否在currentDiscountCompositeGroup里面存在
     * 1. basketItemDiscountCompositeGroup的规则已经存在于currentDiscountCompositeGroup
     * 2. currentDiscountCompositeGroup 的规则能否在basketItemDiscountCompositeGroup里面
     *
     * @param currentDiscountCompositeGroup
     * @param basketItemDiscountCompositeGroup
     * @return
     */
    private boolean isMatchDiscountModel(
            DiscountCompositeGroup currentDiscountCompositeGroup,
            DiscountCompositeGroup basketItemDiscountCompositeGroup
    ) {
        // 1.先判断basketItemDiscountCompositeGroup是不是已经存在于currentDiscountCompositeGroup
        if (BasketItemUtil.isMatchDiscountModel(currentDiscountCompositeGroup.getCombinedDiscountModels(),
                basketItemDiscountCompositeGroup.getDiscountModel())) {
            return true;
        }

        // Second direction: the current group's own model appears among the models combined in the
        // item's group.
        if (BasketItemUtil.isMatchDiscountModel(basketItemDiscountCompositeGroup.getCombinedDiscountModels(),
                currentDiscountCompositeGroup.getDiscountModel())) {
            return true;
        }

        // Neither group lists the other's model, so the two cannot be stacked on the same item.
        return false;
    }

    /**
     * Result of enableSuperPromotion: enableSuperCoupon is true when the basket's flash sale rules
     * and the current rule all belong to at least one common stackable rule, or when the basket
     * has none; hasEffectCoupon is true when the basket already has a flash sale rule.
     */
    private class SuperCouponConfig {
        // 是否启用超级秒杀
        private boolean enableSuperCoupon;
        // 是否存在有效的秒杀活动
        private boolean hasEffectCoupon;

        public SuperCouponConfig(boolean enableSuperCoupon, boolean hasEffectCoupon) {
            this.enableSuperCoupon = enableSuperCoupon;
            this.hasEffectCoupon = hasEffectCoupon;
        }

        public boolean isEnableSuperCoupon() {
            return enableSuperCoupon;
        }

        public void setEnableSuperCoupon(boolean enableSuperCoupon) {
            this.enableSuperCoupon = enableSuperCoupon;
        }

        public boolean isHasEffectCoupon() {
            return hasEffectCoupon;
        }

        public void setHasEffectCoupon(boolean hasEffectCoupon) {
            this.hasEffectCoupon = hasEffectCoupon;
        }
    }

    /**
     * 启用超级秒杀
     * 所有使用秒杀的优惠规则同属某一个叠加规则时，可启用超级秒杀
     */
    private SuperCouponConfig enableSuperPromotion(DiscountCompositeGroup currentDiscountCompositeGroup) {
        if (!isOpenSuperPromotion()) {
            // Callers must check isOpenSuperPromotion before touching the returned config, since
            // null is returned here.
            return null;
        }

        DiscountModel currentDiscountModel = currentDiscountCompositeGroup.getDiscountModel();
        PromotionRuleConfiguration configuration = currentDiscountModel.getPromotionRuleConfiguration();
        if (!configuration.isOpenPromotionCoupon()) {
            return null;
        }

        // 获取购物篮各商品合并后的计算组合
        List<DiscountCompositeGroup> basketDiscountCompositeGroups =
                BasketItemUtil.getDiscountCompositeGroups(basketItems);

        // 筛选出已使用秒杀的规则
        List<Long> promotionRuleUids = new ArrayList<Long>();
        // Collects the rule uids of the basket's merged groups whose configuration uses the flash
        // sale coupon.
        for (DiscountCompositeGroup basketDiscountCompositeGroup : basketDiscountCompositeGroups) {
            DiscountModel basketDiscountModel = basketDiscountCompositeGroup.getDiscountModel();
            PromotionRuleConfiguration basketConfiguration = basketDiscountModel.getPromotionRuleConfiguration();
            if (basketConfiguration.isOpenPromotionCoupon()) {
                promotionRuleUids.add(basketConfiguration.getPromotionRule().getUid());
            }
        }

        if (promotionRuleUids.size() <= 0) {
            // No flash sale in the basket means nothing to conflict with, so stacking is allowed
            // and hasEffectCoupon is false.
            return new SuperCouponConfig(true, false);
        }
        promotionRuleUids.add(configuration.getPromotionRule().getUid());

        // Works on a copy so that pruning does not remove entries from the rules loaded in the
        // constructor.
        List<PromotionStackableRule> enableRules = new ArrayList<PromotionStackableRule>(this.rules);
        for (long promotionRuleUid : promotionRuleUids) {
            // Iterates backwards so remove(i) does not shift an unchecked rule into the slot just
            // visited. Example: rules R1{100,101} and R2{100,102}, basket uid 100 and current uid
            // 101; 100 keeps both, 101 keeps only R1, so enableSuperCoupon is true. With current
            // uid 103 neither remains and it is false.
            for (int i = enableRules.size() - 1; i >= 0; i--) {
                PromotionStackableRule enableRule = enableRules.get(i);
                if (!enableRule.getPromotionRuleUids().contains(promotionRuleUid)) {
                    enableRules.remove(i);
                }
            }
        }

        boolean enableSuperCoupon = enableRules.size() > 0;

        return new SuperCouponConfig(enableSuperCoupon, true);
    }

    /**
     * 购物篮商品是否可以享用当前优惠，需要剔除优惠
     *
     * @param basketItem
     * @param exceptDiscountModels
     * @return true-可以参与优惠计算，false-不能参与优惠计算
     */
    public boolean enjoyExceptDiscountModel(BasketItem basketItem,
                                            List<DiscountModel> exceptDiscountModels
    ) {
        // 剔除商品的促销方式
        for (DiscountModel exceptDiscountModel : exceptDiscountModels) {
            // Every excluded model's type must be enjoyable by the item; one failure rejects it.
            if (!DiscountModelTypeUtil.enjoyDiscount(basketItem, exceptDiscountModel.getDiscountModelType())) {
                return false;
            }
        }

        // 剔除已经参与过计算的商品
        for (DiscountComposite discountComposite : basketItem.getDiscountComposites()) {
            DiscountCompositeGroup basketItemDiscountCompositeGroup = discountComposite.getDiscountCompositeGroup();
            DiscountModel basketItemDiscountModel = basketItemDiscountCompositeGroup.getDiscountModel();
            // 满足了剔除的条件
            if (BasketItemUtil.isMatchDiscountModel(exceptDiscountModels, basketItemDiscountModel)) {
                return false;
            }
        }

        return true;
    }
}
