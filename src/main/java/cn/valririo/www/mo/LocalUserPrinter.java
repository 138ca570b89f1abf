package cn.valririo.www.mo;

import java.util.List;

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
    private List<Object> bakeKds;
    private String kdsShowMaterial;

    public List<Object> getBakeKds() {
        return bakeKds;
    }

    public String getKdsShowMaterial() {
        return kdsShowMaterial;
    }
}
