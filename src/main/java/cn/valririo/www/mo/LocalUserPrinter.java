package cn.valririo.www.mo;

import java.io.Serializable;

public class LocalUserPrinter implements Serializable {
    private int deviceType;
    private String ip;
    private String userPrinter;

    public int getDeviceType() {
        return deviceType;
    }

    public String getIp() {
        return ip;
    }

    public String getUserPrinter() {
        return userPrinter;
    }
}
