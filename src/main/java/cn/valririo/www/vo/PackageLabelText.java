package cn.valririo.www.vo;

import java.io.Serializable;

public class PackageLabelText implements Serializable {
    private String parameter;
    private String x;
    private String y;
    private int height;
    private boolean enable;
    private String prefix;
    private String suffix;
    private boolean doubleHeight;
    private boolean doubleWidth;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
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

    public boolean getEnable() {
        return enable;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }
}
