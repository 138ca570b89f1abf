/*
 * Holds one print job summary line with setters only: order, print count, unit price and page
 * count. Unlike PrintJobRecord it has no label and is not Serializable.
 */
package app.shift;

import java.math.BigDecimal;

public class PrintJobSummary {

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setPrintCount(Integer printCount) {
        this.printCount = printCount;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    private int sortIndex;      // 项目顺序
    private Integer printCount; // 打印次数
    /**
     * Per its comment this is a unit price, not a total amount as in the other print job classes.
     */
    private BigDecimal price;   // 单价
    private Integer pageCount;  // 页数
}
