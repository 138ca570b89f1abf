/*
 * Read-only layout settings for a package label: margin, gap, height, width, and a reverse flag.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PackageLabelMode implements Serializable {
    /**
     * No unit is stated for these sizes, so all of them must be read in the same unit by callers.
     */
    private int margin;
    private boolean reverse;
    private int gap;
    private int height;
    private int width;

    public int getMargin() {
        return margin;
    }

    public boolean getReverse() {
        return reverse;
    }

    public int getGap() {
        return gap;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
