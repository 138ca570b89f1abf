/*
 * Holds a self-pickup location's uid, name, phone and address as read-only values. There are no
 * setters, and no method in the class assigns these fields.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncSelfTakeLocation extends Entity {
    private long uid;
    private String locationName;
    private String locationTel;
    private String locationAddress;

    public SyncSelfTakeLocation() {
    }

    public long getUid() {
        return uid;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationTel() {
        return locationTel;
    }

    public String getLocationAddress() {
        return locationAddress;
    }
}
