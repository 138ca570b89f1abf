// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// q2.a_2: a column's cell format, given the widest text (in characters) of each column by caption;
// a column is at least as wide as its widest text.
package q2;

import java.util.Map;

public class a_2 {
    private final Map<String, Integer> widths;

    public a_2(Map<String, Integer> widths) {
        this.widths = widths;
    }

    /** The widest text of the column with this caption, in characters. */
    public int a(String caption) {
        Integer w = widths == null ? null : widths.get(caption);
        return Math.max(w == null ? 0 : w, caption == null ? 0 : caption.length());
    }
}
