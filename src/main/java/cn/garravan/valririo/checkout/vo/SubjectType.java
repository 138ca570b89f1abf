package cn.garravan.valririo.checkout.vo;

/**
 * What an amount is measured on: Goods is the goods price alone, Sell the goods price plus the
 * line's additional prices (tags, options).
 */
public enum SubjectType {
    Goods,
    Sell
}
