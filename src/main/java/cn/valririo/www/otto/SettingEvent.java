/*
 * Announces a setting change as a mutable holder; the sender fills whichever of uid, valueInt and
 * valueString the change needs.
 */
package cn.valririo.www.otto;

/**
 * A setting changed: type names it (64 cloud printer added), uid the record, valueInt/valueString the new value.
 */
public class SettingEvent {
    private int type;
    /**
     * A record id as a primitive long, 0 until set.
     */
    private long uid;
    /**
     * Defaults to 0, while valueString defaults to null, so an unset value reads as 0 or null.
     */
    private int valueInt;
    private String valueString;

    public SettingEvent() {
    }

    public SettingEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getValueInt() {
        return valueInt;
    }

    public void setValueInt(int valueInt) {
        this.valueInt = valueInt;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }
}
