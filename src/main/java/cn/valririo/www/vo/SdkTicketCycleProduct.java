/*
 * Bundles a product id and name with a date-time and a list of reminder cycles from the sync
 * entity layer, carried by SdkTicketAddItem and SdkTicketItem in their sdkTicketCycleProduct
 * field; every value passes through unchanged.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductReminderCycle;
import java.io.Serializable;
import java.util.List;

public class SdkTicketCycleProduct implements Serializable {
    private long productUid;
    private String productName;
    /**
     * Kept as a string; no format is parsed or checked here.
     */
    private String datetime;
    private List<SyncProductReminderCycle> cycles;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public List<SyncProductReminderCycle> getCycles() {
        return cycles;
    }

    public void setCycles(List<SyncProductReminderCycle> cycles) {
        this.cycles = cycles;
    }
}
