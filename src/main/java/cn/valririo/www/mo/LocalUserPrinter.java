/*
 * Serializable record of a printer set up locally: the SdkUserPrinter settings plus a device type,
 * an IP address and two kitchen-display options, bakeKds as a string and kdsShowMaterial as an
 * int. It has only getters and setters; the IP string is stored as given without any format check.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkUserPrinter;

import java.util.List;

import java.io.Serializable;

public class LocalUserPrinter implements Serializable {
    private int deviceType;
    private String ip;
    /**
     * Null until setUserPrinter is called.
     */
    private SdkUserPrinter userPrinter;

    public int getDeviceType() {
        return deviceType;
    }

    public String getIp() {
        return ip;
    }

    public SdkUserPrinter getUserPrinter() {
        return userPrinter;
    }
    private String bakeKds;
    private int kdsShowMaterial;

    public String getBakeKds() {
        return bakeKds;
    }

    public int getKdsShowMaterial() {
        return kdsShowMaterial;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setUserPrinter(SdkUserPrinter userPrinter) {
        this.userPrinter = userPrinter;
    }

    public void setBakeKds(String bakeKds) {
        this.bakeKds = bakeKds;
    }

    public void setKdsShowMaterial(int kdsShowMaterial) {
        this.kdsShowMaterial = kdsShowMaterial;
    }
}
