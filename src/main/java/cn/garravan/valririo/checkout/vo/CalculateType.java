package cn.garravan.valririo.checkout.vo;

/**
 * How a composite's discount was given: as a rate, as a money amount taken off, or as a new price.
 */
public enum CalculateType {
    Discount,
    Money,
    Price
}
