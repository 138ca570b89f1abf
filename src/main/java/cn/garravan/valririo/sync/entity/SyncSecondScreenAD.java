/*
 * Describes one advertisement entry for a second screen: the owner user id, uid, title, type code,
 * file URL, sort position, enabled flag, creation time, and a time window made of a range type
 * plus start and end dates. All state sits in private fields behind getters and setters that store
 * values unchanged. No method here checks the time window, the enabled flag or the order index.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncSecondScreenAD extends Entity {
    private int userId;
    private long uid;
    private String title;
    /**
     * adType, enabled and rangeType are raw int codes that read 0 until set, and no setter limits
     * their range.
     */
    private int adType;
    private String fileUrl;
    private int orderIndex;
    private int enabled;
    private Date createdDateTime;
    private int rangeType;
    /**
     * startDateTime and endDateTime stay null until set and are kept by reference, and nothing
     * here checks that the start comes before the end.
     */
    private Date startDateTime;
    private Date endDateTime;

    public SyncSecondScreenAD() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public int getRangeType() {
        return rangeType;
    }

    public void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }
}
