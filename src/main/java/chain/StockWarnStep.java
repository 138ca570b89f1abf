package chain;

import cn.valririo.www.mo.Product;

/**
 * Acts on a product sold by serial number (enableSn 1) that has no serial number chosen yet; the
 * screen has the numbers picked.
 */
public abstract class StockWarnStep extends StockCheckStep {

    @Override
    protected boolean applies(Product product) {
        Integer enableSn = product.getEnableSn();
        return enableSn != null && enableSn == 1
                && (product.getProductSnList() == null || product.getProductSnList().isEmpty());
    }
}
