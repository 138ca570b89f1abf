/*
 * Holds one promotion combo category: owner user id, uid, name, an enable flag, a display order, a
 * hideFromClient flag, and created and updated times. Each setter stores its argument and each
 * getter returns it, with no checks.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncPromotionComboCategory extends Entity {
    private long userId;
    private long uid;
    private String name;
    private int enable;
    /**
     * displayOrder is only stored; ordering categories by it is left to the caller.
     */
    private int displayOrder;
    private int hideFromClient;
    /**
     * Both Date setters keep the caller's Date reference, so changing that object later changes
     * this category; nothing keeps updatedDatetime at or after createdDatetime.
     */
    private Date createdDatetime;
    private Date updatedDatetime;

    public SyncPromotionComboCategory() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getHideFromClient() {
        return hideFromClient;
    }

    public void setHideFromClient(int hideFromClient) {
        this.hideFromClient = hideFromClient;
    }

    public Date getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(Date createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public Date getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(Date updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
