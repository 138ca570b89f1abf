/*
 * Describes one product line: its barcode, name, description, price, quantity, amount and remark.
 * Every field is set and read independently.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AliPayProductItem implements Serializable {
    private String barcode;
    private String itemDesc;
    private String name;

    /**
     * amount is not derived from price and quantity here: with price 2.50 and quantity 3 it reads
     * 7.50 only if the sender set it so, and all three are null until set.
     */
    private BigDecimal amount;
    private BigDecimal price;
    private BigDecimal quantity;
    private String remark;

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getRemark() {
        return remark;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
