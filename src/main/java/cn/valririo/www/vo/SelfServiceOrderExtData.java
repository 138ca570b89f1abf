/*
 * Ext data of a self-service order: the table-status, table and area uids, held as nullable Longs
 * and built from JSON by parse.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SelfServiceOrderExtData implements Serializable {
    private Long tableStatusUidValue;
    private Long tableUidValue;
    private Long areaUidValue;

    public Long getTableStatusUidValue() {
        return tableStatusUidValue;
    }

    public Long getTableUidValue() {
        return tableUidValue;
    }

    public Long getAreaUidValue() {
        return areaUidValue;
    }

    /** The ext data JSON of a self-service order; an empty text gives empty ext data. */
    public static SelfServiceOrderExtData parse(String json) {
        SelfServiceOrderExtData data = null;
        // Null, empty or whitespace-only text skips the JSON parser entirely.
        if (json != null && !json.trim().isEmpty()) {
            data = cn.valririo.www.util.JsonUtil.fromJson(json, SelfServiceOrderExtData.class);
        }
        // A null parse result also falls back to a fresh instance, so parse never returns null;
        // each uid getter on it returns null.
        return data != null ? data : new SelfServiceOrderExtData();
    }
}
