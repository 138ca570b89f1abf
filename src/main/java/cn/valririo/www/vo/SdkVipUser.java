package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkVipUser implements Serializable {
    private String vipTypeNumber;
    private String startDatetime;
    private String endDatetime;

    public String getVipTypeNumber() {
        return vipTypeNumber;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }
}
