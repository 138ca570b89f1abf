/*
 * Selects the products that the currently effective product-discount promotions apply to, prices
 * them, and builds per-product discount bundles. selectProduct reads the effective discount groups
 * for the logged-in user at the current time and can drop customer-only groups. It merges the
 * groups into product, category and tag criteria through collectSelectionCriteria, loads the
 * matching products from ProductTable, and prices them through applyDiscounts. During pricing,
 * products are consumed from a uid map, so each product takes at most the first matching discount
 * in rule order. getProductDiscounts instead checks one product against both discount groups and
 * same-product second-half-price groups, matching on the product's own tag and brand fields.
 */
package app.promotion;

import app.common.RamStatic;
import app.db.ProductTable;
import app.db.ProductTagDao;
import app.display.AppLogger;

import cn.garravan.valririo.checkout.data.DataProvider;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.garravan.valririo.checkout.discount.rule.promotion.PromotionProductDiscountSelector;
import cn.garravan.valririo.checkout.discount.rule.promotion.PromotionSecondHalfPriceSelector;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscount;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductSelectionRule;
import cn.garravan.valririo.checkout.domain.PromotionRuleConfiguration;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPrice;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPriceGroup;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductTagMapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 促销商品筛选器。
 *
 * <p>该类负责所有“按促销规则计算商品”的逻辑，集中管理以下职能：</p>
 * <ol>
 *     <li>依据购物车商品匹配促销规则，产出对应的折扣策略；</li>
 *     <li>根据当前登录用户与当前时间读取生效的促销规则；</li>
 *     <li>将促销规则转换为查询条件，从 {@link ProductTable} 获取真正参与计算的商品；</li>
 *     <li>读取商品与标签的关联关系，用于按标签过滤；</li>
 *     <li>刷新促销相关的数据缓存。</li>
 * </ol>
 */
/**
 * Product promotion selector that narrows down the candidate products needed for
 * promotion calculation.  The class focuses on the following responsibilities:
 * <ol>
 *     <li>Apply promotion rules against POS items to translate promotions into actual discounts.</li>
 *     <li>Query effective promotion rules for the current user and time.</li>
 *     <li>Interpret the rule configuration and load SDK products from the repository layer.</li>
 *     <li>Hydrate tag relationships using a product → tag mapping.</li>
 *     <li>Provide promotion specific cache clean-up.</li>
 * </ol>
 */
public class PromotionProductSelector {
    /**
     * Eagerly created single instance; the class keeps no other fields, so every caller shares
     * this one object through getInstance.
     */
    private static PromotionProductSelector INSTANCE = new PromotionProductSelector();

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private PromotionProductSelector() {
    }

    public static PromotionProductSelector getInstance() {
        return INSTANCE;
    }





    /**
     * 将促销规则应用于内存中的商品数据，检测匹配与剩余商品。
     *
     * @param products       待计算的商品列表。
     * @param discountRules  促销规则。
     * @return 根据促销规则计算出的 POS 商品列表。
     */
    /**
     * Apply promotion rules to the provided products to calculate the final POS item list.
     *
     * @param products      products to evaluate
     * @param discountRules active promotion rules
     * @return resulting POS products
     */
    public List<Product> applyDiscounts(List<SdkProduct> products, List<PromotionProductDiscountGroup> discountRules) {
        // Tag mappings are loaded once for the whole list, so rule matching during pricing reads
        // the map instead of querying per product.
        Map<Long, List<Long>> tagMap = buildProductTagMap(products);
        return applyDiscountsToProducts(products, discountRules, tagMap);
    }

    /**
     * 读取当前有效的促销规则，返回参与计算的第一个商品（已按促销计算金额）。
     *
     * @param productUid         指定商品，若为 0 则按促销规则筛选商品。
     * @param ignoreCustomerCond 是否排除“仅会员”促销。
     * @return 参与计算的第一个商品，没有则为 null。
     */
    /**
     * Query the effective promotion rules and return the first matched product
     * with its promotion amount applied.
     *
     * @param productUid product uid being checked, use 0 to evaluate all products
     * @param ignoreCustomerCond whether to ignore customer specific rules
     * @return the first matched product, or null if none matched
     */
    public Product selectProduct(long productUid, boolean ignoreCustomerCond) {
        // Called with false before the rules are read, so the lookup below goes through a cache
        // the provider has had the chance to clear.
        DataProviderManager.getDataProvider().clearCacheIfNeed(false);
        Integer userId = RamStatic.userOption.getUserId();
        Date now = new Date();
        // Reads the effective discount groups for this user at this instant; the two false flags
        // are the same ones getProductDiscounts passes.
        List<PromotionProductDiscountGroup> discountRules = PromotionProductDiscountSelector.getInstance().getEffectDiscountRules(userId, now, false, false);

        // Filtering runs only when asked and when there are groups; removeAll edits the returned
        // list in place, so the removed groups are also gone from the list later passed to
        // queryProducts and applyDiscounts.
        if (ignoreCustomerCond && discountRules != null && discountRules.size() > 0) {
            // drop customer-only discount rules
            List<PromotionProductDiscountGroup> ignoreDiscountRules = new ArrayList<>(discountRules.size());
            for (PromotionProductDiscountGroup productDiscountGroup : discountRules) {
                PromotionRuleConfiguration promotionRuleConfiguration = productDiscountGroup;
                // Groups whose promotion rule has forCustomer equal to 1 are collected for
                // removal; any other value keeps the group.
                if (promotionRuleConfiguration.getPromotionRule().getForCustomer() == 1) {
                    ignoreDiscountRules.add(productDiscountGroup);
                }
            }
            discountRules.removeAll(ignoreDiscountRules);
        }

        // Page size 0 and page index 1 go to ProductTable unchanged; a productUid above 0 narrows
        // the query to that single uid, otherwise the criteria come from the groups.
        List<SdkProduct> products = queryProducts(discountRules, 0, 1, productUid);
        List<Product> posProducts = applyDiscounts(products, discountRules);
        // Only the first priced product is returned, and an empty result gives null.
        return posProducts.size() > 0 ? posProducts.get(0) : null;
    }

    /**
     * 根据促销规则获取候选商品，并结合标签信息做最终过滤。
     *
     * @param rules         当前可用的促销规则。
     * @param pageSize      分页大小。
     * @param pageIndex     分页页码。
     * @param productUid    限定的商品 uid，数值大于 0 时仅匹配该商品。
     * @return SDK 商品列表。
     */
    /**
     * Resolve the candidate SDK products for the supplied promotion configuration.
     *
     * @param rules      promotion groups
     * @param pageSize   page size
     * @param pageIndex  page index
     * @param productUid optional forced product uid, <=0 means ignore
     * @return list of SDK products that satisfy the promotion criteria
     */
    public List<SdkProduct> queryProducts(List<PromotionProductDiscountGroup> rules, int pageSize, int pageIndex, long productUid) {
        // Merges all groups into one set of criteria; a productUid above 0 skips the groups
        // entirely.
        ConfigManager manager = collectSelectionCriteria(rules, productUid);
        // An include-all criterion wins over any gathered uid lists, and the table is then queried
        // with empty product and category lists.
        if (manager.isIncludeAll()) {
            return ProductTable.getInstance().listByUidsOrCategories(
                    pageSize,
                    pageIndex,
                    new ArrayList<Long>(),
                    new ArrayList<Long>());
        }

        List<Long> productUids = manager.getProductUids();
        List<Long> categoryUids = manager.getCategoryUids();

        List<Long> tagUids = manager.getTagUids();
        // Tag criteria are not passed to the table; the tag DAO resolves them to product uids,
        // which are appended to the product uid list without removing uids already present.
        productUids.addAll(ProductTagDao.getInstance().listProductUidsByTagUids(tagUids));

        // With no product or category uid left, an empty list is returned without querying,
        // because empty lists are exactly what the include-all branch passes.
        if (productUids.isEmpty() && categoryUids.isEmpty()) {
            return new ArrayList<>();
        }

        return ProductTable.getInstance()
                .listByUidsOrCategories(pageSize, pageIndex, productUids, categoryUids);
    }

    /**
     * 刷新促销数据缓存。
     */
    /**
     * Clear the cached data held by the checkout data provider.
     */
    public void refreshCache() {
        // The provider may be null, in which case nothing is cleared or logged.
        DataProvider dataProvider = DataProviderManager.getDataProvider();
        if (dataProvider != null) {
            // Clears with false, then true, then false again, in that order, before logging.
            dataProvider.clearCacheIfNeed(false);
            dataProvider.clearCacheIfNeed(true);
            dataProvider.clearCacheIfNeed(false);
            AppLogger.getInstance().info("PromotionProductSelector refreshCache");
        }
    }

    /**
     * 汇总当前有效的促销组，构造适用于某商品的折扣。
     *
     * <p>包括商品折扣与限同一商品的第二件半价，
     * 方法会将所有命中的折扣封装成 {@link ProductDiscountBundle} 供计算使用。</p>
     *
     * @param product 目标商品。
     * @return 返回命中的折扣集合，若没有命中则为空列表。
     */
    /**
     * Attempt to evaluate the currently effective promotion groups against the
     * supplied product and return the matched discount bundles.
     *
     * @param product target product
     * @return list of discount bundles that match the product
     */
    public List<ProductDiscountBundle> getProductDiscounts(SdkProduct product) {
        // The user and time are read once, so both rule lookups below see the same moment.
        Integer userId = RamStatic.userOption.getUserId();
        Date now = new Date();
        List<ProductDiscountBundle> discountBundles = new ArrayList<>();

        List<PromotionProductDiscountGroup> productDiscountGroups = PromotionProductDiscountSelector.getInstance().getEffectDiscountRules(userId, now, false, false);
        // Each discount group adds at most one bundle, holding every discount in that group that
        // matches the product.
        for (PromotionProductDiscountGroup productDiscountGroup : productDiscountGroups) {
            addMatchingDiscounts(product, productDiscountGroup, discountBundles);
        }

        PromotionSecondHalfPriceSelector promotionSecondHalfPriceSelector = PromotionSecondHalfPriceSelector.getInstance();
        List<PromotionSecondProductHalfPriceGroup> productSecondHalfPriceGroups = promotionSecondHalfPriceSelector.getEffectDiscountRules(userId, now, false, false);
        for (PromotionSecondProductHalfPriceGroup promotionSecondProductHalfPriceGroup : productSecondHalfPriceGroups) {
            Integer limitSameProduct = promotionSecondProductHalfPriceGroup.getLimitSameProduct();
            // Only second-half-price groups limited to the same product count here; a null or any
            // other value skips the group.
            if (limitSameProduct != null && limitSameProduct == 1) {
                addHalfPriceDiscounts(product, promotionSecondProductHalfPriceGroup, discountBundles);
            }
        }

        return discountBundles;
    }

    //================================================================================
    // 内部工具函数
    //================================================================================

    private List<Product> applyDiscountsToProducts(List<SdkProduct> products,
                                                   List<PromotionProductDiscountGroup> discountRules,
                                                   Map<Long, List<Long>> tagMap) {
        // posProducts keeps every input product in input order, each built with BigDecimal.ONE,
        // whether or not it is discounted; matchedProducts holds the products still awaiting a
        // discount, keyed by uid, so a repeated uid leaves only its last entry discountable.
        List<Product> posProducts = new ArrayList<>();
        Map<Long, Product> matchedProducts = new HashMap<>();

        for (SdkProduct sdkProduct : products) {
            Product posProduct = new Product(sdkProduct, BigDecimal.ONE);
            posProducts.add(posProduct);
            matchedProducts.put(sdkProduct.getUid(), posProduct);
        }

        // Discounts are tried group by group in list order; a product leaves the map once
        // discounted, so the first matching discount wins and later ones cannot override it.
        for (PromotionProductDiscountGroup group : discountRules) {
            List<PromotionProductDiscount> promotionProductDiscounts = group.getPromotionProductDiscounts();
            for (PromotionProductDiscount discount : promotionProductDiscounts) {
                applyPromotionDiscount(discount, matchedProducts, tagMap);
                // Stops early once every product has been discounted.
                if (matchedProducts.isEmpty()) {
                    return posProducts;
                }
            }
        }

        return posProducts;
    }

    private void applyPromotionDiscount(PromotionProductDiscount discount,
                                        Map<Long, Product> matchedProducts,
                                        Map<Long, List<Long>> tagMap) {
        // A discount bound to a product uid prices only that product; if that product is absent or
        // already discounted, remove returns null and applyDiscount does nothing.
        long productUid = discount.getProductUid();
        PromotionProductSelectionRule rule = discount.getPromotionProductSelectionRule();

        if (productUid > 0) {
            Product product = matchedProducts.remove(productUid);
            applyDiscount(discount, product);
        } else if ((rule == null && (discount.getPromotionProductSelectionRuleUid() == null || discount.getPromotionProductSelectionRuleUid() == 0))
                || (rule != null && rule.getUid() == 0)) {
            // Reached when there is no rule and no rule uid (null or 0), or when the rule has uid
            // 0; the discount then covers every product still in the map, iterating over a copy of
            // the keys because entries are removed.
            for (Long uid : new ArrayList<>(matchedProducts.keySet())) {
                Product product = matchedProducts.remove(uid);
                applyDiscount(discount, product);
            }
        } else if (rule != null) {
            // Otherwise the rule's include and exclude lists decide; a missing rule with a nonzero
            // rule uid matches nothing.
            applyRuleToProducts(discount, matchedProducts, tagMap, rule);
        }
    }

    private void applyRuleToProducts(PromotionProductDiscount discount,
                                     Map<Long, Product> matchedProducts,
                                     Map<Long, List<Long>> tagMap,
                                     PromotionProductSelectionRule rule) {
        // Tag checks on this path use the preloaded tagMap, and the rule's brand lists are not
        // consulted here.
        boolean wholeProduct = rule.isIncludeAll();
        List<Long> excludeProductIdSet = rule.getExceptProductUids();
        List<Long> includeSellerUidSet = rule.getIncludeProductUids();
        List<Long> excludeCategoryRefSet = rule.getExceptCategoryUids();
        List<Long> categoryUidSet = rule.getIncludeCategoryUids();
        List<Long> excludeProductTagIdSet = rule.getExceptTagUids();
        List<Long> tagUidRefSet = rule.getIncludeTagUids();

        Set<Long> uidSet = matchedProducts.keySet();
        // Iterates over a copy of the keys because matched products are removed from the map
        // inside the loop.
        for (Long uid : new ArrayList<>(uidSet)) {
            Product posProduct = matchedProducts.get(uid);
            SdkProduct sdkProduct = posProduct.getSdkProduct();
            long productUid = sdkProduct.getUid();
            long categoryUid = sdkProduct.getCategoryUid();

            // Exclusions are checked first; an excluded product is skipped but stays in the map,
            // so a later discount may still apply to it.
            if (excludeProductIdSet.contains(productUid)
                    || excludeCategoryRefSet.contains(categoryUid)
                    || hasTagOverlap(productUid, excludeProductTagIdSet, tagMap)) {
                continue;
            }

            // Inclusion is tried as whole catalogue, then listed product, then category, then any
            // shared tag; the product leaves the map only when one of these matches.
            if (wholeProduct) {
                applyDiscount(discount, posProduct);
                matchedProducts.remove(uid);
            } else if (includeSellerUidSet.contains(productUid)) {
                applyDiscount(discount, posProduct);
                matchedProducts.remove(uid);
            } else if (categoryUidSet.contains(categoryUid)) {
                applyDiscount(discount, posProduct);
                matchedProducts.remove(uid);
            } else if (hasTagOverlap(productUid, tagUidRefSet, tagMap)) {
                applyDiscount(discount, posProduct);
                matchedProducts.remove(uid);
            }
        }
    }

    private void applyDiscount(PromotionProductDiscount discount, Product product) {
        // Null arrives when a product uid is not, or no longer, in the map.
        if (product == null) {
            return;
        }

        Integer discountType = discount.getDiscountType();
        // A type of null or 1 is a percentage of the sell price: price 20 with discount 85 gives
        // 20 × 85 ÷ PERCENT_DIVISOR, rounded half up to 6 decimal places; any other type sets the
        // amount to the discount's fixed price.
        if (discountType == null || discountType == 1) {
            BigDecimal salePrice = product.getSdkProduct().getSellPrice();
            salePrice = salePrice.multiply(discount.getDiscount()).divide(MoneyUtil.PERCENT_DIVISOR, 6, BigDecimal.ROUND_HALF_UP);
            product.setAmount(salePrice);
        } else {
            product.setAmount(discount.getDiscountPrice());
        }
    }

    private boolean hasTagOverlap(long productUid, List<Long> targetTagUids, Map<Long, List<Long>> tagMap) {
        // Products without tag mappings never overlap; otherwise the result is true on the first
        // of the product's tags found in the target list.
        List<Long> productTagUids = tagMap.get(productUid);
        if (productTagUids == null || productTagUids.isEmpty()) {
            return false;
        }
        for (Long tagUid : productTagUids) {
            if (targetTagUids.contains(tagUid)) {
                return true;
            }
        }
        return false;
    }

    private void addMatchingDiscounts(SdkProduct product,
                                      PromotionProductDiscountGroup group,
                                      List<ProductDiscountBundle> discountBundles) {
        // Collects every discount in the group that applies to this product. A product-bound
        // discount needs an equal uid, otherwise matchesRule checks the rule. A discount with
        // neither a positive uid nor a rule adds nothing here.
        List<AppGlobals> productDiscounts = new ArrayList<>();
        List<PromotionProductDiscount> promotionProductDiscounts = group.getPromotionProductDiscounts();
        for (PromotionProductDiscount promotionProductDiscount : promotionProductDiscounts) {
            long discountProductUid = promotionProductDiscount.getProductUid();
            PromotionProductSelectionRule rule = promotionProductDiscount.getPromotionProductSelectionRule();

            if (promotionProductDiscount.getProductUid() > 0) {
                if (product.getUid() == discountProductUid) {
                    AppGlobals productDiscount = createProductDiscount(product, group, promotionProductDiscount);
                    productDiscounts.add(productDiscount);
                }
            } else if (rule != null && matchesRule(product, rule)) {
                AppGlobals productDiscount = createProductDiscount(product, group, promotionProductDiscount);
                productDiscounts.add(productDiscount);
            }
        }

        // A group with no matching discount adds no bundle.
        if (!productDiscounts.isEmpty()) {
            ProductDiscountBundle bundle = new ProductDiscountBundle();
            bundle.setProduct(product);
            bundle.setDiscounts(productDiscounts);
            discountBundles.add(bundle);
        }
    }

    private AppGlobals createProductDiscount(SdkProduct sdkProduct, PromotionProductDiscountGroup group, PromotionProductDiscount promotionProductDiscount) {
        AppGlobals productDiscount = new AppGlobals();
        productDiscount.setGroup(group);
        productDiscount.setDiscountModelType(DiscountModelType.PROMOTION_PRODUCT_DISCOUNT);

        BigDecimal amount = sdkProduct.getSellPrice();
        Integer discountType = promotionProductDiscount.getDiscountType();
        // A non-percentage type is converted to a rate: price 20 with fixed price 15 gives rate 15
        // ÷ 20 = 0.75000000, amount 15 and saving 5. A zero price uses rate 1 instead of dividing.
        // This branch records type 1, while the percentage branch records 2.
        if (discountType != null && discountType != 1) {
            BigDecimal discountAmount = promotionProductDiscount.getDiscountPrice();
            BigDecimal discount = amount.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : discountAmount.divide(amount, 8, BigDecimal.ROUND_HALF_UP);
            productDiscount.setDiscountRate(discount);
            productDiscount.setDiscountAmount(discountAmount);
            productDiscount.setSavedAmount(amount.subtract(discountAmount));
            productDiscount.setDiscountType(1);
        } else {
            BigDecimal discount = promotionProductDiscount.getDiscount();
            // The rate is kept as given, and the amount is price × rate ÷ PERCENT_DIVISOR at 6
            // decimals; the saving is the price minus that amount.
            BigDecimal discountedAmount = amount.multiply(discount).divide(MoneyUtil.PERCENT_DIVISOR, 6, BigDecimal.ROUND_HALF_UP);
            productDiscount.setDiscountRate(discount);
            productDiscount.setDiscountAmount(discountedAmount);
            productDiscount.setSavedAmount(amount.subtract(discountedAmount));
            productDiscount.setDiscountType(2);
        }

        return productDiscount;
    }

    private void addHalfPriceDiscounts(SdkProduct product,
                                       PromotionSecondProductHalfPriceGroup group,
                                       List<ProductDiscountBundle> discountBundles) {
        List<AppGlobals> productDiscounts = new ArrayList<>();
        PromotionProductSelectionRule rule = group.getPromotionProductSelectionRule();
        List<PromotionSecondProductHalfPrice> halfPrices = group.getPromotionSecondProductHalfPrices();

        // A selection rule, when present, decides alone and the half-price list is ignored;
        // without a rule, the product must appear by uid in the list.
        if (rule != null) {
            if (matchesRule(product, rule)) {
                AppGlobals productDiscount = createHalfPriceDiscount(product, group);
                productDiscounts.add(productDiscount);
            }
        } else if (halfPrices.size() > 0) {
            // Each list entry carrying this product's uid adds its own discount, so a uid listed
            // twice yields two discounts in the bundle.
            for (PromotionSecondProductHalfPrice promotionProduct : halfPrices) {
                if (promotionProduct.getProductUid() == product.getUid()) {
                    AppGlobals productDiscount = createHalfPriceDiscount(product, group);
                    productDiscounts.add(productDiscount);
                }
            }
        }

        if (!productDiscounts.isEmpty()) {
            ProductDiscountBundle bundle = new ProductDiscountBundle();
            bundle.setProduct(product);
            bundle.setDiscounts(productDiscounts);
            discountBundles.add(bundle);
        }
    }

    private AppGlobals createHalfPriceDiscount(SdkProduct product, PromotionSecondProductHalfPriceGroup group) {
        AppGlobals productDiscount = new AppGlobals();
        productDiscount.setGroup(group);
        productDiscount.setDiscountModelType(DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE);

        BigDecimal amount = product.getSellPrice();
        BigDecimal discount = group.getSecondProductDiscount();
        // A group without its own rate falls back to 50, which then goes through the same price ×
        // rate ÷ PERCENT_DIVISOR formula, so price 20 gives 20 × 50 ÷ PERCENT_DIVISOR.
        if (discount == null) {
            discount = new BigDecimal(50);
        }
        BigDecimal discountedAmount = amount.multiply(discount).divide(MoneyUtil.PERCENT_DIVISOR, 6, BigDecimal.ROUND_HALF_UP);
        productDiscount.setDiscountRate(discount);
        productDiscount.setDiscountAmount(discountedAmount);
        productDiscount.setSavedAmount(amount.subtract(discountedAmount));
        productDiscount.setDiscountType(2);

        return productDiscount;
    }

    private ConfigManager collectSelectionCriteria(List<PromotionProductDiscountGroup> groups, long productUid) {
        ConfigManager selector = new ConfigManager();
        // A forced product uid replaces all group criteria with that single uid.
        if (productUid > 0) {
            selector.getProductUids().add(productUid);
            return selector;
        }

        for (PromotionProductDiscountGroup group : groups) {
            List<PromotionProductDiscount> discounts = group.getPromotionProductDiscounts();
            for (PromotionProductDiscount discount : discounts) {
                collectDiscountCriteria(discount, selector);
                // Once any discount covers every product, no further criteria can widen the query,
                // so both loops stop.
                if (selector.isIncludeAll()) {
                    break;
                }
            }
            if (selector.isIncludeAll()) {
                break;
            }
        }
        return selector;
    }

    private void collectDiscountCriteria(PromotionProductDiscount discount, ConfigManager selector) {
        long productUid = discount.getProductUid();
        PromotionProductSelectionRule rule = discount.getPromotionProductSelectionRule();

        // Product-bound uids are added once each, keeping the product list free of repeats.
        if (productUid > 0) {
            List<Long> productUids = selector.getProductUids();
            if (!productUids.contains(productUid)) {
                productUids.add(productUid);
            }
        } else if (rule == null) {
            if (discount.getPromotionProductSelectionRuleUid() == null || discount.getPromotionProductSelectionRuleUid() == 0) {
                selector.setIncludeAll(true);
            }
        } else if (rule.isIncludeAll()) {
            selector.setIncludeAll(true);
        } else {
            collectRuleCriteria(rule, selector);
        }
    }

    private void collectRuleCriteria(PromotionProductSelectionRule rule, ConfigManager selector) {
        // Each collector adds a rule's include uids to the shared selector, skipping any uid the
        // same rule also excludes and any uid already collected.
        applyIncludeAll(rule, selector);
        collectIncludeProducts(rule, selector);
        collectIncludeCategories(rule, selector);
        collectIncludeTags(rule, selector);
    }

    private void applyIncludeAll(PromotionProductSelectionRule rule, ConfigManager selector) {
        if (rule.isIncludeAll()) {
            selector.setIncludeAll(true);
        }
    }

    private void collectIncludeProducts(PromotionProductSelectionRule rule, ConfigManager selector) {
        List<Long> includeProductIds = rule.getIncludeProductUids();
        List<Long> excludeProductIds = rule.getExceptProductUids();
        List<Long> productUids = selector.getProductUids();

        for (Long productUid : includeProductIds) {
            if (!excludeProductIds.contains(productUid) && !productUids.contains(productUid)) {
                productUids.add(productUid);
            }
        }
    }

    private void collectIncludeCategories(PromotionProductSelectionRule rule, ConfigManager selector) {
        List<Long> categoryUids = rule.getIncludeCategoryUids();
        List<Long> excludeCategoryUids = rule.getExceptCategoryUids();
        List<Long> categoryUidList = selector.getCategoryUids();

        for (Long categoryUid : categoryUids) {
            if (!excludeCategoryUids.contains(categoryUid) && !categoryUidList.contains(categoryUid)) {
                categoryUidList.add(categoryUid);
            }
        }
    }

    private void collectIncludeTags(PromotionProductSelectionRule rule, ConfigManager selector) {
        List<Long> includeProductTagUids = rule.getIncludeTagUids();
        List<Long> excludeProductTagUids = rule.getExceptTagUids();
        List<Long> tagUids = selector.getTagUids();

        for (Long tagUid : includeProductTagUids) {
            // Tag uids are kept apart here and are turned into product uids later, in
            // queryProducts.
            if (!excludeProductTagUids.contains(tagUid) && !tagUids.contains(tagUid)) {
                tagUids.add(tagUid);
            }
        }
    }

    private static boolean matchesRule(SdkProduct product, PromotionProductSelectionRule rule) {
        // Exclusions win over inclusions, so a product that is both excluded and included does not
        // match.
        if (isExcluded(product, rule)) {
            return false;
        }
        if (!isIncluded(product, rule)) {
            return false;
        }
        return true;
    }

    private static boolean isExcluded(SdkProduct product, PromotionProductSelectionRule rule) {
        if (rule.getExceptProductUids().contains(product.getUid())) {
            return true;
        }
        if (rule.getExceptCategoryUids().contains(product.getCategoryUid())) {
            return true;
        }

        List<Long> productTags = product.getProductTagUids();
        if (productTags != null) {
            // Any one of the product's tags in the except list excludes it, and a null tag list
            // skips this check; the brand is checked after the tags.
            for (int i = productTags.size() - 1; i >= 0; i--) {
                Long tagId = productTags.get(i);
                if (rule.getExceptTagUids().contains(tagId)) {
                    return true;
                }
            }
        }

        if (rule.getExceptBrandUids().contains(product.getBrandUid())) {
            return true;
        }

        return false;
    }

    private static boolean isIncluded(SdkProduct product, PromotionProductSelectionRule rule) {
        // Include-all matches anything not already excluded; otherwise product uid, category, tags
        // and then brand are tried in turn.
        if (rule.isIncludeAll()) {
            return true;
        }
        if (rule.getIncludeProductUids().contains(product.getUid())) {
            return true;
        }
        if (rule.getIncludeCategoryUids().contains(product.getCategoryUid())) {
            return true;
        }

        // In tag-group mode the product must carry every included tag. The size check rejects
        // early: include tags [3, 7] against product tags [7] fail at once, while [7, 3, 9] pass.
        // An empty include list never matches here.
        if (rule.isIncludeTagGroup()) {
            List<Long> includeProductTags = rule.getIncludeTagUids();
            List<Long> productTags = product.getProductTagUids();
            if (productTags != null
                    && includeProductTags.size() > 0
                    && productTags.size() >= includeProductTags.size()) {
                boolean hasAll = true;
                for (int i = includeProductTags.size() - 1; i >= 0; i--) {
                    Long tagId = includeProductTags.get(i);
                    if (!productTags.contains(tagId)) {
                        hasAll = false;
                        break;
                    }
                }
                if (hasAll) {
                    return true;
                }
            }
        } else {
            // Outside tag-group mode, a single shared tag is enough.
            List<Long> productTags = product.getProductTagUids();
            if (productTags != null) {
                for (int i = productTags.size() - 1; i >= 0; i--) {
                    Long tagId = productTags.get(i);
                    if (rule.getIncludeTagUids().contains(tagId)) {
                        return true;
                    }
                }
            }
        }

        if (rule.getIncludeBrandUids().contains(product.getBrandUid())) {
            return true;
        }

        return false;
    }

    /**
     * 构建商品 → 标签的映射关系，供带标签规则的匹配使用。
     *
     * @param products 商品列表。
     * @return key 为商品 uid，value 为该商品所具备的标签 uid 集合。
     */
    /**
     * Build and return a lookup table that maps products to their tag uids.
     *
     * @param products products to look up
     * @return map of product uid to tag uid list
     */
    public Map<Long, List<Long>> buildProductTagMap(List<SdkProduct> products) {
        // Only the uids are passed on, so the map covers exactly the given products that have at
        // least one tag mapping.
        List<Long> productUids = new ArrayList<>(products.size());
        for (SdkProduct product : products) {
            productUids.add(product.getUid());
        }
        return loadProductTagMap(productUids);
    }

    private Map<Long, List<Long>> loadProductTagMap(List<Long> productUids) {
        Map<Long, List<Long>> tagMap = new HashMap<>();
        List<SdkProductTagMapping> mappings = ProductTagDao.getInstance().listMappingsByProductUids(productUids);
        // Groups the flat mappings by product uid, keeping the tags in the order the DAO returns
        // them; a product with no mappings gets no key.
        for (SdkProductTagMapping mapping : mappings) {
            long productUid = mapping.getProductUid();
            long tagUid = mapping.getProductTagUid();
            List<Long> tagUids = tagMap.get(productUid);
            if (tagUids == null) {
                tagUids = new ArrayList<>();
                tagMap.put(productUid, tagUids);
            }
            tagUids.add(tagUid);
        }
        return tagMap;
    }
}
