/*
 * Checks MoneyUtil's rounding, display text, division and parsing on sample amounts. Results from
 * formatMoney, divide and the calc methods are compared with assertEquals on BigDecimal, which
 * also compares scale, so the expected values are written with the exact number of decimals.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

/** The money rules that receipts and totals rest on. */
public class MoneyRulesTest {

    private static BigDecimal d(String s) {
        return new BigDecimal(s);
    }

    @Test
    public void moneyTextRoundsHalfUpToTwoDecimals() {
        assertEquals("12.35", MoneyUtil.formatMoney(d("12.345")));
        // Half-up rounds away from zero, so -1.005 becomes -1.01.
        assertEquals("-1.01", MoneyUtil.formatMoney(d("-1.005")));
        assertEquals("3.00", MoneyUtil.formatMoney(d("3")));
        assertEquals("0.00", MoneyUtil.formatMoney(null));
    }

    @Test
    public void screenTextDropsDecimalsOfWholeAmountsOnly() {
        assertEquals("12.50", MoneyUtil.format(d("12.5")));
        // 3.001 shows as "3", while 12.5 keeps two decimals.
        assertEquals("3", MoneyUtil.format(d("3.001")));
        assertEquals("0", MoneyUtil.format((BigDecimal) null));
        // Text that isn't a number comes back unchanged.
        assertEquals("abc", MoneyUtil.format("abc"));
    }

    @Test
    public void lineAndUnitAmounts() {
        assertEquals(d("3.33"), MoneyUtil.divide(d("10.00"), d("3")));
        // Dividing by zero gives ZERO instead of throwing.
        assertEquals(BigDecimal.ZERO, MoneyUtil.divide(d("10"), BigDecimal.ZERO));
        assertEquals(d("7.41"), MoneyUtil.calcSubtotal(d("2.47"), d("3")));
        assertEquals(d("2.47"), MoneyUtil.calcSubtotal(d("2.47"), null));
        // 2.50 / 3 = 0.833… is kept as 0.83. A zero quantity leaves the price as it is, and so
        // does a null quantity in calcSubtotal.
        assertEquals(d("0.83"), MoneyUtil.calcUnitPrice(d("2.50"), d("3")));
        assertEquals(d("2.50"), MoneyUtil.calcUnitPrice(d("2.50"), BigDecimal.ZERO));
    }

    @Test
    public void parsingIgnoresGroupingAndGivesZeroForBadText() {
        // Compared with compareTo, so the parsed scale doesn't matter. Empty or bad text gives
        // zero.
        assertEquals(0, d("1234.5").compareTo(MoneyUtil.parse("1,234.5")));
        assertEquals(0, BigDecimal.ZERO.compareTo(MoneyUtil.parse("")));
        assertEquals(0, BigDecimal.ZERO.compareTo(MoneyUtil.parse("x1")));
    }
}
