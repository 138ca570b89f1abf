package app.promotion;

/**
 * The price adjustments a sale keeps between calculations. The selling state and the checkout
 * balance state each hold one; no caller reads or writes it yet, so it has no members.
 */
public class PriceAdjustments {
}
