/*
 * Table result: column definitions, a header flag, and rows given as lists of cell strings. Each
 * ColumnsDTO carries only a caption.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class OcrTable implements Serializable {
    private List<ColumnsDTO> columns;
    /**
     * Boxed Boolean, so null means the flag was never given, which is distinct from false.
     */
    private Boolean hasHeader;
    /**
     * Each inner list is one row of cells. Nothing here checks that a row's length matches the
     * number of columns.
     */
    private List<List<String>> rows;

    public List<ColumnsDTO> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnsDTO> columns) {
        this.columns = columns;
    }

    public Boolean getHasHeader() {
        return hasHeader;
    }

    public void setHasHeader(Boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public List<List<String>> getRows() {
        return rows;
    }

    public void setRows(List<List<String>> rows) {
        this.rows = rows;
    }

    public static class ColumnsDTO implements Serializable {
        private String caption;

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }
    }
}
