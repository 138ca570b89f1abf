// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; R, S, T, P and Z are
// still its minified names). Part of a small working grid: see
// com/bin/david/form/core/SmartTable.java.
// TableConfig: the grid's settings: whether the title, the top and the left sequence show,
// R/S/T whether they stay fixed (the stand-in never scrolls), P/Z the vertical and horizontal cell
// padding, the minimum table width, the zoom (always 1), the cell backgrounds of the top sequence,
// the left sequence, the content cells and the column headers, and the paint.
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

    public void setShowTableTitle(boolean show) {
        showTitle = show;
    }

    public void setShowXSequence(boolean show) {
        showXSequence = show;
    }

    public void setShowYSequence(boolean show) {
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

    public void setMinTableWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public float getZoom() {
        return 1f;
    }

    public void setXSequenceCellBgFormat(ICellBackgroundFormat<Integer> format) {
        xSequenceBackground = format;
    }

    public void setYSequenceCellBgFormat(ICellBackgroundFormat<Integer> format) {
        ySequenceBackground = format;
    }

    public void setContentCellBackgroundFormat(ICellBackgroundFormat<CellInfo> format) {
        cellBackground = format;
    }

    public void setColumnCellBackgroundFormat(ICellBackgroundFormat<Column> format) {
        columnBackground = format;
    }

    public Paint getPaint() {
        return paint;
    }
}
