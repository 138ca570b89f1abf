/*
 * Pairs a product with the discounts it can take, so the two can be serialized as one unit.
 */
package app.promotion;

import cn.valririo.www.vo.SdkProduct;
import java.util.ArrayList;
import java.util.List;

/**
 * A product with the promotion discounts it can take.
 */
public class ProductDiscountBundle implements java.io.Serializable {
    private SdkProduct product;
    /**
     * Starts as an empty list, so a new bundle has no discounts until some are added or
     * setDiscounts replaces the list.
     */
    private List<AppGlobals> discounts = new ArrayList<AppGlobals>();

    public SdkProduct getProduct() {
        return product;
    }

    public void setProduct(SdkProduct product) {
        this.product = product;
    }

    public List<AppGlobals> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<AppGlobals> discounts) {
        this.discounts = discounts;
    }
}
