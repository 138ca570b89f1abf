/*
 * Holds a text and a scale, and measures the text in display columns through StringUtils. Scale 2
 * doubles the width and uses 24 per column for the height instead of 12; any other scale counts as
 * normal.
 */
package app.printer;

import app.text.StringUtils;

public class TextLine {
    private int scale;
    private String text;

    public int getWidth() {
        if (scale == 2) {
            return measureWidth() * 2;
        }

        return measureWidth();
    }

    public int getHeight() {
        if (scale == 2) {
            return measureWidth() * 24;
        }

        return measureWidth() * 12;
    }

    public String getText() {
        return text;
    }

    public int measureWidth() {
        return StringUtils.displayWidth(text, null);
    }

    public int getScale() {
        return scale;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
