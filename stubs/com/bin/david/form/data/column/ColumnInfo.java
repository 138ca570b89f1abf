// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// z6.c_2: a header cell as the header tap listener gets it: f its column.
package com.bin.david.form.data.column;

public class ColumnInfo {
    public Column f;

    public ColumnInfo(Column column) {
        this.f = column;
    }
}
