package cn.valririo.www.mo;

import java.io.Serializable;

public class BleDeviceExt implements Serializable {
    private int deviceType;
    private boolean macAddress;
    private String name;
    private long targetUid;

    public int getDeviceType() {
        return deviceType;
    }

    public boolean getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public long getTargetUid() {
        return targetUid;
    }
}
