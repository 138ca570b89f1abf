/*
 * Holds one tracking record: the event and its value with the value's type, the user, cashier,
 * shop, device and package it came from, an optional customer, and an upload state. The full
 * constructor sets every field at once. Afterwards uploadState is the only field with a setter, so
 * it is the one value that can change during the record's life.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/** One usage-tracking record, kept locally until it is uploaded. */
public class SdkDataTrack implements Serializable {
    /** The tracked event. */
    private long bizType;
    /** "1" for a counter, the elapsed milliseconds for a duration. */
    private String value;
    private int userId;
    private String cashierUid;
    private String shopId;
    private String deviceId;
    private int sourceType;
    private String deviceModel;
    private String packageName;
    /** 0 without a customer. */
    private long customerUid;
    /** "counter" or "long". */
    private String valueType;
    /** 0 until uploaded. */
    private int uploadState;

    /**
     * Leaves every field at its Java default, numbers 0 and strings null, so uploadState starts at
     * 0.
     */
    public SdkDataTrack() {
    }

    /**
     * Takes all twelve fields in declaration order. bizType and customerUid are long, userId,
     * sourceType and uploadState are int, and the rest are strings, so two neighbouring arguments
     * of the same type can be swapped without a compile error.
     */
    public SdkDataTrack(long bizType, String value, int userId, String cashierUid, String shopId, String deviceId,
                        int sourceType, String deviceModel, String packageName, long customerUid, String valueType,
                        int uploadState) {
        this.bizType = bizType;
        this.value = value;
        this.userId = userId;
        this.cashierUid = cashierUid;
        this.shopId = shopId;
        this.deviceId = deviceId;
        this.sourceType = sourceType;
        this.deviceModel = deviceModel;
        this.packageName = packageName;
        this.customerUid = customerUid;
        this.valueType = valueType;
        this.uploadState = uploadState;
    }

    public long getBizType() {
        return bizType;
    }

    public String getValue() {
        return value;
    }

    public int getUserId() {
        return userId;
    }

    public String getCashierUid() {
        return cashierUid;
    }

    public String getShopId() {
        return shopId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public String getValueType() {
        return valueType;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
}
