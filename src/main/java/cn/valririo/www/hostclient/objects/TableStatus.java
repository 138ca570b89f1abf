/*
 * Carries the state of one dining table as exchanged with the host: its uid and TableInStatus, the
 * pending order and its source, the cashier who opened it, the LianTaiConfig, and the open table's
 * times, people count and mark number. Every field is set and read on its own. The class checks
 * nothing and derives nothing, so any consistency between the status and the pending-order fields
 * is up to whoever fills it.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

public class TableStatus implements Serializable {
    /**
     * Unset long ids read as 0, not null, so a reader cannot tell an unset id from one set to 0.
     */
    private long openTableCashierUid;
    private long pendingOrderUid;
    private String sourceNumber;
    private PendingOrderSourceType sourceType;
    private long sourceUid;

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public PendingOrderSourceType getSourceType() {
        return sourceType;
    }

    public long getSourceUid() {
        return sourceUid;
    }
    private TableInStatus status;
    private long uid;
    /**
     * Kept as text; nothing here parses it or relates it to createdDateTime or busiCreateDateTime
     * below.
     */
    private String utcCreatedDateTime;

    public TableInStatus getStatus() {
        return status;
    }

    public long getUid() {
        return uid;
    }

    public String getUtcCreatedDateTime() {
        return utcCreatedDateTime;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        this.pendingOrderUid = pendingOrderUid;
    }

    public void setSourceNumber(String sourceNumber) {
        this.sourceNumber = sourceNumber;
    }

    public void setSourceType(PendingOrderSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceUid(long sourceUid) {
        this.sourceUid = sourceUid;
    }

    public void setStatus(TableInStatus status) {
        this.status = status;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUtcCreatedDateTime(String utcCreatedDateTime) {
        this.utcCreatedDateTime = utcCreatedDateTime;
    }

    public long getOpenTableCashierUid() {
        return openTableCashierUid;
    }

    public void setOpenTableCashierUid(long openTableCashierUid) {
        this.openTableCashierUid = openTableCashierUid;
    }

    private LianTaiConfig lianTaiConfig;

    public LianTaiConfig getLianTaiConfig() {
        return lianTaiConfig;
    }

    public void setLianTaiConfig(LianTaiConfig lianTaiConfig) {
        this.lianTaiConfig = lianTaiConfig;
    }

    // the open table's times, people and mark number (SelfOrderSellingHelper)
    private String createdDateTime;
    private String busiCreateDateTime;
    /**
     * Readable only: the class has no setter for peopleCount or markNo, so unless they are filled
     * from outside its methods they stay 0 and null.
     */
    private int peopleCount;
    private String markNo;

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getBusiCreateDateTime() {
        return busiCreateDateTime;
    }

    public void setBusiCreateDateTime(String busiCreateDateTime) {
        this.busiCreateDateTime = busiCreateDateTime;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public String getMarkNo() {
        return markNo;
    }
}
