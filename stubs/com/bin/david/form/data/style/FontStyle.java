// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// i7.a_2: the grid's text style; e(size) sets the default text size in pixels.
package com.bin.david.form.data.style;

public class FontStyle {
    static int textSize = 24;

    public static void e(int size) {
        textSize = size;
    }

    public static int size() {
        return textSize;
    }
}
