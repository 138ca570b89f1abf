/*
 * Serializable holder that pairs a held order (SocketHangOrder) with its mark number, account and
 * three int codes: type, version type and hang action. It has only getters and setters with no
 * checks, so each field stays null or 0 until its setter is called.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class HangTicket implements Serializable {
    private String markNO;
    /**
     * The held order itself; null until setSdkSocketOrder is called.
     */
    private SocketHangOrder sdkSocketOrder;
    private int type;
    private int versionType;

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public SocketHangOrder getSdkSocketOrder() {
        return sdkSocketOrder;
    }

    public void setSdkSocketOrder(SocketHangOrder sdkSocketOrder) {
        this.sdkSocketOrder = sdkSocketOrder;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersionType() {
        return versionType;
    }
    private String account;

    public void setAccount(String account) {
        this.account = account;
    }
    private int hangAction;

    public void setHangAction(int hangAction) {
        this.hangAction = hangAction;
    }

    public int getType() {
        return type;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    public String getAccount() {
        return account;
    }

    public int getHangAction() {
        return hangAction;
    }
}
