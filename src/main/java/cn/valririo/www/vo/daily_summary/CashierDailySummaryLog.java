/*
 * Read-only daily summary line for one cashier. It holds start and end dates as strings, total
 * quantity, total amount and net sales as BigDecimal values, and the cashier's name and job
 * number. Nothing here derives net sales from the total, so each value is read as stored.
 */
package cn.valririo.www.vo.daily_summary;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashierDailySummaryLog implements Serializable {
    private String startDate;
    private String endDate;
    private BigDecimal totalQuantity;
    private BigDecimal totalAmount;
    private BigDecimal netSales;
    private String cashierName;
    private String cashierJobNumber;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getNetSales() {
        return netSales;
    }

    public String getCashierName() {
        return cashierName;
    }

    public String getCashierJobNumber() {
        return cashierJobNumber;
    }
}
