package chain;

import cn.valririo.www.mo.Product;

/**
 * Acts on a current-price product (its price is entered at the sale); the screen asks for the
 * price and adds the product itself.
 */
public abstract class QuickCashStep extends StockCheckStep {

    @Override
    protected boolean applies(Product product) {
        return product.getSdkProduct().isCurrentProduct();
    }
}
