package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class OcrTable implements Serializable {
    private String columns;
    private boolean hasHeader;
    private BigDecimal rows;

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public boolean getHasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public BigDecimal getRows() {
        return rows;
    }

    public void setRows(BigDecimal rows) {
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
