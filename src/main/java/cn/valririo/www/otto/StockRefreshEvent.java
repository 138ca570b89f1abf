package cn.valririo.www.otto;

/**
 * Stock changed: stock views reload.
 */
public class StockRefreshEvent {
}
