/*
 * Holds two String fields; when nothing is registered for it, SyncConfigurationContainer maps it
 * to table "cate" and each field to the column of the same name.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncCate extends Entity {
    private String printerUids;
    private String labelPrinterUids;

    /**
     * Public no-argument constructor that reflective readers such as Gson can call.
     */
    public SyncCate() {
    }

    public String getPrinterUids() {
        return printerUids;
    }

    public void setPrinterUids(String printerUids) {
        this.printerUids = printerUids;
    }

    public String getLabelPrinterUids() {
        return labelPrinterUids;
    }

    public void setLabelPrinterUids(String labelPrinterUids) {
        this.labelPrinterUids = labelPrinterUids;
    }
}
