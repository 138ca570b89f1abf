package app.selling;

import java.util.List;

import cn.valririo.www.vo.ShoppingCardCost;

/** The shopping-card costs of a sale (what each card pays). */
final class ShoppingCardCosts {
    private final List<ShoppingCardCost> shoppingCardCosts;

    ShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }

    List<ShoppingCardCost> getShoppingCardCosts() {
        return shoppingCardCosts;
    }
}
