package cn.garravan.valririo.checkout.vo;

/**
 * Whether later promotions are calculated on the price after this discount (Enjoy_Promotion) or
 * the discount stands apart from them (No_Enjoy_Promotion).
 */
public enum DiscountMode {
    Enjoy_Promotion,
    No_Enjoy_Promotion
}
