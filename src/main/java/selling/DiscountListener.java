package selling;

import java.util.List;

import cn.valririo.www.mo.Product;

/** Told, on the recalculation thread, the cart products once SellingManager has recalculated the discounts. */
public interface DiscountListener {

    void onCalculated(List<Product> products);
}
