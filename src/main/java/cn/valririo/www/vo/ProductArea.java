/*
 * Read-only area record: a uid and its area name.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ProductArea implements Serializable {
    private long uid;
    private String areaName;

    public long getUid() {
        return uid;
    }

    public String getAreaName() {
        return areaName;
    }
}
