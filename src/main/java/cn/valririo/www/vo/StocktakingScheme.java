package cn.valririo.www.vo;

import java.io.Serializable;

public class StocktakingScheme implements Serializable {
    private String name;
    private String startDatetime;
    private String endDatetime;
    private long uid;

    public String getName() {
        return name;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public long getUid() {
        return uid;
    }
}
