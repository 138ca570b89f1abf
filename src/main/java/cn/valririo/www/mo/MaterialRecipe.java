package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A material a kitchen product is made from (a case product part), printed on the kitchen ticket: its name, the quantity per product and its unit.
 */
public class MaterialRecipe implements Serializable {
    private String name;
    private BigDecimal quantity;
    private String unitName;

    public MaterialRecipe() {
    }

    public MaterialRecipe(String name, BigDecimal quantity, String unitName) {
        this.name = name;
        this.quantity = quantity;
        this.unitName = unitName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
