/*
 * Holds one print job line as a serializable value with setters only: its order, print count,
 * label, amount and page count. The counts and the amount are object types, so they stay null
 * until set; sortIndex is a primitive and defaults to 0.
 */
package app.shift;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrintJobRecord implements Serializable {

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setPrintCount(Integer printCount) {
        this.printCount = printCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Primitive, so an unset order reads as 0 rather than null.
     */
    private int sortIndex;         // 项目顺序
    private Integer printCount;    // 打印次数
    private String label;          // 项目标签
    private BigDecimal price;      // 金额
    private Integer pageCount;     // 页数
}
