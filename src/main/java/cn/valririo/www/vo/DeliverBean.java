/*
 * A delivery type as an int id plus its text name, read through getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverBean implements Serializable {
    private int typeId;
    private String type;

    public int getTypeId() {
        return typeId;
    }

    public String getType() {
        return type;
    }
}
