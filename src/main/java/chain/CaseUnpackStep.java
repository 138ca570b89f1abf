package chain;

import app.common.RamStatic;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.ProductStockCheckResult;

/**
 * Checks the product's stock for the quantity asked. With enough stock the product goes on;
 * otherwise onStockShort decides (unpack a case, or report the shortage).
 */
public abstract class CaseUnpackStep extends StockCheckStep {

    @Override
    public boolean handle(Product product) {
        ProductStockCheckResult result = RamStatic.sdkUserState.checkStock(product.getSdkProduct(), product.getQty());
        if (result == null || result.isResult()) {
            return true;
        }
        return !onStockShort(product, result);
    }

    /**
     * The stock does not cover the product. True when this step has dealt with it (the product
     * stops here); false lets the product go on all the same.
     */
    public abstract boolean onStockShort(Product product, ProductStockCheckResult result);
}
