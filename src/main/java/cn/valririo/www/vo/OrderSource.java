package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderSource implements Serializable {
    private String orderSourceByLikeSql;

    private String name;
    private String orderSource;
    private Integer sourceType;

    public OrderSource() {
    }

    /** Orders whose source matches the given LIKE pattern. */
    public OrderSource(String orderSourceByLikeSql) {
        this.orderSourceByLikeSql = orderSourceByLikeSql;
    }

    /**
     * A tab for one order source: its shown name and the source key orders carry.
     */
    public OrderSource(String name, String orderSource) {
        this.name = name;
        this.orderSource = orderSource;
        // the tab counts every source starting with its key (ZIYING takes ZIYING_WAIMAI, ...)
        this.orderSourceByLikeSql = orderSource + "%";
    }

    public OrderSource(String name, String orderSource, Integer sourceType) {
        this.name = name;
        this.orderSource = orderSource;
        this.sourceType = sourceType;
        this.orderSourceByLikeSql = orderSource + "%";
    }

    public String getOrderSourceByLikeSql() {
        return orderSourceByLikeSql;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public String getName() {
        return name;
    }

    public String getOrderSource() {
        return orderSource;
    }

    private int orderNum;

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
