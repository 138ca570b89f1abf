/*
 * Pairs a product uid with a BigDecimal threshold in public fields; threshold stays null until
 * assigned.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class DiscardThreshold {
    public long productUid;
    public BigDecimal threshold;
}
