package chain;

import app.common.RamStatic;
import cn.valririo.www.mo.Product;

/**
 * Acts on a point-exchange product while the sale has not yet settled how such products are
 * discounted (discount mode 0); the screen asks and sets the mode, then runs the step again.
 */
public abstract class ExProductStep extends StockCheckStep {

    @Override
    protected boolean applies(Product product) {
        return RamStatic.sdkUserState.state.discountMode == 0
                && RamStatic.sdkUserState.isPointExchangeProduct(product.getSdkProduct());
    }
}
