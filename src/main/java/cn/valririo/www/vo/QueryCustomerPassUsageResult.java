package cn.valririo.www.vo;

import java.io.Serializable;

public class QueryCustomerPassUsageResult implements Serializable {
    private String result;

    public String getResult() {
        return result;
    }
}
