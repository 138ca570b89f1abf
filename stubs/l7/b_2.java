// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// l7.b_2: the listener of a tap on a column header.
package l7;

public interface b_2 {
    void a(z6.c_2 column);
}
