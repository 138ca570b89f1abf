/*
 * Computes product quantities. netQuantity adjusts one product's quantity by added, extra and
 * removed amounts, and mergeInto with addTo sums per-uid maps. collectFlavorQuantitiesWith turns
 * selected flavors into ingredient quantities keyed by ingredient product uid, converting units
 * through an injected converter. collectFlavorQuantities supplies a converter that looks products
 * up in ProductTable, and addOrSubtract picks the sign of a single step.
 */
package app.selling;

import app.db.ProductTable;

import cn.valririo.www.vo.SdkFlavorProduct;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品数量及口味原料数量的计算工具。
 */
public final class ProductUtils {

    /** 单位换算：把某单位下的数量换算为商品基本单位数量。 */
    interface UnitConverter {
        /**
         * @param productUid    商品 uid
         * @param flavorUnitUid 数量所在的单位 uid
         * @param quantity      该单位下的数量
         * @return 基本单位数量；商品不存在时为 null(调用方跳过)
         */
        BigDecimal convert(long productUid, long flavorUnitUid, BigDecimal quantity);
    }

    /**
     * 以 {@code base}(null 视为 0)为基数，加上 {@code additions} 中该商品的数量，
     * 商品为 {@code targetUid} 时再加上 {@code extra}，最后减去 {@code subtractions} 中该商品的数量。
     */
    public static BigDecimal netQuantity(long productUid, BigDecimal base, long targetUid, BigDecimal extra,
                                  Map<Long, BigDecimal> additions, Map<Long, BigDecimal> subtractions) {
        // Example: base null, additions {7: 2}, target 7 with extra 1 and subtractions {7: 5} give
        // 0 + 2 + 1 - 5 = -2, so results can go negative.
        if (base == null) {
            base = BigDecimal.ZERO;
        }
        BigDecimal added = additions.get(productUid);
        if (added != null) {
            base = base.add(added);
        }
        // extra applies only to the target product, and a null extra is ignored.
        if (productUid == targetUid && extra != null) {
            base = base.add(extra);
        }
        BigDecimal subtracted = subtractions.get(productUid);
        return subtracted != null ? base.subtract(subtracted) : base;
    }

    /**
     * 把 {@code additions} 中的数量累加到 {@code target} 中。
     */
    public static void mergeInto(Map<Long, BigDecimal> target, Map<Long, BigDecimal> additions) {
        for (Map.Entry<Long, BigDecimal> entry : additions.entrySet()) {
            addTo(target, entry.getKey(), entry.getValue());
        }
    }

    private static void addTo(Map<Long, BigDecimal> target, long productUid, BigDecimal qty) {
        BigDecimal existing = target.get(productUid);
        // A first value is stored as is; BigDecimal.add throws on a null value, so additions must
        // not map a uid already in target to null.
        target.put(productUid, existing != null ? existing.add(qty) : qty);
    }

    /**
     * 使用 {@code ProductTable} 做单位换算的 {@link #collectFlavorQuantitiesWith}。
     */
    public static Map<Long, BigDecimal> collectFlavorQuantities(List<SdkProductAttribute> attributes,
                                                                 BigDecimal productQuantity) {
        return collectFlavorQuantitiesWith(attributes, productQuantity,
                (productUid, flavorUnitUid, quantity) -> {
                    // A product the lookup does not find yields null, so that ingredient is
                    // skipped.
                    SdkProduct product = ProductTable.getInstance().findEnabledByUid(productUid);
                    return product == null ? null : product.getBaseUnitQty(quantity, flavorUnitUid);
                });
    }

    /**
     * 汇总所选口味对应的原料数量({@code productUid -> 基本单位数量})。
     *
     * <p>跳过无口味商品、原料 uid 为 0、选中数量 &lt;= 0 或原料数量 &lt;= 0 的项；
     * 数量 = {@code productQuantity * selectedQty * 原料数量}(原料数量为 null 时按 1)，
     * 原料有单位时换算为基本单位，换算失败则跳过。
     */
    static Map<Long, BigDecimal> collectFlavorQuantitiesWith(List<SdkProductAttribute> flavorList,
                                                              BigDecimal productQuantity,
                                                              UnitConverter converter) {
        Map<Long, BigDecimal> result = new LinkedHashMap<>();
        // A null or zero product quantity, or no flavors, returns an empty mutable map; otherwise
        // the entries keep the order of the flavor list.
        if (productQuantity == null || productQuantity.signum() == 0 || flavorList == null || flavorList.isEmpty()) {
            return result;
        }
        for (SdkProductAttribute attribute : flavorList) {
            SdkFlavorProduct flavorProduct = attribute.getFlavorProduct();
            if (flavorProduct == null || flavorProduct.getProductUid() == 0 || attribute.getSelectedQty() <= 0) {
                continue;
            }
            // Example: productQuantity 2, selectedQty 3 and ingredient quantity 0.5 give 2 * 3 *
            // 0.5 = 3 in the ingredient's unit before conversion.
            BigDecimal qty = flavorProduct.getProductQuantity() == null ? BigDecimal.ONE : flavorProduct.getProductQuantity();
            if (qty.signum() <= 0) {
                continue;
            }
            BigDecimal lotProductUid = productQuantity
                    .multiply(BigDecimal.valueOf(attribute.getSelectedQty()))
                    .multiply(qty);
            // A unit uid of 0 skips conversion and the amount is used as is.
            if (flavorProduct.getProductUnitUid() != 0) {
                lotProductUid = converter.convert(flavorProduct.getProductUid(), flavorProduct.getProductUnitUid(), lotProductUid);
                if (lotProductUid == null) {
                    continue;
                }
            }
            // Several flavors that use the same ingredient add into one entry.
            addTo(result, flavorProduct.getProductUid(), lotProductUid);
        }
        return result;
    }

    /**
     * {@code subtract} 为 true 时返回 {@code base - number}，否则返回 {@code base + number}。
     */
    public static BigDecimal addOrSubtract(BigDecimal base, BigDecimal number, boolean subtract) {
        return subtract ? base.subtract(number) : base.add(number);
    }
}
