/*
 * One printable item on a price label: text with prefix and suffix, a key, x, y and transform as
 * strings, a height and a font size. clone returns a field-by-field copy, so text or y can be
 * changed on the copy alone.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PriceLabelPrintItem implements Serializable, Cloneable {
    private String text;
    private String pref;
    private String suf;
    private String key;
    private String y;
    private String transform;
    private String x;
    private int height;
    /**
     * A double, so fractional font sizes are allowed.
     */
    private double fontSize;


    /**
     * A field-by-field (shallow) copy.
     */
    @Override
    public PriceLabelPrintItem clone() {
        // Every field is a String or a primitive, so the shallow copy shares nothing mutable with
        // the original.
        try {
            return (PriceLabelPrintItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable. It is wrapped as an AssertionError
            // so that clone declares no checked exception.
            throw new AssertionError(e);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPref() {
        return pref;
    }

    public String getSuf() {
        return suf;
    }

    public String getKey() {
        return key;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getTransform() {
        return transform;
    }

    public String getX() {
        return x;
    }

    public int getHeight() {
        return height;
    }

    public double getFontSize() {
        return fontSize;
    }
}
