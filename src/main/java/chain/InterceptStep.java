package chain;

/**
 * Step where a screen can stop a product before the price steps; by default it lets every product
 * through.
 */
public abstract class InterceptStep extends StockCheckStep {
}
