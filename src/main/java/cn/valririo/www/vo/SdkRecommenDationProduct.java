package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationProduct implements Serializable {
    private long productUid;

    public long getProductUid() {
        return productUid;
    }
}
