/*
 * Describes a sales guider on a sale: uid, name, job number, a guider type String, an append mode
 * and the guider's commission schemes, each with plain accessors.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class SdkSaleGuider implements Serializable {
    private String guiderJobNumber;
    private String guiderName;
    private long guiderUid;
    /**
     * Scheme list, stored and returned as the same reference; null until set.
     */
    private List<SdkSchemeCommission> sdkSchemeCommissions;

    public String getGuiderJobNumber() {
        return guiderJobNumber;
    }

    public String getGuiderName() {
        return guiderName;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public List<SdkSchemeCommission> getSdkSchemeCommissions() {
        return sdkSchemeCommissions;
    }
    /**
     * Append mode as an int code; its values are not defined here.
     */
    private int appendMode;
    /**
     * Guider type is kept as a String, not as the SaleGuiderType enum; nothing here converts
     * between the two.
     */
    private String guiderType;

    public int getAppendMode() {
        return appendMode;
    }

    public void setAppendMode(int appendMode) {
        this.appendMode = appendMode;
    }

    public String getGuiderType() {
        return guiderType;
    }

    public void setGuiderType(String guiderType) {
        this.guiderType = guiderType;
    }

    public void setGuiderJobNumber(String guiderJobNumber) {
        this.guiderJobNumber = guiderJobNumber;
    }

    public void setGuiderName(String guiderName) {
        this.guiderName = guiderName;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public void setSdkSchemeCommissions(List<SdkSchemeCommission> sdkSchemeCommissions) {
        this.sdkSchemeCommissions = sdkSchemeCommissions;
    }
}
