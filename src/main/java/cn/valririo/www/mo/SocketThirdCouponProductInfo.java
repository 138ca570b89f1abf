/*
 * Pairs a product uid with a quantity for one product covered by a SocketThirdCouponInfo. Both
 * values are written in camelCase and also read from capitalised spellings.
 */
package cn.valririo.www.mo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class SocketThirdCouponProductInfo implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Reads ProductUId, ProductUid or productUid into one long; if none is present, the value is
     * 0.
     */
    @SerializedName(alternate = {"ProductUId", "ProductUid"}, value = "productUid")
    private long productUid;
    @SerializedName(alternate = "Quantity", value = "quantity")
    private BigDecimal quantity;

    public long getProductUid() {
        return this.productUid;
    }

    public BigDecimal getQuantity() {
        return this.quantity;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
