/*
 * Holds one group by a long uid, a name and two boxed settings, each with its own getter and
 * setter.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncUserTicketTagGroup extends Entity {
    /**
     * A primitive, so an unset uid reads as 0.
     */
    private long uid;
    private String name;
    /**
     * A Short and an Integer here, so either one can stay null.
     */
    private Short isRequired;
    private Integer groupType;

    public SyncUserTicketTagGroup() {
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

    public Short getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Short isRequired) {
        this.isRequired = isRequired;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }
}
