/*
 * Converts a quantity in a product unit into the product's base quantity. It multiplies by the
 * first enabled exchange rate found for that product and unit. A null unit uid, no matching row,
 * or a null rate leaves the quantity unchanged.
 */
package cn.valririo.www.util;

import db.ProductUnitExchangeDao;

import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductUnitExchange {
    public static BigDecimal convertQuantityByUnit(Long productUid, Long productUnitUid, BigDecimal quantityNumber) {
        if (productUnitUid != null) {
            ArrayList<SyncProductUnitExchange> exchanges = ProductUnitExchangeDao.getInstance().query("productUid=? AND productUnitUid=? AND enable=1",
                    new String[]{"" + productUid, productUnitUid.toString()});
            if (ListUtils.isNotEmpty(exchanges)) {
                // A rate equal to BigDecimal.ONE is skipped. Because equals also compares scale, a
                // rate of 1.00 still multiplies, giving the same value with a wider scale.
                if (exchanges.get(0).getExchangeQuantity() != null && !exchanges.get(0).getExchangeQuantity().equals(BigDecimal.ONE)) {
                    quantityNumber = quantityNumber.multiply(exchanges.get(0).getExchangeQuantity());
                }
            }
        }
        return quantityNumber;
    }
}
