/*
 * Holds one customer attribute as a key, a value and an int flag, each with its own plain getter
 * and setter and no validation.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncUserCustomerAttribute extends Entity {
    private String attributeKey;
    /**
     * An int, so an unset flag reads as 0.
     */
    private int isRequire;
    private String attributeValue;

    public SyncUserCustomerAttribute() {
    }

    public String getAttributeKey() {
        return attributeKey;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    public int getIsRequire() {
        return isRequire;
    }

    public void setIsRequire(int isRequire) {
        this.isRequire = isRequire;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
}
