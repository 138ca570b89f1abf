package chain;

import cn.valririo.www.mo.Product;

/**
 * One link of the chain a product passes through before it reaches the sale (see
 * activity.comm.ProductActionChain). process runs this step and, when the step lets the product
 * through, the next one. A step that stops the product (to ask the cashier something, say) calls
 * process again, or next.process, once the answer is in.
 */
public abstract class StockCheckStep {

    /** The step after this one; null at the end of the chain. */
    protected StockCheckStep next;

    public void setNext(StockCheckStep next) {
        this.next = next;
    }

    /** Runs this step on the product, then the rest of the chain if the step lets it through. */
    public void process(Product product) {
        if (!applies(product) || handle(product)) {
            if (next != null) {
                next.process(product);
            }
        }
    }

    /** Whether this step has anything to do for the product; the base step always acts. */
    protected boolean applies(Product product) {
        return true;
    }

    /** Does this step's work; true lets the product go on to the next step. */
    public boolean handle(Product product) {
        return true;
    }
}
