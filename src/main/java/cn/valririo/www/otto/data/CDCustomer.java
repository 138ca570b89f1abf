/*
 * Carries the customer fields the customer display needs as a flat mutable holder. The only
 * constructor takes no arguments, so every field is filled through its setter, and any field left
 * unset reads as 0 or null.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;

/**
 * The customer as the customer display shows it.
 */
public class CDCustomer {
    /**
     * A primitive long, 0 until set.
     */
    private long id;
    private String name;
    private String number;
    /**
     * Balance and points are BigDecimal, so decimal amounts keep their exact value; both are null
     * until set.
     */
    private BigDecimal money;
    private BigDecimal point;
    /**
     * A path to the photo rather than the image itself; null when unset.
     */
    private String photoPath;
    /**
     * The category as a name string, not an object.
     */
    private String customerCategoryName;

    public CDCustomer() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getCustomerCategoryName() {
        return customerCategoryName;
    }

    public void setCustomerCategoryName(String customerCategoryName) {
        this.customerCategoryName = customerCategoryName;
    }
}
