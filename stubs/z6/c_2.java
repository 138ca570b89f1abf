// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// z6.c_2: a header cell as the header tap listener gets it: f its column.
package z6;

public class c_2 {
    public b_2 f;

    public c_2(b_2 column) {
        this.f = column;
    }
}
