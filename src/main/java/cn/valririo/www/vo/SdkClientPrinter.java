/*
 * A plain bean of one printer's settings: ids, name, restaurant area, several rule strings, print
 * size and sort, and create and update times, each with a getter and setter. The rule fields are
 * kept as raw strings and are not parsed here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.Date;

/** A receipt printer of the store's client printer list, as synced. */
public class SdkClientPrinter implements Serializable {
    private int id;
    private int userId;
    /**
     * The long uid and the int id are separate fields, and both are kept.
     */
    private long uid;
    private String name;
    private String restaurantArea;
    private String clientPrintTypeRule;
    /**
     * Print size and sort are stored as given, with no range check.
     */
    private int printSize;
    /**
     * Unlike ReceiptPrintContext, which takes a boxed sort that may be null, this is a primitive
     * that reads 0 when unset.
     */
    private int printSort;
    private String portTypeRule;
    private String printOrderTypeRule;
    /**
     * The Date getters and setters hand over the same Date object without copying. Changing that
     * Date after a set or get changes the stored value.
     */
    private Date createDatetime;
    private Date sysUpdateDatetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRestaurantArea() {
        return restaurantArea;
    }

    public void setRestaurantArea(String restaurantArea) {
        this.restaurantArea = restaurantArea;
    }

    public String getClientPrintTypeRule() {
        return clientPrintTypeRule;
    }

    public void setClientPrintTypeRule(String clientPrintTypeRule) {
        this.clientPrintTypeRule = clientPrintTypeRule;
    }

    public int getPrintSize() {
        return printSize;
    }

    public void setPrintSize(int printSize) {
        this.printSize = printSize;
    }

    public int getPrintSort() {
        return printSort;
    }

    public void setPrintSort(int printSort) {
        this.printSort = printSort;
    }

    public String getPortTypeRule() {
        return portTypeRule;
    }

    public void setPortTypeRule(String portTypeRule) {
        this.portTypeRule = portTypeRule;
    }

    public String getPrintOrderTypeRule() {
        return printOrderTypeRule;
    }

    public void setPrintOrderTypeRule(String printOrderTypeRule) {
        this.printOrderTypeRule = printOrderTypeRule;
    }

    public Date getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(Date createDatetime) {
        this.createDatetime = createDatetime;
    }

    public Date getSysUpdateDatetime() {
        return sysUpdateDatetime;
    }

    public void setSysUpdateDatetime(Date sysUpdateDatetime) {
        this.sysUpdateDatetime = sysUpdateDatetime;
    }
}
