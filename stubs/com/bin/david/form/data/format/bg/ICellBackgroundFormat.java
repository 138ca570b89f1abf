// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// b7.b_2: a background drawn under a cell, header or sequence number, and its text colour (0: the
// default colour).
package com.bin.david.form.data.format.bg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface ICellBackgroundFormat<T> {
    void b(Canvas c, Rect rect, T t, Paint paint);

    int a(T t);
}
