/*
 * Keeps one deposit history entry as plain fields with a getter and setter each, and no logic.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A change to a product a member keeps on deposit at the store (stored or taken out).
 */
public class SdkProductDepositHistory implements Serializable {
    private long uid;
    private long productUid;
    /**
     * Product name held beside productUid; nothing here keeps the two in step.
     */
    private String productName;
    /**
     * Quantity of the entry; null until set, with no sign or range check here.
     */
    private BigDecimal quantity;
    /**
     * Type as an int code; its values are not defined in this class.
     */
    private int type;
    /**
     * Time as a plain String; no format is parsed here.
     */
    private String datetime;
    private String remark;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
