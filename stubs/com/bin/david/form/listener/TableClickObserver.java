// Stand-in for the SmartTable grid library (served only as an obfuscated AAR). Part of a small
// working grid: see com/bin/david/form/core/SmartTable.java.
// TableClickObserver: the listener of any tap on the grid, with the point tapped.
package com.bin.david.form.listener;

public interface TableClickObserver {
    void onClick(float x, float y);
}
