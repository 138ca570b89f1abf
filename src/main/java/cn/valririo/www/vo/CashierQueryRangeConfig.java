/*
 * Public-field holder for the enable flag and the query time range type and value, all kept as
 * strings.
 */
package cn.valririo.www.vo;

public class CashierQueryRangeConfig {
    /**
     * 是否启用
     */
    public String enable;
    /**
     * 交易查询时间范围类型
     */
    public String limitTimeType;

    /**
     * 交易查询时间范围值
     */
    public String limitTimeValue;
}
