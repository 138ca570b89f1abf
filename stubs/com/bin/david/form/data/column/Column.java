// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// z6.Column: a column. A leaf column shows one field of each row (read by its field name, see
// j7.a_2); a parent column stands over its children as a header. J sets the caption, M/v the id,
// O the cell tap listener, G whether it is a parent, l the children, t the field name, r the cells
// (a parent's are its first child's), o its width in pixels.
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

    public void J(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void M(int id) {
        this.id = id;
    }

    public int v() {
        return id;
    }

    public void O(OnColumnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public OnColumnItemClickListener<T> getListener() {
        return listener;
    }

    public boolean G() {
        return !children.isEmpty();
    }

    public List<Column> l() {
        return children;
    }

    public String t() {
        return fieldName;
    }

    @SuppressWarnings("unchecked")
    public List<T> r() {
        return G() ? children.get(0).r() : datas;
    }

    public int o() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** The widest text of this leaf column, in characters. */
    public int chars() {
        return format == null ? (name == null ? 0 : name.length()) : format.a(name);
    }
}
