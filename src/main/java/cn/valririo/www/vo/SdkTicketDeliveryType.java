package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketDeliveryType implements Serializable {
    private String name;
    private long id;

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }
}
