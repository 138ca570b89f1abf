// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// q2.b_2: the popup window the grid's help is shown in (a platform PopupWindow).
package q2;

import android.view.View;
import android.widget.PopupWindow;

public class b_2 extends PopupWindow {
    public b_2(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
