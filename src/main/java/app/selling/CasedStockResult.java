/*
 * Wraps a stock-check result: the constructor copies its pass flag and case products, and a
 * replacement product and price can be set afterwards. resolveProduct and resolvePrice return the
 * replacement when one is set, and the caller's values otherwise. A CaseTracker, shared when one
 * is passed in, collects the uids that recordCasing finds flagged hasCased, and markCased later
 * sets that flag on any product whose uid was collected.
 */
package app.selling;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.ProductStockCheckResult;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * 库存检查结果的包装：复制原结果的 caseProducts，另外携带替换商品及其价格，
 * 并通过 {@link CaseTracker} 记录已标记 hasCased 的商品 uid。
 */
public final class CasedStockResult extends ProductStockCheckResult {
    private SdkProduct product;
    private BigDecimal price;
    private final CaseTracker discountCalc;

    /** 包装原始结果；未传入记录器时新建一个 */
    public CasedStockResult(ProductStockCheckResult result, CaseTracker caseTracker) {
        super(result.isResult());
        // Passing the same tracker to several results lets them pool uids into one set.
        this.discountCalc = caseTracker != null ? caseTracker : new CaseTracker();
        for (SdkProduct cp : result.getCaseProducts()) {
            addCaseProduct(cp);
        }
    }

    /**
     * 商品已标记 hasCased 时登记其 uid。
     *
     * @return 记录器
     */
    public CaseTracker recordCasing(Product product) {
        // Requires getSdkProduct() to be non-null whenever product is non-null.
        if (product != null && product.getSdkProduct().isHasCased()) {
            this.discountCalc.uids.add(product.getSdkProduct().getUid());
        }
        return discountCalc;
    }

    /**
     * 有替换商品时返回以替换商品和替换价格新建的 Product，否则返回传入的商品。
     */
    public Product resolveProduct(Product product) {
        if (this.product != null) {
            // The choice hinges on the product alone, so a product set with a null price yields a
            // new Product carrying that null price.
            return new Product(this.product, this.price);
        }
        return product;
    }

    /**
     * 有替换商品时返回替换价格，否则返回传入的价格。
     */
    public BigDecimal resolvePrice(BigDecimal productValue) {
        return this.product != null ? this.price : productValue;
    }

    /**
     * 设置替换商品及其价格。
     */
    public void setProductPrice(SdkProduct sdkProduct, BigDecimal price) {
        this.product = sdkProduct;
        this.price = price;
    }

    /** 替换商品；未设置时为 null */
    public SdkProduct getProduct() {
        return product;
    }

    /** 替换价格；未设置时为 null */
    public BigDecimal getPrice() {
        return price;
    }

    /** 记录已标记 hasCased 的商品 uid */
    public static final class CaseTracker {
        private final Set<Long> uids = new HashSet<>();

        /** uid 已登记时把商品标记为 hasCased */
        public void markCased(SdkProduct product) {
            // A set lookup by uid, so markCased only ever sets the flag to true and never clears
            // it.
            if (uids.contains(product.getUid())) {
                product.setHasCased(true);
            }
        }
    }
}
