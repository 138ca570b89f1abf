/*
 * Checks how AuxiliaryQuantityUtil writes a quantity with its auxiliary-unit count, and when
 * needsAuxiliaryInput asks for that count.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigDecimal;

/** How quantities with an auxiliary unit are printed and when the unit must be asked for. */
public class UnitRulesTest {

    @Test
    public void auxiliaryQuantityPrintsOnlyWhenPositive() {
        // Trailing zeros are dropped (2.500 → 2.5, 3.0 → 3). The true flag adds the "x" prefix.
        assertEquals("x2.5(3box)", AuxiliaryQuantityUtil.formatQtyWithAuxiliary(new BigDecimal("2.500"), new BigDecimal("3.0"), "box", true));
        // A zero auxiliary count leaves only the main quantity.
        assertEquals("2", AuxiliaryQuantityUtil.formatQtyWithAuxiliary(new BigDecimal("2"), BigDecimal.ZERO, "box"));
        // A negative count prints nothing. A null unit prints just the number in brackets.
        assertEquals("", AuxiliaryQuantityUtil.formatAuxiliary(new BigDecimal("-1"), "box"));
        assertEquals("(1)", AuxiliaryQuantityUtil.formatAuxiliary(BigDecimal.ONE, null));
    }

    @Test
    public void auxiliaryUnitNeedsInput() {
        // Input is needed when the flag is true, or when the id is neither null nor 0.
        assertFalse(AuxiliaryQuantityUtil.needsAuxiliaryInput(false, 0L));
        assertFalse(AuxiliaryQuantityUtil.needsAuxiliaryInput(false, null));
        assertTrue(AuxiliaryQuantityUtil.needsAuxiliaryInput(false, 7L));
        assertTrue(AuxiliaryQuantityUtil.needsAuxiliaryInput(true, null));
    }
}
