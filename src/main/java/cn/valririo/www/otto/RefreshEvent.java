/*
 * Tells a screen to refresh. Only type is set by a constructor; the detail fields are filled
 * through setters and otherwise stay null or 0, so a receiver must allow for any of them being
 * unset.
 */
package cn.valririo.www.otto;

import android.content.Intent;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * Asks a screen to refresh: type names what changed (e.g. 29 new ads downloaded); content, data, order and delivery type carry the details.
 */
public class RefreshEvent {
    private int type;
    private String content;
    private ProductOrderAndItems productOrderAndItems;
    /**
     * A primitive that reads 0 when unset, so an unset value looks the same as delivery type 0.
     */
    private int deliveryTypeId;
    /**
     * An Android Intent, so extras of any kind can travel with the refresh; it is kept by
     * reference, not copied.
     */
    private Intent data;

    public RefreshEvent() {
    }

    public RefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ProductOrderAndItems getProductOrderAndItems() {
        return productOrderAndItems;
    }

    public void setProductOrderAndItems(ProductOrderAndItems productOrderAndItems) {
        this.productOrderAndItems = productOrderAndItems;
    }

    public int getDeliveryTypeId() {
        return deliveryTypeId;
    }

    public void setDeliveryTypeId(int deliveryTypeId) {
        this.deliveryTypeId = deliveryTypeId;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
