package app.hang;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.common.RamStatic;
import app.selling.SellingData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;

/**
 * Third-party (prepaid) coupons on a sale: one such coupon can be hung only once, so a sale whose
 * coupon is already on a hung receipt may not be hung again.
 */
public class CouponChecker {

    /** Whether any product of the sale carries a third-party coupon. */
    public static boolean hasThirdPartyCoupon(SellingData data) {
        return !couponKeys(data == null ? null : data.products).isEmpty();
    }

    /** Whether a third-party coupon of the sale is already used by a hung receipt. */
    public static boolean hasDuplicateThirdPartyCoupon(SellingData data) {
        Set<String> saleKeys = couponKeys(data == null ? null : data.products);
        if (saleKeys.isEmpty()) {
            return false;
        }
        List<HangReceipt> receipts = new ArrayList<>();
        if (RamStatic.hangReceipts != null) {
            receipts.addAll(RamStatic.hangReceipts);
        }
        if (RamStatic.hangReceiptMap != null) {
            for (List<HangReceipt> group : RamStatic.hangReceiptMap.values()) {
                if (group != null) {
                    receipts.addAll(group);
                }
            }
        }
        for (HangReceipt receipt : receipts) {
            if (receipt == null) {
                continue;
            }
            for (String key : couponKeys(receipt.getProducts())) {
                if (saleKeys.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Coupon code and third-party order number of each product's coupon, as "code|orderNo". */
    private static Set<String> couponKeys(List<Product> products) {
        Set<String> keys = new HashSet<>();
        if (products == null) {
            return keys;
        }
        for (Product product : products) {
            UsePrepareCouponV2 coupon = product == null ? null : product.getUsePrepareCouponV2();
            PrepareCouponResponse response = coupon == null ? null : coupon.getPrepareCoupon();
            if (response == null) {
                continue;
            }
            keys.add(String.valueOf(response.getCouponCode()) + "|" + String.valueOf(response.getThirdCouponOrderNo()));
        }
        return keys;
    }
}
