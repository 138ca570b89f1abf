/*
 * Record of one analysis with a millisecond timestamp, columns and rows stored as strings, a path
 * and an int type. Every field has a getter and a setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OrcAnalyzeData implements Serializable {
    /**
     * Milliseconds as a long, 0 when unset.
     */
    private long timeMills;
    /**
     * Columns and rows are single strings here, not lists, so any structure inside them is left to
     * the code that writes and reads them.
     */
    private String columns;
    private String rows;
    private String path;
    private int type;

    public long getTimeMills() {
        return timeMills;
    }

    public void setTimeMills(long timeMills) {
        this.timeMills = timeMills;
    }

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
