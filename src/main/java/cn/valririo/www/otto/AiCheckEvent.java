/*
 * An event object that carries one Product. It is created either with the product or empty and
 * then filled by setProduct; until then getProduct returns null.
 */
package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;

/**
 * A product recognised by the AI check.
 */
public class AiCheckEvent {
    private Product product;

    public AiCheckEvent() {
    }

    public AiCheckEvent(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
