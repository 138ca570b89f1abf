/*
 * Holds the pure helpers behind the discard threshold check. ProductQuantity is a validated value;
 * sumByProduct merges quantities by product uid. filterExceeding checks a server threshold array
 * and returns the products above their limits, and parseMode maps a config string to one of three
 * modes.
 */
package cn.valririo.www.comm;

import cn.valririo.www.vo.DiscardThreshold;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DiscardThresholdUtil {
    public static final int MODE_DISABLED = 0;
    public static final int MODE_BLOCK = 1;
    public static final int MODE_WARN = 2;

    public static final class ProductQuantity {
        public final long productUid;
        public final String productName;
        public final BigDecimal quantity;

        public ProductQuantity(long productUid, String productName, BigDecimal quantity) {
            // The uid must be positive and the quantity non-null and not negative; zero is allowed
            // and the name may be null.
            if (productUid <= 0 || quantity == null || quantity.signum() < 0) {
                throw new IllegalArgumentException("Invalid discard quantity");
            }
            this.productUid = productUid;
            this.productName = productName;
            this.quantity = quantity;
        }
    }

    /**
     * A LinkedHashMap keeps first-seen order and the first name seen; e.g. (5,"A",2), (7,"B",1),
     * (5,"C",3) gives {5: A 5, 7: B 1}.
     */
    public static Map<Long, ProductQuantity> sumByProduct(List<ProductQuantity> productQuantities) {
        Map<Long, ProductQuantity> productQuantityMap = new LinkedHashMap<>();
        for (ProductQuantity productQuantity : productQuantities) {
            ProductQuantity old = productQuantityMap.get(productQuantity.productUid);
            productQuantityMap.put(
                    productQuantity.productUid,
                    old == null ? productQuantity :
                            new ProductQuantity(productQuantity.productUid, old.productName, old.quantity.add(productQuantity.quantity)));
        }
        return productQuantityMap;
    }

    public static List<ProductQuantity> filterExceeding(
            Map<Long, ProductQuantity> productQuantityMap, DiscardThreshold[] thresholds) {
        // A null array is rejected; an empty array is accepted and flags nothing.
        if (thresholds == null) {
            throw new IllegalArgumentException("Missing threshold response");
        }

        Map<Long, BigDecimal> thresholdMap = new LinkedHashMap<>();
        for (DiscardThreshold threshold : thresholds) {
            // A single null entry, non-positive uid, missing or negative threshold, or duplicate
            // uid rejects the whole response.
            if (threshold == null || threshold.productUid <= 0 || threshold.threshold == null
                    || threshold.threshold.signum() < 0 || thresholdMap.containsKey(threshold.productUid)) {
                throw new IllegalArgumentException("Invalid threshold response");
            }
            thresholdMap.put(threshold.productUid, threshold.threshold);
        }

        List<ProductQuantity> exceedingQuantities = new ArrayList<>();
        for (ProductQuantity productQuantity : productQuantityMap.values()) {
            BigDecimal threshold = thresholdMap.get(productQuantity.productUid);
            // Only amounts strictly above the limit count, and compareTo ignores scale; e.g.
            // threshold 10 with quantity 10.0 passes, 10.5 exceeds. Products with no threshold are
            // never flagged.
            if (threshold != null && productQuantity.quantity.compareTo(threshold) > 0) {
                exceedingQuantities.add(productQuantity);
            }
        }
        return exceedingQuantities;
    }

    /**
     * Only the exact strings "1" and "2" turn the check on; null, padded or any other values mean
     * disabled.
     */
    public static int parseMode(String configValue) {
        if ("1".equals(configValue)) {
            return MODE_BLOCK;
        }
        if ("2".equals(configValue)) {
            return MODE_WARN;
        }
        return MODE_DISABLED;
    }
}
