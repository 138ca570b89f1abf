package cn.valririo.www.vo;

import java.io.Serializable;

public class StocktakingSchemeTask implements Serializable {
    private long schemeUid;
    private long uid;

    public long getSchemeUid() {
        return schemeUid;
    }

    public long getUid() {
        return uid;
    }
}
