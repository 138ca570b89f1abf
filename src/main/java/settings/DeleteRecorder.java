package settings;

import java.math.BigDecimal;

import app.display.AppLogger;
import cn.valririo.www.mo.Product;

/**
 * Records each removal from the cart (a whole line, or a quantity taken off a line) in the
 * persisted operation log, so that deletions made before checkout can be traced afterwards.
 */
public final class DeleteRecorder {

    private DeleteRecorder() {
    }

    /**
     * @param name      the product's name
     * @param qty       the quantity removed
     * @param wholeLine true when the whole line was removed, false when only qty was taken off
     * @param product   the cart line, before the change
     */
    public static void record(String name, BigDecimal qty, boolean wholeLine, Product product) {
        BigDecimal lineQty = product == null ? null : product.getQty();
        AppLogger.logOperation("DeleteRecorder", wholeLine ? "remove line" : "reduce qty",
                "name=", name, "qty=", qty == null ? "" : qty.toPlainString(),
                "lineQty=", lineQty == null ? "" : lineQty.toPlainString());
    }
}
