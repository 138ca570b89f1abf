// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// y6.c_2: a cell as the cell background sees it: b its row, c its column.
package com.bin.david.form.data;

public class CellInfo {
    public int b;
    public int c;

    public CellInfo(int row, int col) {
        this.b = row;
        this.c = col;
    }
}
