// Stand-in for the SmartTable grid library (served only as an obfuscated AAR). Part of a small
// working grid: see com/bin/david/form/core/SmartTable.java.
// FontStyle: the grid's text style; setDefaultTextSize(size) sets the default text size in pixels.
package com.bin.david.form.data.style;

public class FontStyle {
    static int textSize = 24;

    public static void setDefaultTextSize(int size) {
        textSize = size;
    }

    public static int size() {
        return textSize;
    }
}
