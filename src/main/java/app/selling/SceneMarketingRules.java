/*
 * Attaches the scene-marketing rules matched by a discount result to products and ticket items.
 * getMatchResult takes the matched basket items from the discount optimization.
 * collectMatchedRules walks each rule's basket items, keeps the ones isItemMatching ties to the
 * product and skips rules barred with coupons, and appendRule adds each rule once.
 * refreshMatchedRules clears and rebuilds every product's list without the coupon filter, while
 * applyMatchedRules writes a list built for one product onto its ticket item.
 */
package app.selling;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.domain.SceneMarketingRule;
import cn.garravan.valririo.checkout.domain.SceneMarketingRuleMatchResult;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据折扣结果中匹配的场景营销规则，为商品及小票条目记录命中的规则。
 */
public final class SceneMarketingRules {

    /**
     * Duplicates are detected through contains, that is the equals of MatchSceneMarketingRule; a
     * null list is replaced by a new one, so callers must keep the returned list.
     */
    private static ArrayList<MatchSceneMarketingRule> appendRule(ArrayList<MatchSceneMarketingRule> rules, SceneMarketingRule rule) {
        MatchSceneMarketingRule matchSceneMarketingRule = new MatchSceneMarketingRule();
        matchSceneMarketingRule.setRuleUid(rule.getUid());
        matchSceneMarketingRule.setRuleUserId(rule.getUserId());
        ArrayList<MatchSceneMarketingRule> matchedRules = rules == null ? new ArrayList<>(4) : rules;
        if (!matchedRules.contains(matchSceneMarketingRule)) {
            matchedRules.add(matchSceneMarketingRule);
        }
        return matchedRules;
    }

    /** 使用优惠券时排除不允许与优惠券同用的规则 */
    private static boolean isRuleAllowed(SceneMarketingRule rule, boolean coupon) {
        if (!coupon) {
            return true;
        }
        Integer couponNotAllow = rule.getCouponNotAllow();
        // With a coupon in use, a rule passes only when couponNotAllow is null or 0; a value of 1,
        // for example, excludes it.
        return couponNotAllow == null || couponNotAllow == 0;
    }

    public static void clearMatchedRules(List<Product> products) {
        if (products == null || products.isEmpty()) {
            return;
        }
        for (Product product : products) {
            if (product != null) {
                product.setMatchSceneMarketingRuleList(null);
            }
        }
    }

    public static void applyMatchedRules(Product promotionProduct, SdkProduct originalProduct, DiscountResult discountResult,
                                  SdkTicketItem ticketItem, boolean coupon, boolean cachedMap) {
        // Without a ticket item there is nothing to write, so the match result is not read.
        if (ticketItem == null) {
            return;
        }
        SceneMarketingRuleMatchResult matchResult = getMatchResult(discountResult);
        ticketItem.setMatchSceneMarketingRuleList(
                buildMatchedRules(promotionProduct, originalProduct, matchResult, coupon, cachedMap));
    }

    private static SceneMarketingRuleMatchResult getMatchResult(DiscountResult discountResult) {
        // A missing result or optimization gives null, which collectMatchedRules treats as no
        // matches.
        if (discountResult == null || discountResult.getDiscountOptimization() == null) {
            return null;
        }
        return discountResult.getDiscountOptimization().getSceneMarketingRuleMatchedBasketItems();
    }

    /** 篮子项与商品相同，且批次 uid(优先)或 sellingUid 一致时视为匹配 */
    private static boolean isItemMatching(Product promotionProduct, SdkProduct originalProduct,
                                          BasketItem basketItem, SceneMarketingRule rule) {
        if (promotionProduct == null || originalProduct == null || basketItem == null || rule == null) {
            return false;
        }
        Long itemProductUid = basketItem.getProductUid();
        // A missing basket product uid never matches; otherwise the unboxed value is compared with
        // the product's uid.
        if (itemProductUid == null || itemProductUid != originalProduct.getUid()) {
            return false;
        }
        Long batchAddUid = promotionProduct.getBatchAddUid();
        // A positive batch uid decides on its own: if the basket item lacks that batch, sellingUid
        // is not tried.
        if (batchAddUid != null && batchAddUid > 0) {
            return basketItem.containBatchUid(batchAddUid);
        }
        long sellingUid = promotionProduct.getSellingUid();
        // Falls back to the sellingUid property of the basket item; with neither a positive batch
        // uid nor a positive sellingUid the item never matches.
        if (sellingUid > 0 && basketItem.getPropertyBag() != null) {
            Long basketSellingUid = basketItem.getPropertyBag().getProperty("sellingUid", Long.class);
            return basketSellingUid != null && basketSellingUid == sellingUid;
        }
        return false;
    }

    private static ArrayList<MatchSceneMarketingRule> collectMatchedRules(Product promotionProduct, SdkProduct originalProduct,
                                                                   SceneMarketingRuleMatchResult matchResult, ArrayList<MatchSceneMarketingRule> rules, boolean coupon) {
        if (promotionProduct == null || originalProduct == null || matchResult == null
                || matchResult.getItems() == null || matchResult.getItems().isEmpty()) {
            // Returns the given list unchanged, keeping any rules already on it, when there is
            // nothing to match.
            return rules;
        }
        for (SceneMarketingRuleMatchResult.SceneMarketingRuleMatchResultItem matchItem : matchResult.getItems()) {
            if (matchItem == null || matchItem.getBasketItems() == null || matchItem.getSceneMarketingRule() == null
                    || !isRuleAllowed(matchItem.getSceneMarketingRule(), coupon)) {
                continue;
            }
            for (BasketItem basketItem : matchItem.getBasketItems()) {
                if (isItemMatching(promotionProduct, originalProduct, basketItem, matchItem.getSceneMarketingRule())) {
                    // Several matching basket items may offer the same rule, and appendRule keeps
                    // one copy.
                    rules = appendRule(rules, matchItem.getSceneMarketingRule());
                }
            }
        }
        return rules;
    }

    public static void refreshMatchedRules(List<Product> products, DiscountResult discountResult) {
        // Clearing first makes the list passed below null, so each product gets a fresh list
        // instead of one holding rules from an earlier result.
        clearMatchedRules(products);
        if (products == null || products.isEmpty()) {
            return;
        }
        SceneMarketingRuleMatchResult matchResult = getMatchResult(discountResult);
        for (Product product : products) {
            if (product == null) {
                continue;
            }
            product.setMatchSceneMarketingRuleList(
                    collectMatchedRules(product, product.getSdkProduct(), matchResult,
                            product.getMatchSceneMarketingRuleList(), false));
        }
    }

    /** {@code cachedMap} 为 true 时不沿用商品上已有的规则列表 */
    static ArrayList<MatchSceneMarketingRule> buildMatchedRules(Product promotionProduct, SdkProduct originalProduct,
                                                         SceneMarketingRuleMatchResult matchResult, boolean coupon, boolean cachedMap) {
        // When cachedMap is false and the product already has a list, that list is appended to in
        // place, so the ticket item and the product end up sharing it.
        return collectMatchedRules(promotionProduct, originalProduct, matchResult,
                promotionProduct == null || cachedMap ? null : promotionProduct.getMatchSceneMarketingRuleList(), coupon);
    }
}
