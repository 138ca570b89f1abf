package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;
import java.util.List;

/**
 * The cart after a discount recalculation: the products with their new amounts.
 */
public class CaculateEvent {
    private List<Product> resultPlus;

    public CaculateEvent() {
    }

    public CaculateEvent(List<Product> resultPlus) {
        this.resultPlus = resultPlus;
    }

    public List<Product> getResultPlus() {
        return resultPlus;
    }

    public void setResultPlus(List<Product> resultPlus) {
        this.resultPlus = resultPlus;
    }
}
