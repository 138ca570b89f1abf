package chain;

/**
 * Marks the end of the stock checks; it lets every product through to the selling steps.
 */
public abstract class FinalStep extends StockCheckStep {
}
