package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderSource implements Serializable {
    private OrderSource orderSource;
    private String orderSourceByLikeSql;
    private String sourceType;

    public OrderSource getOrderSource() {
        return orderSource;
    }

    public String getOrderSourceByLikeSql() {
        return orderSourceByLikeSql;
    }

    public String getSourceType() {
        return sourceType;
    }
}
