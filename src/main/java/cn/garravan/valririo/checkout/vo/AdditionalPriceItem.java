package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An extra price on a basket line (a tag or option), per unit of the line. The key names the
 * tag; the value is its label.
 */
public class AdditionalPriceItem implements Serializable {
    private String key;
    private String value;
    private BigDecimal price = BigDecimal.ZERO;
    private BigDecimal quantity = BigDecimal.ONE;

    public AdditionalPriceItem() {
    }

    public AdditionalPriceItem(String key, String value, BigDecimal price, BigDecimal quantity) {
        this.key = key;
        this.value = value;
        this.price = price;
        this.quantity = quantity;
    }

    /** The extra money for one unit of the line. */
    public BigDecimal getMoney() {
        BigDecimal p = price == null ? BigDecimal.ZERO : price;
        return quantity == null ? p : p.multiply(quantity);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
