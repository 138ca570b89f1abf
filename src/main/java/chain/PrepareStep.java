package chain;

/**
 * Step kept for preparing a product before the stock checks; it lets every product through.
 */
public abstract class PrepareStep extends StockCheckStep {
}
