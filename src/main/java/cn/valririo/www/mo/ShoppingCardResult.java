/*
 * Pairs the amount the shopping cards cover with the per-card cost entries behind it. Nothing here
 * checks that the entries add up to the amount.
 */
package cn.valririo.www.mo;

import java.util.ArrayList;

import cn.valririo.www.vo.ShoppingCardCost;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * What shopping cards pay on an order: the total taken from the cards and the cards actually used, each with its part.
 */
public class ShoppingCardResult implements Serializable {
    private BigDecimal shoppingCardCostAmount;
    /**
     * Starts as an empty ArrayList, so the one-argument constructor yields an empty list, not
     * null: new ShoppingCardResult(BigDecimal.ZERO).getShoppingCardCosts().isEmpty() is true.
     */
    private List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();

    public ShoppingCardResult(BigDecimal shoppingCardCostAmount) {
        this.shoppingCardCostAmount = shoppingCardCostAmount;
    }

    /**
     * Keeps the given list itself, so a null argument makes the getter return null and later
     * changes to the caller's list show here.
     */
    public ShoppingCardResult(BigDecimal shoppingCardCostAmount, List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCostAmount = shoppingCardCostAmount;
        this.shoppingCardCosts = shoppingCardCosts;
    }

    public BigDecimal getShoppingCardCostAmount() {
        return shoppingCardCostAmount;
    }

    public void setShoppingCardCostAmount(BigDecimal shoppingCardCostAmount) {
        this.shoppingCardCostAmount = shoppingCardCostAmount;
    }

    public List<ShoppingCardCost> getShoppingCardCosts() {
        return shoppingCardCosts;
    }

    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }
}
