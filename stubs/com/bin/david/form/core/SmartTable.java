// Stand-in for the SmartTable grid library (com.bin.david.form; served only as an obfuscated AAR;
// the classes beside this are under their real names, but for g7 and q2, still minified).
// A plain grid view: it lays out and draws the rows and columns it is given (a top sequence row, a
// row of parent headers, a row of column captions, then one row per data row, and a left sequence
// column), with the backgrounds and text colours the settings give, and reports taps: any tap to
// the matrix helper's observer, a tap on a header to the column listener, a tap on a cell to its
// column's cell listener. Rows are at least 40 px high and columns at least 120 px wide; nothing
// scrolls or zooms.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.ColumnInfo;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnClickListener;
import com.bin.david.form.listener.TableClickObserver;

public class SmartTable<T> extends View {
    static final int MIN_ROW_HEIGHT = 40;
    static final int MIN_COLUMN_WIDTH = 120;
    static final int SEQUENCE_WIDTH = 60;

    /** The select frame drawn over the last tapped cell. */
    public interface ISelectFormat {
        void draw(Canvas canvas, Rect cell, Rect show, TableConfig config);
    }

    /** The rectangle of a sequence (the top one or the left one). */
    public static class Sequence {
        final Rect rect = new Rect();

        public Rect getRect() {
            return rect;
        }
    }

    /** Maps the grid into the view (getZoomProviderRect) and takes the observer of any tap (register). */
    public class MatrixHelper {
        TableClickObserver listener;

        /**
         * Returns a copy of the table rectangle with no offset or scale, where the library's
         * matrix helper applies the current drag and zoom.
         */
        public Rect getZoomProviderRect(Rect show, Rect table, TableData.TableInfo info) {
            return new Rect(table);
        }

        public void register(TableClickObserver listener) {
            this.listener = listener;
        }
    }

    private final TableConfig config = new TableConfig();
    private final Sequence xSequence = new Sequence();
    private final Sequence ySequence = new Sequence();
    private final MatrixHelper matrix = new MatrixHelper();
    private final Rect showRect = new Rect();
    private TableData<T> tableData;
    private OnColumnClickListener columnListener;
    private ISelectFormat selectFormat;
    private int selectedRow = -1;
    private int selectedCol = -1;

    public SmartTable(Context context) {
        super(context);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableConfig getConfig() {
        return config;
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    public void setTableData(TableData<T> data) {
        this.tableData = data;
        requestLayout();
        invalidate();
    }

    public Sequence getXSequence() {
        return xSequence;
    }

    public Sequence getYSequence() {
        return ySequence;
    }

    public MatrixHelper getMatrixHelper() {
        return matrix;
    }

    public Rect getShowRect() {
        return showRect;
    }

    public void setOnColumnClickListener(OnColumnClickListener listener) {
        this.columnListener = listener;
    }

    public void setSelectFormat(ISelectFormat format) {
        this.selectFormat = format;
    }

    /** Zoom (on, largest, smallest): this grid does not zoom. */
    public void setZoom(boolean zoom, float max, float min) {
    }

    private int rowHeight() {
        return Math.max(MIN_ROW_HEIGHT, FontStyle.size() + 2 * config.verticalPadding);
    }

    private int sequenceWidth() {
        return config.showYSequence ? SEQUENCE_WIDTH : 0;
    }

    private boolean hasParents() {
        for (Column c : tableData.getColumns()) {
            if (c.isParent()) {
                return true;
            }
        }
        return false;
    }

    /** The header rows above the data: the top sequence, the parent headers, the captions. */
    private int headerRows() {
        return (config.showXSequence ? 1 : 0) + (hasParents() ? 1 : 0) + 1;
    }

    private void layoutTable() {
        List<Column> leaves = tableData.getChildColumns();
        int[] widths = new int[leaves.size()];
        for (int i = 0; i < widths.length; i++) {
            // Widths are estimated as characters times the font size plus padding, where the
            // library measures each column's text with its paint.
            widths[i] = Math.max(MIN_COLUMN_WIDTH, leaves.get(i).chars() * FontStyle.size() + 2 * config.horizontalPadding);
            leaves.get(i).setComputeWidth(widths[i]);
        }
        for (Column c : tableData.getColumns()) {
            if (c.isParent()) {
                int w = 0;
                for (Object child : c.getChildren()) {
                    w += ((Column) child).getComputeWidth();
                }
                c.setComputeWidth(w);
            }
        }
        tableData.getTableInfo().widths = widths;
        int w = sequenceWidth();
        for (int x : widths) {
            w += x;
        }
        int h = rowHeight();
        int total = h * (headerRows() + tableData.getData().size());
        tableData.getTableInfo().rect.set(0, 0, w, total);
        xSequence.rect.set(config.showXSequence ? sequenceWidth() : 0, 0, config.showXSequence ? w : 0, config.showXSequence ? h : 0);
        int top = config.showXSequence ? h : 0;
        ySequence.rect.set(0, top, sequenceWidth(), config.showYSequence ? total : top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (tableData == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        layoutTable();
        Rect r = tableData.getTableInfo().rect;
        // Measures to the whole grid, at least config.minWidth wide, so the view grows with its
        // rows, where the library's table keeps its size and scrolls the content inside it.
        setMeasuredDimension(resolveSize(Math.max(r.width(), config.minWidth), widthMeasureSpec), resolveSize(r.height(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        showRect.set(0, 0, w, h);
    }

    private void text(Canvas canvas, Paint paint, Rect rect, String text, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color == 0 ? Color.BLACK : color);
        paint.setTextSize(FontStyle.size());
        if (text != null) {
            canvas.drawText(text, rect.left + config.horizontalPadding, rect.centerY() + FontStyle.size() / 3f, paint);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void onDraw(Canvas canvas) {
        if (tableData == null) {
            return;
        }
        layoutTable();
        Paint paint = config.getPaint();
        List<Column> leaves = tableData.getChildColumns();
        int h = rowHeight();
        int seq = sequenceWidth();
        int top = 0;
        if (config.showXSequence) {
            int left = seq;
            for (int i = 0; i < leaves.size(); i++) {
                Rect r = new Rect(left, 0, left + leaves.get(i).getComputeWidth(), h);
                if (config.xSequenceBackground != null) {
                    config.xSequenceBackground.drawBackground(canvas, r, i, paint);
                }
                drawCell(canvas, paint, r, tableData.getXSequenceFormat() == null ? String.valueOf(i) : tableData.getXSequenceFormat().format(i), 0);
                left = r.right;
            }
            top = h;
        }
        int sequenceNo = 1;
        // Only one level of parent headers is drawn, where the library stacks as many header rows
        // as its column tree is deep.
        if (hasParents()) {
            int left = seq;
            for (Column c : tableData.getColumns()) {
                drawHeader(canvas, paint, new Rect(left, top, left + c.getComputeWidth(), top + h), c);
                left += c.getComputeWidth();
            }
            ySequence(canvas, paint, top, sequenceNo++);
            top += h;
        }
        int left = seq;
        for (Column leaf : leaves) {
            drawHeader(canvas, paint, new Rect(left, top, left + leaf.getComputeWidth(), top + h), leaf);
            left += leaf.getComputeWidth();
        }
        ySequence(canvas, paint, top, sequenceNo++);
        top += h;
        for (int row = 0; row < tableData.getData().size(); row++) {
            left = seq;
            for (int col = 0; col < leaves.size(); col++) {
                Rect r = new Rect(left, top, left + leaves.get(col).getComputeWidth(), top + h);
                CellInfo info = new CellInfo(row, col);
                if (config.cellBackground != null) {
                    config.cellBackground.drawBackground(canvas, r, info, paint);
                }
                Object value = row < leaves.get(col).getDatas().size() ? leaves.get(col).getDatas().get(row) : null;
                drawCell(canvas, paint, r, value == null ? "" : String.valueOf(value), config.cellBackground == null ? 0 : config.cellBackground.getTextColor(info));
                if (row == selectedRow && col == selectedCol && selectFormat != null) {
                    selectFormat.draw(canvas, r, showRect, config);
                }
                left = r.right;
            }
            ySequence(canvas, paint, top, sequenceNo++);
            top += h;
        }
    }

    private void drawCell(Canvas canvas, Paint paint, Rect r, String text, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);
        canvas.drawRect(r, paint);
        text(canvas, paint, r, text, color);
    }

    @SuppressWarnings("unchecked")
    private void drawHeader(Canvas canvas, Paint paint, Rect r, Column column) {
        if (config.columnBackground != null) {
            config.columnBackground.drawBackground(canvas, r, column, paint);
        }
        drawCell(canvas, paint, r, column.getColumnName(), config.columnBackground == null ? 0 : config.columnBackground.getTextColor(column));
        if (tableData.getTitleDrawFormat() != null) {
            tableData.getTitleDrawFormat().draw(canvas, r, column);
        }
    }

    private void ySequence(Canvas canvas, Paint paint, int top, int no) {
        if (!config.showYSequence) {
            return;
        }
        Rect r = new Rect(0, top, SEQUENCE_WIDTH, top + rowHeight());
        if (config.ySequenceBackground != null) {
            config.ySequenceBackground.drawBackground(canvas, r, no, paint);
        }
        drawCell(canvas, paint, r, tableData.getYSequenceFormat() == null ? String.valueOf(no) : tableData.getYSequenceFormat().format(no), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Any ACTION_UP counts as a tap, even after the finger has moved, where the library tells
        // taps apart from drags and flings.
        if (event.getAction() == MotionEvent.ACTION_UP && tableData != null) {
            tap(event.getX(), event.getY());
            return true;
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("unchecked")
    private void tap(float x, float y) {
        if (matrix.listener != null) {
            matrix.listener.onClick(x, y);
        }
        layoutTable();
        List<Column> leaves = tableData.getChildColumns();
        int col = -1;
        int left = sequenceWidth();
        for (int i = 0; i < leaves.size(); i++) {
            if (x >= left && x < left + leaves.get(i).getComputeWidth()) {
                col = i;
            }
            left += leaves.get(i).getComputeWidth();
        }
        int band = (int) (y / rowHeight()) - (config.showXSequence ? 1 : 0);
        if (col < 0 || band < 0) {
            return;
        }
        Column leaf = leaves.get(col);
        boolean parents = hasParents();
        if (parents && band == 0) {
            if (columnListener != null) {
                columnListener.onClick(new ColumnInfo(parentOf(leaf)));
            }
            return;
        }
        int row = band - (parents ? 2 : 1);
        if (row < 0) {
            if (columnListener != null) {
                columnListener.onClick(new ColumnInfo(leaf));
            }
            return;
        }
        if (row >= tableData.getData().size()) {
            return;
        }
        selectedRow = row;
        selectedCol = col;
        invalidate();
        if (leaf.getOnColumnItemClickListener() != null) {
            Object value = row < leaf.getDatas().size() ? leaf.getDatas().get(row) : null;
            leaf.getOnColumnItemClickListener().onClick(leaf, value == null ? null : String.valueOf(value), value, row);
        }
    }

    private Column parentOf(Column leaf) {
        for (Column c : tableData.getColumns()) {
            if (c == leaf || c.getChildren().contains(leaf)) {
                return c;
            }
        }
        return leaf;
    }
}
