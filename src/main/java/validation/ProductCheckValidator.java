package validation;

import java.math.BigDecimal;

import app.common.RamStatic;
import cn.valririo.www.mo.Product;
import selling.SellingManager;

/**
 * Quantity rules for a cart line: a line needs a quantity, and a sale line (positive quantity)
 * at least the product's minimum sale quantity, except in a cash sale (cashFlag), which sells any
 * amount. Refund lines (negative quantity) are not held to the minimum.
 */
public final class ProductCheckValidator {

    private ProductCheckValidator() {
    }

    public static boolean isAllowed(Product product, boolean cashFlag) {
        BigDecimal qty = product.getQty();
        if (qty == null || qty.signum() == 0) {
            return false;
        }
        if (cashFlag || qty.signum() < 0 || product.getSdkProduct() == null) {
            return true;
        }
        return qty.compareTo(RamStatic.getMinSaleQty(product.getSdkProduct())) >= 0;
    }

    /** Raises a sale line below the product's minimum sale quantity to that minimum. */
    public static void check(SellingManager sellingManager, Product product) {
        if (isAllowed(product, sellingManager.cashFlag) || product.getQty() == null || product.getQty().signum() <= 0) {
            return;
        }
        product.setQty(RamStatic.getMinSaleQty(product.getSdkProduct()));
    }
}
