package cn.valririo.www.util;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Order source categories of the ticket history (the server's source_category, 1 to 7, 1 when
 * missing): their names and badge colours, and filtering a ticket cursor by source.
 */
public final class OrderSourceUtil {

    private static final String[] NAMES = {"门店", "自营外卖", "美团", "饿了么", "抖音", "京东", "其他"};
    private static final int[] TEXT_COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFF9A825, 0xFF1976D2, 0xFF212121, 0xFFE53935, 0xFF757575};
    private static final int[] BG_ALPHA = {0x1A, 0x1A, 0x1A, 0x1A, 0x1A, 0x1A, 0x1A};

    private OrderSourceUtil() {
    }

    private static int idx(int category) {
        return category >= 1 && category <= NAMES.length ? category - 1 : NAMES.length - 1;
    }

    /** The category's name; an unknown category is "其他" (other). */
    public static String sourceName(int category) {
        return NAMES[idx(category)];
    }

    /** The badge text colour of the category. */
    public static int sourceTextColor(int category) {
        return TEXT_COLORS[idx(category)];
    }

    /** The badge background: the text colour at 10% opacity. */
    public static int sourceBackgroundColor(int category) {
        int c = TEXT_COLORS[idx(category)];
        return Color.argb(BG_ALPHA[idx(category)], Color.red(c), Color.green(c), Color.blue(c));
    }

    /**
     * A view of the ticket cursor with only the rows whose "_id" (the ticket uid) is in uids (row order kept). The
     * source cursor stays open and is shared: closing the view closes it too.
     */
    public static Cursor filterCursor(Cursor cursor, Set<Long> uids) {
        List<Integer> rows = new ArrayList<>();
        int col = cursor.getColumnIndex("_id");
        if (col >= 0 && uids != null && !uids.isEmpty() && cursor.moveToFirst()) {
            do {
                if (uids.contains(cursor.getLong(col))) {
                    rows.add(cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }
        return new Filtered(cursor, rows);
    }

    private static final class Filtered extends CursorWrapper {
        private final Cursor source;
        private final List<Integer> rows;
        private int pos = -1;

        Filtered(Cursor source, List<Integer> rows) {
            super(source);
            this.source = source;
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public int getPosition() {
            return pos;
        }

        @Override
        public boolean moveToPosition(int position) {
            if (position < 0) {
                pos = -1;
                return false;
            }
            if (position >= rows.size()) {
                pos = rows.size();
                return false;
            }
            pos = position;
            return source.moveToPosition(rows.get(position));
        }

        @Override
        public boolean move(int offset) {
            return moveToPosition(pos + offset);
        }

        @Override
        public boolean moveToFirst() {
            return moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            return moveToPosition(rows.size() - 1);
        }

        @Override
        public boolean moveToNext() {
            return moveToPosition(pos + 1);
        }

        @Override
        public boolean moveToPrevious() {
            return moveToPosition(pos - 1);
        }

        @Override
        public boolean isFirst() {
            return pos == 0 && !rows.isEmpty();
        }

        @Override
        public boolean isLast() {
            return !rows.isEmpty() && pos == rows.size() - 1;
        }

        @Override
        public boolean isBeforeFirst() {
            return rows.isEmpty() || pos == -1;
        }

        @Override
        public boolean isAfterLast() {
            return rows.isEmpty() || pos == rows.size();
        }
    }
}
