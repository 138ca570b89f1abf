package cn.valririo.www.vo;

import java.io.Serializable;

public class QueryCustomerPassUsageResult implements Serializable {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
