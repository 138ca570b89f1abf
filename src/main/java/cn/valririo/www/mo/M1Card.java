package cn.valririo.www.mo;

import java.io.Serializable;

public class M1Card implements Serializable {
    private String address;
    private String key;
    private int keyType;

    public String getAddress() {
        return address;
    }

    public String getKey() {
        return key;
    }

    public int getKeyType() {
        return keyType;
    }
}
