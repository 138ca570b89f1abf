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

    /** The ext data JSON of a self-service order; an empty text gives empty ext data. */
    public static SelfServiceOrderExtData parse(String json) {
        SelfServiceOrderExtData data = null;
        if (json != null && !json.trim().isEmpty()) {
            data = cn.valririo.www.util.JsonUtil.fromJson(json, SelfServiceOrderExtData.class);
        }
        return data != null ? data : new SelfServiceOrderExtData();
    }
}
