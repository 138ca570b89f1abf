// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// l7.c_2: the listener of a tap on one of a column's cells (the cell's text, its value, its row).
package com.bin.david.form.listener;

import com.bin.david.form.data.column.Column;

public interface OnColumnItemClickListener<T> {
    void a(Column<T> column, String value, T t, int position);
}
