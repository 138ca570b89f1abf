package price;

/**
 * Which price a product list shows and an outbound order is priced at; screens pass it on as its ordinal.
 */
public enum PriceType {
    SELL_PRICE, PURCHASE_PRICE, LAST_BUY_PRICE
}
