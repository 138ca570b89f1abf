package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ShoppingCardResult implements Serializable {
    private BigDecimal shoppingCardCostAmount;
    private List<Object> shoppingCardCosts;

    public BigDecimal getShoppingCardCostAmount() {
        return shoppingCardCostAmount;
    }

    public void setShoppingCardCostAmount(BigDecimal shoppingCardCostAmount) {
        this.shoppingCardCostAmount = shoppingCardCostAmount;
    }

    public List<Object> getShoppingCardCosts() {
        return shoppingCardCosts;
    }

    public void setShoppingCardCosts(List<Object> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }
}
