/*
 * Describes a prepaid card rule: a name, a sell price, a validity window as begin and end time
 * Strings, an enable flag and a password-check flag, all held as plain fields.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

import java.io.Serializable;

public class SdkPrepaidCardRule implements Serializable {
    private String beginDateTime;
    /**
     * Enable flag as an int; its values are not defined in this class.
     */
    private int enable;
    private String endDateTime;

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public int getEnable() {
        return enable;
    }

    public String getEndDateTime() {
        return endDateTime;
    }
    /**
     * name and posPayCheckPwd have getters but no setters in this class, so they read null and 0
     * unless filled another way.
     */
    private String name;
    public String getName() { return name; }
    private BigDecimal sellPrice;

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    private int posPayCheckPwd;

    public int getPosPayCheckPwd() {
        return posPayCheckPwd;
    }
}
