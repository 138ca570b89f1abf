package cn.valririo.www.vo;

import java.io.Serializable;

public class PriceLabelPrintItem implements Serializable {
    private String transform;
    private String text;
    private String x;
    private String y;
    private int height;
    private String pref;
    private String suf;
    private double fontSize;
    private Integer key;

    public String getTransform() {
        return transform;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public int getHeight() {
        return height;
    }

    public String getPref() {
        return pref;
    }

    public String getSuf() {
        return suf;
    }

    public double getFontSize() {
        return fontSize;
    }

    public Integer getKey() {
        return key;
    }
}
