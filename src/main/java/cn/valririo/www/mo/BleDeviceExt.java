/*
 * Serializable bean that describes a Bluetooth device found by the app: its type code, MAC
 * address, name and a target uid, read and written through plain accessors.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class BleDeviceExt implements Serializable {
    private int deviceType;
    /**
     * The disconnect functions compare this with printer addresses, ignoring case; a null or empty
     * address matches no printer, so nothing is disconnected.
     */
    private String macAddress;
    private String name;
    /**
     * The disconnect functions take the printer slot as a separate argument rather than reading
     * this field.
     */
    private long targetUid;

    public int getDeviceType() {
        return deviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public long getTargetUid() {
        return targetUid;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTargetUid(long targetUid) {
        this.targetUid = targetUid;
    }
}
