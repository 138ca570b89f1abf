// Stand-in for the SmartTable grid library (served only as an obfuscated AAR). Part of a small
// working grid: see com/bin/david/form/core/SmartTable.java.
// ICellBackgroundFormat: a background drawn under a cell, header or sequence number, and its text colour (0: the
// default colour).
package com.bin.david.form.data.format.bg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface ICellBackgroundFormat<T> {
    void drawBackground(Canvas c, Rect rect, T t, Paint paint);

    int getTextColor(T t);
}
