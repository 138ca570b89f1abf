// Stand-in for the SmartTable grid library (served only as an obfuscated AAR). Part of a small
// working grid: see com/bin/david/form/core/SmartTable.java.
// TableData: the grid's data: the rows and the columns over them. Each leaf column's cells are read
// from the rows by its field name: the row's field of that name, or, for rows that keep their
// cells in a list (getData(int)), the cell numbered by the field name's trailing digits. The
// sequence formats give the text of the top/left sequence numbers, the title draw format the header
// icons.
package com.bin.david.form.data.table;

import android.graphics.Rect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.bin.david.form.data.column.Column;

import g7.d_2;
import q2.f_2;

public class TableData<T> {
    private final String name;
    private final List<T> data;
    private final List<Column> columns;
    private final TableInfo info = new TableInfo();
    private d_2<Integer> xSequenceFormat;
    private d_2<Integer> ySequenceFormat;
    private f_2 titleDrawer;

    /** The laid-out sizes: the grid's rectangle, and (the line height array) the leaf columns' widths. */
    public static class TableInfo {
        public final Rect rect = new Rect();
        public int[] widths = new int[0];

        public Rect getTableRect() {
            return rect;
        }

        public int[] getLineHeightArray() {
            return widths;
        }
    }

    @SuppressWarnings("unchecked")
    public TableData(String name, List<T> data, List<Column> columns) {
        this.name = name;
        this.data = data;
        this.columns = columns;
        for (Column leaf : getChildColumns()) {
            List<Object> cells = leaf.getDatas();
            cells.clear();
            for (T row : data) {
                cells.add(read(row, leaf.getFieldName()));
            }
        }
    }

    static Object read(Object row, String field) {
        if (row == null || field == null) {
            return null;
        }
        try {
            for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(field);
                    f.setAccessible(true);
                    return f.get(row);
                } catch (NoSuchFieldException ignored) {
                }
            }
            String digits = field.replaceAll("^.*?(\\d+)$", "$1");
            Method m = row.getClass().getMethod("getData", int.class);
            return m.invoke(row, Integer.parseInt(digits));
        } catch (Exception e) {
            return null;
        }
    }

    public List<Column> getColumns() {
        return columns;
    }

    /** The leaf columns, left to right. */
    public List<Column> getChildColumns() {
        List<Column> out = new ArrayList<>();
        for (Column c : columns) {
            if (c.isParent()) {
                out.addAll(c.getChildren());
            } else {
                out.add(c);
            }
        }
        return out;
    }

    public List<T> getData() {
        return data;
    }

    public TableInfo getTableInfo() {
        return info;
    }

    public void setXSequenceFormat(d_2<Integer> format) {
        xSequenceFormat = format;
    }

    public void setYSequenceFormat(d_2<Integer> format) {
        ySequenceFormat = format;
    }

    public void setTitleDrawFormat(f_2 drawer) {
        titleDrawer = drawer;
    }

    public d_2<Integer> getXSequenceFormat() {
        return xSequenceFormat;
    }

    public d_2<Integer> getYSequenceFormat() {
        return ySequenceFormat;
    }

    public f_2 getTitleDrawFormat() {
        return titleDrawer;
    }
}
