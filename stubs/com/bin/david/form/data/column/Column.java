// Stand-in for the SmartTable grid library (served only as an obfuscated AAR). Part of a small
// working grid: see com/bin/david/form/core/SmartTable.java.
// Column: a column. A leaf column shows one field of each row (read by its field name, see
// TableData); a parent column stands over its children as a header. Its cells (getDatas) are a
// parent's first child's; its computed width is in pixels.
package com.bin.david.form.data.column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bin.david.form.listener.OnColumnItemClickListener;

import q2.a_2;

public class Column<T> {
    String name;
    final String fieldName;
    final a_2 format;
    final List<Column> children;
    final List<T> datas = new ArrayList<>();
    int id;
    int width;
    OnColumnItemClickListener<T> listener;

    public Column(String name, String fieldName, a_2 format) {
        this.name = name;
        this.fieldName = fieldName;
        this.format = format;
        this.children = new ArrayList<>();
    }

    public Column(String name, Column... children) {
        this.name = name;
        this.fieldName = null;
        this.format = null;
        this.children = new ArrayList<>(Arrays.asList(children));
    }

    public void setColumnName(String name) {
        this.name = name;
    }

    public String getColumnName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setOnColumnItemClickListener(OnColumnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public OnColumnItemClickListener<T> getOnColumnItemClickListener() {
        return listener;
    }

    public boolean isParent() {
        return !children.isEmpty();
    }

    public List<Column> getChildren() {
        return children;
    }

    public String getFieldName() {
        return fieldName;
    }

    @SuppressWarnings("unchecked")
    public List<T> getDatas() {
        return isParent() ? children.get(0).getDatas() : datas;
    }

    public int getComputeWidth() {
        return width;
    }

    public void setComputeWidth(int width) {
        this.width = width;
    }

    /** The widest text of this leaf column, in characters. */
    public int chars() {
        return format == null ? (name == null ? 0 : name.length()) : format.a(name);
    }
}
