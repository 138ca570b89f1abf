package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderSource implements Serializable {
    private OrderSource orderSource;
    private String orderSourceByLikeSql;
    private String sourceType;
    private String eleBe;
    private String text;

    public OrderSource() {
    }

    public OrderSource(String eleBe, String text) {
        this.eleBe = eleBe;
        this.text = text;
    }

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
