package cn.garravan.valririo.checkout.data.android.dao;

import cn.garravan.valririo.checkout.domain.PassProduct;

import java.util.List;

/**
 * Lets the app check the customer's pass cards before the calculation uses them (times left,
 * usage limits); returns the cards that may be used.
 */
public interface PassProductValidator {
    List<PassProduct> validate(List<PassProduct> passProducts);
}
