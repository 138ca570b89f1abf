package cn.valririo.www.vo;

import java.io.Serializable;

public class SpecifyCppItemTimesDto implements Serializable {
    private long productUid;
    private String times;

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setTimes(String times) {
        this.times = times;
    }
}
