package chain;

import cn.valririo.www.mo.Product;

/**
 * Acts on a product that stands for several specifications (hasMore); the screen has one of them
 * chosen, and the chosen one is added instead.
 */
public abstract class StockLimitStep extends StockCheckStep {

    @Override
    protected boolean applies(Product product) {
        return product.isHasMore();
    }
}
