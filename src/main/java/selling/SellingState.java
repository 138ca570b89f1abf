package selling;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.RamStatic;
import app.selling.SellingData;
import cn.garravan.valririo.checkout.domain.CustomerPointExchangeProduct;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * The sale's data that SellingManager works on: the cart (state), the sale mode and the held
 * receipts. SellingManager extends it; RamStatic.sdkUserState holds the current SellingManager.
 */
public class SellingState implements Serializable {
    public HangReceipt hangReceipt;
    public List<HangReceipt> hangReceipts;
    @Nullable
    public Product currentProduct;
    public List<SdkPromotionComboGroup> promotionComboGroups;
    public List<SdkTicketPayment> ticketPayments;
    public int saleMode = 1;
    public SellingData state = new SellingData();
    /** The same cart as state, under the name the screens use. */
    public SellingData sellingData;
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();
    /** The kind of sale being rung up; 13 excludes shopping-card payment (code 19). */
    public int sellType;
    /** A special sale, which also excludes shopping-card payment (code 19). */
    public boolean specialSale;
    /** The signed-in user's account type; 10 weighs with auxiliary units like auxUnitEnabled. */
    public int userType;

    /**
     * Rounding codes: 2 rounds half-up to 1 decimal, 3 truncates to 1 decimal, 4 truncates to 2
     * decimals, 5 rounds half-up to a whole number, and anything else rounds half-up to 2
     * decimals. Example 12.345 gives 12.3, 12.3, 12.34, 12, 12.35. DOWN truncates toward zero, so
     * -1.29 under code 3 gives -1.2. A null amount returns zero.
     */
    public static BigDecimal scaleAmount(int rounding, BigDecimal amount) {
        if (amount == null) {
            return BigDecimal.ZERO;
        }
        switch (rounding) {
            case 2:
                amount = amount.setScale(1, RoundingMode.HALF_UP);
                break;
            case 3:
                amount = amount.setScale(1, RoundingMode.DOWN);
                break;
            case 4:
                amount = amount.setScale(2, RoundingMode.DOWN);
                break;
            case 5:
                amount = amount.setScale(0, RoundingMode.HALF_UP);
                break;
            default:
                amount = amount.setScale(2, RoundingMode.HALF_UP);
                break;
        }
        return amount;
    }

    /**
     * Whether the sale's customer can take sdkProduct in exchange for points under the point rule.
     */
    public boolean isPointExchangeProduct(SdkProduct sdkProduct) {
        if (state.customer != null && RamStatic.customerPointRule != null) {
            // Exchange needs the rule enabled, type 2 or 3, and the customer's points to reach the
            // rule's threshold before any per-product threshold is checked.
            if (RamStatic.customerPointRule.getEnablePointExchange() == 1 &&
                    (RamStatic.customerPointRule.getPointExchangeType() == 2
                            || RamStatic.customerPointRule.getPointExchangeType() == 3)
                    && state.customer.getPoint().compareTo(orZero(RamStatic.customerPointRule.getPointExchangeOneProduct())) >= 0) {

                // Only the first entry for this product decides. Later entries with the same uid
                // are never checked.
                for (CustomerPointExchangeProduct customerPointExchangeProduct : RamStatic.pointExchangeProducts) {
                    if (customerPointExchangeProduct.getProductUid() == sdkProduct.getUid()) {
                        if (state.customer.getPoint().compareTo(orZero(customerPointExchangeProduct.getPointExchangeOneProduct())) >= 0) {
                            return true;
                        }

                        break;
                    }
                }
            }
        }

        return false;
    }

    /** A threshold not set counts as zero points. */
    private static BigDecimal orZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /** Takes out of the sale the customer pass card with this uid and the cart lines paid with it. */
    public void removeByPassProductUid(long customerPassProductUid) {
        state.customerPassProductUids.remove(Long.valueOf(customerPassProductUid));
        for (int i = state.passProducts.size() - 1; i >= 0; i--) {
            if (state.passProducts.get(i).getPassProduct().getUid() == customerPassProductUid) {
                state.passProducts.remove(i);
            }
        }
        for (int i = state.salingPlus.size() - 1; i >= 0; i--) {
            Product product = state.salingPlus.get(i);
            if (product.getSdkCustomerPassProductCost() != null
                    && product.getSdkCustomerPassProductCost().getUid() == customerPassProductUid) {
                state.salingPlus.remove(i);
            }
        }
    }
}
