// Stand-in for the SmartTable grid library (served only as an obfuscated AAR; the code calls its
// minified names). Part of a small working grid: see com/bin/david/form/core/SmartTable.java.
// q2.f_2: draws an icon (j(column): a drawable id, 0 for none) at the right of a header cell.
package q2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bin.david.form.data.column.Column;

public abstract class f_2 {
    private final int width;
    private final int height;
    private final int padding;

    public f_2(int width, int height, int direction, int padding) {
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    protected abstract Context i();

    protected abstract int j(Column column);

    public void draw(Canvas canvas, Rect rect, Column column) {
        int res = j(column);
        if (res == 0) {
            return;
        }
        Drawable d = i().getResources().getDrawable(res);
        int right = rect.right - padding;
        int top = rect.centerY() - height / 2;
        d.setBounds(right - width, top, right, top + height);
        d.draw(canvas);
    }
}
