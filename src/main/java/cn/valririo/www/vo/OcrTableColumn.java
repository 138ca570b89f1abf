package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OcrTableColumn implements Serializable {
    private List<String> data = new ArrayList<>();

    public OcrTableColumn() {
    }

    /**
     * A row with this many empty cells.
     */
    public OcrTableColumn(int size) {
        for (int i = 0; i < size; i++) {
            data.add("");
        }
    }

    /**
     * Sets the cell at index, growing the row with empty cells when needed.
     */
    public void update(int index, String value) {
        while (data.size() <= index) {
            data.add("");
        }
        data.set(index, value);
    }

    /**
     * The cell at index, or null past the end of the row.
     */
    public String getData(int index) {
        if (index < 0 || index >= data.size()) {
            return null;
        }
        return data.get(index);
    }

    /**
     * Inserts an empty cell at index (used when a column is added to the table).
     */
    void insertCell(int index) {
        if (index < 0 || index > data.size()) {
            data.add("");
        } else {
            data.add(index, "");
        }
    }

    int size() {
        return data.size();
    }
}
