/*
 * Serializable holder of two preparation timing texts (the average self-take prepare time and the
 * preparation time), a device number and a boolean flag. Each field has both a getter and a
 * setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkWaimaiTimes implements Serializable {
    private String selfTakeAvgPrepareDate;
    private String preparationDate;
    private String deviceNumber;
    /**
     * The field is named isNew, but its accessors are isNew() and setNew(). By bean naming rules
     * that makes the property name new, not isNew.
     */
    private boolean isNew;

    public String getSelfTakeAvgPrepareDate() {
        return selfTakeAvgPrepareDate;
    }

    public String getPreparationDate() {
        return preparationDate;
    }

    public void setSelfTakeAvgPrepareDate(String selfTakeAvgPrepareDate) {
        this.selfTakeAvgPrepareDate = selfTakeAvgPrepareDate;
    }

    public void setPreparationDate(String preparationDate) {
        this.preparationDate = preparationDate;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
