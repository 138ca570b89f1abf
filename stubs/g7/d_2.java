// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// g7.d_2: the text of a sequence number (the numbers along the top and the left side).
package g7;

public interface d_2<T> {
    String format(T t);
}
