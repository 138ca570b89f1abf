package chain;

/**
 * First step of the chain. The chain sets the product's merge-and-split flag before it starts, so
 * this step lets every product through.
 */
public abstract class MergeSplitStep extends StockCheckStep {
}
