/*
 * Holds one counted product with its plan, participant, unit and tag data. Its one piece of logic
 * is convertToProduct, which builds a Product from part of those fields. All other members are
 * plain accessors that store values as given.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProduct;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One product counted in a stock-taking (check) plan: the product, the counted quantity and unit, the plan and participant it was counted for, and the RFID tags read for it.
 */
public class SdkProductCK implements Serializable {
    private long uid;
    /**
     * Kept apart from uid; both are 0 until set.
     */
    private long syncUid;
    /**
     * planUid, participantUid and productUnitUid are boxed Longs and may be null, unlike the
     * primitive uids.
     */
    private Long planUid;
    private Long participantUid;
    private SdkProduct sdkProduct;
    /**
     * Counted quantity, in the unit named by updateUnitName; convertToProduct passes it as the
     * quantity of the new Product.
     */
    private BigDecimal updateStock;
    private Long productUnitUid;
    private String updateUnitName;
    private String remarks;
    /**
     * RFID tag EPCs read for this line; convertToProduct carries neither these nor planUid,
     * participantUid, uid or syncUid into the Product.
     */
    private List<String> rfidCardEpcs;

    /** The counted line as a cart line: the product with the counted quantity and unit. */
    public Product convertToProduct() {
        // The quantity goes into the Product constructor together with sdkProduct, so both should
        // be set before calling; how a null one is handled depends on Product.
        Product product = new Product(sdkProduct, updateStock);
        // Unit uid, unit name and remarks are set after construction, so they override whatever
        // the constructor put there; a null productUnitUid is passed on as is.
        product.setProductUnitUid(productUnitUid);
        product.setProductUnitName(updateUnitName);
        product.setRemarks(remarks);
        return product;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSyncUid() {
        return syncUid;
    }

    public void setSyncUid(long syncUid) {
        this.syncUid = syncUid;
    }

    public Long getPlanUid() {
        return planUid;
    }

    public void setPlanUid(Long planUid) {
        this.planUid = planUid;
    }

    public Long getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(Long participantUid) {
        this.participantUid = participantUid;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    public void setUpdateStock(BigDecimal updateStock) {
        this.updateStock = updateStock;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getUpdateUnitName() {
        return updateUnitName;
    }

    public void setUpdateUnitName(String updateUnitName) {
        this.updateUnitName = updateUnitName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<String> getRfidCardEpcs() {
        return rfidCardEpcs;
    }

    public void setRfidCardEpcs(List<String> rfidCardEpcs) {
        this.rfidCardEpcs = rfidCardEpcs;
    }
}
