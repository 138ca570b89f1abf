package app.ui.product;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.OcrTable;
import cn.valririo.www.vo.OcrTableColumn;

/**
 * The state of the flow-in table editor (the purchase table an OCR'd ticket is handed to), as the
 * OCR screens read it: whether the table is open underneath them, so that leaving an OCR screen
 * goes back to it instead of opening a new one; and the table itself as the editor changes it: its
 * columns, its rows, and which column holds which field (the mapping: key to column, -1 unmapped).
 */
public class CashierSettings {
    private static final String FLOW_IN_TABLE = "FlowInTableActivity";
    private static final CashierSettings INSTANCE = new CashierSettings();

    /** Set when a ticket is being handed to the table editor, before its screen has started. */
    private boolean held;

    public static CashierSettings instance() {
        return INSTANCE;
    }

    public static CashierSettings getInstance() {
        return INSTANCE;
    }

    /** A ticket is about to be opened in the table editor: from now on it counts as open. */
    public void hold() {
        held = true;
    }

    /** A new OCR starts: no ticket is held for the table editor any more. */
    public void reset() {
        held = false;
    }

    /** Whether the table editor is open (among the open screens, or held for a ticket). */
    public boolean isFlowInTableOpened() {
        if (held) {
            return true;
        }
        for (BaseActivity activity : BaseActivity.activityList) {
            if (FLOW_IN_TABLE.equals(activity.getClass().getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    /** The same as {@link #isFlowInTableOpened()}. */
    public boolean isShowCashierSettings() {
        return isFlowInTableOpened();
    }

    // ---------------------------------------------------------------- the table

    private static final String[] MAPPING_KEYS = {"BARCODE", "NAME", "NUM", "PRICE", "GOODS_NO", "COLOR", "SIZE", "FACTORY", "SELL"};
    private List<OcrTable.ColumnsDTO> columns = new ArrayList<>();
    private List<OcrTableColumn> rows = new ArrayList<>();
    private final Map<String, Integer> mappingMap = new LinkedHashMap<>();
    private final List<String> selectedItems = new ArrayList<>();
    private long imageId;

    /**
     * Takes an OCR'd table (an {@link OcrTable} as JSON): its columns and rows, no column mapped.
     * Empty JSON (back from the OCR screens without a new ticket) keeps the table as it was.
     */
    public void parse(String json, long imageId) {
        if (TextUtils.isEmpty(json)) {
            if (mappingMap.isEmpty()) {
                clearMapping();
            }
            return;
        }
        OcrTable table = JsonUtil.getGson().fromJson(json, OcrTable.class);
        this.imageId = imageId;
        columns = table.getColumns() != null ? new ArrayList<>(table.getColumns()) : new ArrayList<>();
        rows = new ArrayList<>();
        if (table.getRows() != null) {
            for (List<String> cells : table.getRows()) {
                OcrTableColumn row = new OcrTableColumn(columns.size());
                for (int i = 0; i < cells.size(); i++) {
                    row.update(i, cells.get(i));
                }
                rows.add(row);
            }
        }
        clearMapping();
    }

    private void clearMapping() {
        for (String key : MAPPING_KEYS) {
            mappingMap.put(key, -1);
        }
        selectedItems.clear();
    }

    public List<OcrTable.ColumnsDTO> getColumns() {
        return columns;
    }

    public List<OcrTableColumn> getRows() {
        return rows;
    }

    public Map<String, Integer> getMappingMap() {
        return mappingMap;
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    /** The cells of one column, top to bottom ("" for a missing cell). */
    public List<String> getColumnData(int col) {
        List<String> out = new ArrayList<>();
        for (OcrTableColumn row : rows) {
            String value = row.getData(col);
            out.add(value == null ? "" : value);
        }
        return out;
    }

    /** Sets one cell; the column is named as the grid names it ("content" + its index). */
    public void updateCell(int row, String fieldName, String value) {
        if (row >= 0 && row < rows.size()) {
            rows.get(row).update(Integer.parseInt(fieldName.replace("content", "")), value);
        }
    }

    public void deleteRow(int row) {
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
        }
    }

    public void addRowAbove(int row) {
        rows.add(Math.max(0, Math.min(row, rows.size())), new OcrTableColumn(columns.size()));
    }

    public void addRowBelow(int row) {
        rows.add(Math.max(0, Math.min(row + 1, rows.size())), new OcrTableColumn(columns.size()));
    }

    public void deleteColumn(int col) {
        if (col < 0 || col >= columns.size()) {
            return;
        }
        columns.remove(col);
        for (int r = 0; r < rows.size(); r++) {
            List<String> cells = cells(rows.get(r));
            if (col < cells.size()) {
                cells.remove(col);
            }
            rows.set(r, row(cells));
        }
        shiftMapping(col, -1);
    }

    public void addColumnLeft(int col) {
        insertColumn(Math.max(0, Math.min(col, columns.size())));
    }

    public void addColumnRight(int col) {
        insertColumn(Math.max(0, Math.min(col + 1, columns.size())));
    }

    private void insertColumn(int at) {
        OcrTable.ColumnsDTO column = new OcrTable.ColumnsDTO();
        column.setCaption("");
        columns.add(at, column);
        for (int r = 0; r < rows.size(); r++) {
            List<String> cells = cells(rows.get(r));
            cells.add(Math.min(at, cells.size()), "");
            rows.set(r, row(cells));
        }
        shiftMapping(at, 1);
    }

    /** Moves the mappings of the columns from col on by delta; a deleted column's mapping goes. */
    private void shiftMapping(int col, int delta) {
        for (Map.Entry<String, Integer> e : mappingMap.entrySet()) {
            int mapped = e.getValue();
            if (delta < 0 && mapped == col) {
                e.setValue(-1);
                selectedItems.remove(e.getKey());
            } else if (mapped >= col && mapped > -1) {
                e.setValue(mapped + delta);
            }
        }
    }

    /** Sets every cell of a column to value; onlyEmpty leaves the cells that have text. */
    public void batchEditColumn(int col, String value, boolean onlyEmpty) {
        for (OcrTableColumn row : rows) {
            if (!onlyEmpty || TextUtils.isEmpty(row.getData(col))) {
                row.update(col, value);
            }
        }
    }

    /** Sets every cell of a row to value. */
    public void batchEditRow(int row, String value) {
        if (row >= 0 && row < rows.size()) {
            for (int col = 0; col < columns.size(); col++) {
                rows.get(row).update(col, value);
            }
        }
    }

    private List<String> cells(OcrTableColumn row) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i <= columns.size() || row.getData(i) != null; i++) {
            cells.add(row.getData(i));
        }
        while (!cells.isEmpty() && cells.get(cells.size() - 1) == null) {
            cells.remove(cells.size() - 1);
        }
        return cells;
    }

    private static OcrTableColumn row(List<String> cells) {
        OcrTableColumn row = new OcrTableColumn(cells.size());
        for (int i = 0; i < cells.size(); i++) {
            row.update(i, cells.get(i));
        }
        return row;
    }
}
