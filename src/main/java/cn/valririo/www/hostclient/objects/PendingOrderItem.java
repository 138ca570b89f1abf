package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

public class PendingOrderItem implements Serializable {
    private String productName;
    private long productUid;

    public String getProductName() {
        return productName;
    }

    public long getProductUid() {
        return productUid;
    }
}
