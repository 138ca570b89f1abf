// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// l7.e_2: the listener of any tap on the grid, with the point tapped.
package com.bin.david.form.listener;

public interface TableClickObserver {
    void a(float x, float y);
}
