/*
 * Mutable bean for the table a ticket sits on: uid, area uid, name, times, table quantity, card
 * number, opening cashier uid and table number. details holds further TicketOnTable values of the
 * same type, so one entry can carry a list of others, and the class puts no limit on that depth.
 * The finished time, table quantity, opening cashier uid and table number have setters but no
 * getters here. Times are plain strings with no format check.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class TicketOnTable implements Serializable {
    /**
     * A boxed Long, so null means unset. This differs from openTableCashierUid, a primitive long
     * that defaults to 0.
     */
    private Long tableUid;
    private Long tableAreaUid;
    private String tableName;
    private String finishedTime;
    private String openingTime;
    private int tableQuantity;
    private List<TicketOnTable> details;
    private String tableCardNo;
    private long openTableCashierUid;
    private String tableNumber;

    public Long getTableUid() {
        return tableUid;
    }

    public void setTableUid(Long tableUid) {
        this.tableUid = tableUid;
    }

    public Long getTableAreaUid() {
        return tableAreaUid;
    }

    public void setTableAreaUid(Long tableAreaUid) {
        this.tableAreaUid = tableAreaUid;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setFinishedTime(String finishedTime) {
        this.finishedTime = finishedTime;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public void setTableQuantity(int tableQuantity) {
        this.tableQuantity = tableQuantity;
    }

    public List<TicketOnTable> getDetails() {
        return details;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getDetails.
     */
    public void setDetails(List<TicketOnTable> details) {
        this.details = details;
    }

    public String getTableCardNo() {
        return tableCardNo;
    }

    public void setTableCardNo(String tableCardNo) {
        this.tableCardNo = tableCardNo;
    }

    public void setOpenTableCashierUid(long openTableCashierUid) {
        this.openTableCashierUid = openTableCashierUid;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }
}
