package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Serializable entry for a single-choice selection. It is built either with only a reason text or
 * with an icon resource id and a name, and is read-only after construction.
 */
public class SingleItemSelectBean implements Serializable {
    private String reason;
    private int iconRes;
    private String name;

    public SingleItemSelectBean() {
    }

    public SingleItemSelectBean(String reason) {
        this.reason = reason;
    }

    /**
     * Leaves reason null. The reason-only constructor, in turn, leaves iconRes at 0 and name null.
     */
    public SingleItemSelectBean(int iconRes, String name) {
        this.iconRes = iconRes;
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }
}
