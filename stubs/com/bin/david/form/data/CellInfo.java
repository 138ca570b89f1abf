// Stand-in for the SmartTable grid library (served only as an obfuscated AAR). Part of a small
// working grid: see com/bin/david/form/core/SmartTable.java.
// CellInfo: a cell as the cell background sees it: its row and its column.
package com.bin.david.form.data;

public class CellInfo {
    public int row;
    public int col;

    public CellInfo(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
