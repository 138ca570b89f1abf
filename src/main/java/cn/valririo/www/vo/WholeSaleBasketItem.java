/*
 * Write-only wholesale basket line: product uid and name, quantity, unit, manual sell price,
 * selected product tag uids and a comment. Every member is a setter, so nothing in the class reads
 * the values back.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class WholeSaleBasketItem implements Serializable {
    private BigDecimal manualSellPrice;
    private String unit;
    private List<Long> selectedProductTagUids;
    private long productUid;
    private String productName;
    private BigDecimal quantity;
    private String comment;

    public void setManualSellPrice(BigDecimal manualSellPrice) {
        this.manualSellPrice = manualSellPrice;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list change this item.
     */
    public void setSelectedProductTagUids(List<Long> selectedProductTagUids) {
        this.selectedProductTagUids = selectedProductTagUids;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
