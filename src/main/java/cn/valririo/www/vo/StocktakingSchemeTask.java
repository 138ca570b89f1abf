/*
 * Serializable stocktaking task within a scheme, tied to a category and a shelves setting, with
 * product counts, a sequence number and a name. Only status and submitCashierUid can be changed
 * after construction; everything else is read-only. StocktakingShelvesSetting.getStatus reads each
 * task's status to report the setting's status, so a status change here shows up there.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class StocktakingSchemeTask implements Serializable {
    private long categoryUid;
    private long shelvessettingUid;
    private String categoryName;
    /**
     * A BigDecimal total, kept apart from the int stockTakingProductNums; neither is computed from
     * the other here.
     */
    private BigDecimal categoryTotalProductNumber;
    private String orderNo;
    private int shelvessettingUserId;
    private String shelvesName;
    private String shelvesNumber;
    private boolean localRunning;
    private int stockTakingProductNums;
    /**
     * Links the task back to its owning scheme by the scheme's user id and uid.
     */
    private int schemeUserId;
    private long schemeUid;
    private long uid;
    /**
     * Status code. StocktakingShelvesSetting looks first for tasks whose code is 1, then for 0,
     * when it derives its own status.
     */
    private int status;
    /**
     * Written through setSubmitCashierUid and starts at 0 until then.
     */
    private long submitCashierUid;
    private int taskSequenceNumber;
    private String taskName;

    public long getCategoryUid() {
        return categoryUid;
    }

    public long getShelvessettingUid() {
        return shelvessettingUid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public BigDecimal getCategoryTotalProductNumber() {
        return categoryTotalProductNumber;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getShelvessettingUserId() {
        return shelvessettingUserId;
    }

    public String getShelvesName() {
        return shelvesName;
    }

    public String getShelvesNumber() {
        return shelvesNumber;
    }

    public boolean isLocalRunning() {
        return localRunning;
    }

    public int getSchemeUserId() {
        return schemeUserId;
    }

    public int getStockTakingProductNums() {
        return stockTakingProductNums;
    }

    public long getSchemeUid() {
        return schemeUid;
    }

    public long getUid() {
        return uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSubmitCashierUid() {
        return submitCashierUid;
    }

    public void setSubmitCashierUid(long submitCashierUid) {
        this.submitCashierUid = submitCashierUid;
    }

    public int getTaskSequenceNumber() {
        return taskSequenceNumber;
    }

    public String getTaskName() {
        return taskName;
    }
}
