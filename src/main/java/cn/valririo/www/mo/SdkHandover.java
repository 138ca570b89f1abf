package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkHandover implements Serializable {
    private String cashierData;
    private String endDatetime;

    public String getCashierData() {
        return cashierData;
    }

    public String getEndDatetime() {
        return endDatetime;
    }
}
