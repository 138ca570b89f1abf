/*
 * Holds one print job tally line with setters only. It adds a copies count, kept separate from the
 * print count, to the order, amount and page count.
 */
package app.shift;

import java.math.BigDecimal;

public class PrintJobTally {

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setPrintCount(Integer printCount) {
        this.printCount = printCount;
    }

    public void setCopies(Integer copies) {
        this.copies = copies;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    private int sortIndex;          // 项目顺序
    private Integer printCount;     // 打印次数
    /**
     * Kept apart from printCount, so a single print that outputs several copies can record both
     * numbers separately.
     */
    private Integer copies;         // 打印份数
    private BigDecimal price;       // 金额
    private Integer pageCount;      // 页数
}
