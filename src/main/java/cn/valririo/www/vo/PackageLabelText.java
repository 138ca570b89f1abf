/*
 * One text element of a package label: the parameter it shows, prefix and suffix, x and y as
 * strings, height, and enable and double-size flags. clone returns a copy on which parameter or y
 * can be set without changing the original.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PackageLabelText implements Serializable, Cloneable {
    private String parameter;
    private String prefix;
    private String suffix;
    /**
     * Positions are strings, not numbers, so parsing them is left to callers.
     */
    private String y;
    private String x;
    private int height;
    private boolean enable;
    private boolean doubleHeight;
    private boolean doubleWidth;


    /**
     * A field-by-field (shallow) copy.
     */
    @Override
    public PackageLabelText clone() {
        // Object.clone copies each field. Since every field is a String or a primitive, the copy
        // shares no mutable state with the original.
        try {
            return (PackageLabelText) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable. It is wrapped as an AssertionError
            // so that clone needs no throws clause.
            throw new AssertionError(e);
        }
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getX() {
        return x;
    }

    public int getHeight() {
        return height;
    }

    public boolean getEnable() {
        return enable;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }
}
