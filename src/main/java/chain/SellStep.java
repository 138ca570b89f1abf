package chain;

import app.common.RamStatic;
import cn.valririo.www.mo.Product;

/**
 * Last step: adds the product to the current sale.
 */
public class SellStep extends StockCheckStep {

    @Override
    public boolean handle(Product product) {
        RamStatic.sdkUserState.tryAddProduct(product);
        return true;
    }
}
