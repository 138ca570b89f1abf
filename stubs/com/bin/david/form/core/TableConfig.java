// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// x6.a_2: the grid's settings: W/X/Y whether the title, the top and the left sequence show,
// R/S/T whether they stay fixed (the stand-in never scrolls), P/Z the vertical and horizontal cell
// padding, V the minimum width, F the zoom (always 1), the backgrounds of the top sequence (a0),
// the left sequence (b0), the cells (Q) and the column headers (O), r the paint.
package com.bin.david.form.core;

import android.graphics.Paint;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;

public class TableConfig {
    public boolean showTitle = true;
    public boolean showXSequence = true;
    public boolean showYSequence = true;
    public int verticalPadding = 10;
    public int horizontalPadding = 10;
    public int minWidth;
    public ICellBackgroundFormat<Integer> xSequenceBackground;
    public ICellBackgroundFormat<Integer> ySequenceBackground;
    public ICellBackgroundFormat<CellInfo> cellBackground;
    public ICellBackgroundFormat<Column> columnBackground;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void W(boolean show) {
        showTitle = show;
    }

    public void X(boolean show) {
        showXSequence = show;
    }

    public void Y(boolean show) {
        showYSequence = show;
    }

    public void R(boolean fixed) {
    }

    public void S(boolean fixed) {
    }

    public void T(boolean fixed) {
    }

    public void P(int padding) {
        verticalPadding = padding;
    }

    public void Z(int padding) {
        horizontalPadding = padding;
    }

    public void V(int minWidth) {
        this.minWidth = minWidth;
    }

    public float F() {
        return 1f;
    }

    public void a0(ICellBackgroundFormat<Integer> format) {
        xSequenceBackground = format;
    }

    public void b0(ICellBackgroundFormat<Integer> format) {
        ySequenceBackground = format;
    }

    public void Q(ICellBackgroundFormat<CellInfo> format) {
        cellBackground = format;
    }

    public void O(ICellBackgroundFormat<Column> format) {
        columnBackground = format;
    }

    public Paint r() {
        return paint;
    }
}
