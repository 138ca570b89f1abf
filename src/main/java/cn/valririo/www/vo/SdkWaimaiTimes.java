package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkWaimaiTimes implements Serializable {
    private String selfTakeAvgPrepareDate;
    private String preparationDate;

    public String getSelfTakeAvgPrepareDate() {
        return selfTakeAvgPrepareDate;
    }

    public String getPreparationDate() {
        return preparationDate;
    }
}
