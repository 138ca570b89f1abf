/*
 * Stores the settings of one cloud printer as plain fields, each with a getter and setter and no
 * checks between them.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A cloud printer the store has added: its brand (vendor service), the printer serial and key at that service, a remark, the SIM card number, whether it prints receipts or labels, and the label size.
 */
public class SdkCloudPrinter implements Serializable {
    private long uid;
    /**
     * Numeric brand code; its values are not defined in this class.
     */
    private int brand;
    /**
     * Id and key at the printer's service, held as plain Strings and returned unchanged by their
     * getters.
     */
    private String serverId;
    private String serverSecretKey;
    private String serverName;
    private String cardNo;
    /**
     * Receipt or label mode as an int code; its values are not defined here, and it is 0 until
     * set.
     */
    private int printType;
    /**
     * Label size as ints; no unit or range is enforced here, and both width and height are 0 until
     * set.
     */
    private int labelWidth;
    private int labelHeight;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerSecretKey() {
        return serverSecretKey;
    }

    public void setServerSecretKey(String serverSecretKey) {
        this.serverSecretKey = serverSecretKey;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public void setLabelHeight(int labelHeight) {
        this.labelHeight = labelHeight;
    }
}
