package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SelfServiceOrderExtData implements Serializable {
    private Long tableStatusUidValue;
    private BigDecimal tableUidValue;
    private BigDecimal areaUidValue;

    public Long getTableStatusUidValue() {
        return tableStatusUidValue;
    }

    public BigDecimal getTableUidValue() {
        return tableUidValue;
    }

    public BigDecimal getAreaUidValue() {
        return areaUidValue;
    }
}
