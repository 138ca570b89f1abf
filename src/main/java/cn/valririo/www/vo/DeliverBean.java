package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverBean implements Serializable {
    private long typeId;
    private String type;

    public long getTypeId() {
        return typeId;
    }

    public String getType() {
        return type;
    }
}
