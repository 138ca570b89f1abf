package cn.valririo.www.util;

import java.math.BigDecimal;
import java.util.List;

import app.db.ProductTable;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * Finds the enabled product of a scanned barcode in the local product table.
 */
public final class BarcodeLookup {

    /** Told the outcome of a lookup (on the caller's thread). */
    public interface LookupListener {
        /** Exactly one product has the barcode: it comes as a cart line of quantity 1. */
        void onFound(Product product);

        /** No enabled product has the barcode. */
        void onNotFound();

        /** Several enabled products share the barcode. */
        void onMultiple(List<SdkProduct> products);
    }

    private BarcodeLookup() {
    }

    public static void lookup(String barcode, LookupListener listener) {
        if (barcode == null || barcode.trim().isEmpty()) {
            listener.onNotFound();
            return;
        }
        List<SdkProduct> products = ProductTable.getInstance().listByWhere("barcode=? AND enable=1", new String[]{barcode.trim()});
        if (products == null || products.isEmpty()) {
            listener.onNotFound();
        } else if (products.size() == 1) {
            listener.onFound(new Product(products.get(0), BigDecimal.ONE));
        } else {
            listener.onMultiple(products);
        }
    }
}
