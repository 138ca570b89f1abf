// Stand-in for the SmartTable grid library (served only as an obfuscated AAR). Part of a small
// working grid: see com/bin/david/form/core/SmartTable.java.
// OnColumnClickListener: the listener of a tap on a column header.
package com.bin.david.form.listener;

import com.bin.david.form.data.column.ColumnInfo;

public interface OnColumnClickListener {
    void onClick(ColumnInfo columnInfo);
}
