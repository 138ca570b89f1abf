package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncStockTakingTemplate extends Entity {
    private long uid;
    private String productOrderBy;
    private int execTimeType;
    private String weekDayOptions;

    public SyncStockTakingTemplate() {
    }

    public int getExecTimeType() {
        return execTimeType;
    }

    public void setExecTimeType(int execTimeType) {
        this.execTimeType = execTimeType;
    }

    public String getWeekDayOptions() {
        return weekDayOptions;
    }

    public void setWeekDayOptions(String weekDayOptions) {
        this.weekDayOptions = weekDayOptions;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getProductOrderBy() {
        return productOrderBy;
    }

    public void setProductOrderBy(String productOrderBy) {
        this.productOrderBy = productOrderBy;
    }
}
