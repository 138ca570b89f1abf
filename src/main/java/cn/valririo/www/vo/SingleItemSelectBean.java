package cn.valririo.www.vo;

import java.io.Serializable;

public class SingleItemSelectBean implements Serializable {
    private int iconRes;
    private String name;

    public SingleItemSelectBean() {
    }

    public SingleItemSelectBean(int iconRes, String name) {
        this.iconRes = iconRes;
        this.name = name;
    }
}
