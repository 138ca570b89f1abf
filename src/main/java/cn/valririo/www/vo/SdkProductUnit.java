/*
 * Describes one unit of a product: its SyncProductUnit, an exchangeQuantity figure and a flag for
 * whether it is the base unit. All three are read through getters only.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductUnit implements Serializable {
    private BigDecimal exchangeQuantity;
    private boolean base;
    private SyncProductUnit syncProductUnit;

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public boolean isBase() {
        return base;
    }

    public SyncProductUnit getSyncProductUnit() {
        return syncProductUnit;
    }
}
