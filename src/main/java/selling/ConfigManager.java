package selling;

import app.selling.BasketItemBuilder;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;

import java.util.List;

/**
 * The selling screen's discount calculation (SellingManager.config): prices the cart through
 * BasketItemBuilder, and records whether the sale was changed against the order or ticket it is
 * linked to.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private final BasketItemBuilder builder = BasketItemBuilder.create(BasketItemBuilder.TYPE_COUNTER);
    private volatile boolean changed;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * The cart priced for the customer; with isCal the sale's whole-order discount, rounding,
     * payments and coupons count too.
     */
    public DiscountResult calculate(List<Product> products, SdkCustomer customer, Object options, boolean isCal) {
        return builder.calculate(products, customer, options, isCal);
    }
}
