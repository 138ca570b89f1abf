/*
 * Serializable record of one state report from a user's terminal device: who reported it, the
 * report version, the device's type, description, address, uid and connection state, and when.
 * Every field has a plain getter and setter, so the object is filled field by field.
 */
package cn.valririo.www.vo.evvovel;

import java.io.Serializable;

public class UserTerminalDeviceStateReportLog implements Serializable {
    /**
     * The int and long fields default to 0 and the String fields to null until set.
     */
    private int userId;
    private String reportVersion;
    private int deviceType;
    private String deviceDesc;
    private String deviceIp;
    private int connectState;
    /**
     * Kept as text, not a Date; nothing here parses or checks its format.
     */
    private String reportDateTime;
    private String deviceUid;
    /**
     * Held as a long while deviceUid is a String; the two are separate values with separate
     * setters.
     */
    private long reportDeviceCahiserUid;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getReportVersion() {
        return reportVersion;
    }

    public void setReportVersion(String reportVersion) {
        this.reportVersion = reportVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public String getReportDateTime() {
        return reportDateTime;
    }

    public void setReportDateTime(String reportDateTime) {
        this.reportDateTime = reportDateTime;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public long getReportDeviceCahiserUid() {
        return reportDeviceCahiserUid;
    }

    public void setReportDeviceCahiserUid(long reportDeviceCahiserUid) {
        this.reportDeviceCahiserUid = reportDeviceCahiserUid;
    }
}
