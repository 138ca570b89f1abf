/*
 * Describes an open table order: where it came from, its order number, head count, table, own uid,
 * two time strings and its service fees. Values go in and out only through the getter and setter
 * pairs, which hold them as given.
 */
package cn.valririo.www.hostclient.objects;

import java.util.ArrayList;

import java.io.Serializable;

public class PendingOrder implements Serializable {
    /**
     * Null until set. sourceUid and sourceNumber are separate fields, and nothing here keeps them
     * matched to the type.
     */
    private PendingOrderSourceType sourceType;
    private long sourceUid;
    private String sourceNumber;
    /**
     * The setter keeps the caller's ArrayList and the getter returns that same list, so adding to
     * it changes this order's fees. It is null until set.
     */
    private ArrayList<ServiceFeeInfo> serviceFeeInfos;
    private String createdDateTime;
    private String openTableTime;
    /**
     * orderNo and peopleCount default to 0 and are not checked for range.
     */
    private int orderNo;
    private int peopleCount;
    /**
     * tableUid and uid are both 0 when unset, and nothing here checks them.
     */
    private long tableUid;
    private long uid;

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getOpenTableTime() {
        return openTableTime;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public long getTableUid() {
        return tableUid;
    }

    public long getUid() {
        return uid;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setOpenTableTime(String openTableTime) {
        this.openTableTime = openTableTime;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public ArrayList<ServiceFeeInfo> getServiceFeeInfos() {
        return serviceFeeInfos;
    }

    public void setServiceFeeInfos(ArrayList<ServiceFeeInfo> serviceFeeInfos) {
        this.serviceFeeInfos = serviceFeeInfos;
    }

    public PendingOrderSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(PendingOrderSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public long getSourceUid() {
        return sourceUid;
    }

    public void setSourceUid(long sourceUid) {
        this.sourceUid = sourceUid;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public void setSourceNumber(String sourceNumber) {
        this.sourceNumber = sourceNumber;
    }
}
