package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkCloudPrinter implements Serializable {
    private int brand;
    private int labelHeight;
    private int labelWidth;
    private long uid;

    public int getBrand() {
        return brand;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public void setLabelHeight(int labelHeight) {
        this.labelHeight = labelHeight;
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    public long getUid() {
        return uid;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
