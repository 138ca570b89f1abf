package cn.valririo.www.vo;

import java.io.Serializable;

public class DiscardUnitDisplayResolver implements Serializable {
    /**
     * The unit name to show for a discarded product: the name of the product unit with this uid
     * when the product has it, else the given unit text, else the product's base unit name.
     */
    public static String resolveUnitName(SdkProduct product, Long productUnitUid, String unit) {
        if (product != null && productUnitUid != null && productUnitUid.longValue() != 0L
                && product.getSdkProductUnits() != null) {
            for (SdkProductUnit productUnit : product.getSdkProductUnits()) {
                if (productUnit != null && productUnit.getSyncProductUnit() != null
                        && productUnit.getSyncProductUnit().getUid() == productUnitUid.longValue()) {
                    return productUnit.getSyncProductUnit().getName();
                }
            }
        }
        if (unit != null && !unit.isEmpty()) {
            return unit;
        }
        return product == null ? "" : product.getBaseUnitName();
    }
}
