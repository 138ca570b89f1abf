/*
 * Records one counted product in a stocktaking scheme task, pairing the product object with the
 * counted quantity and record dates. Equality and hashing use the scheme uid, task uid and
 * product, while ordering goes by the product alone. Setting an RFID EPC does not keep it on this
 * object but saves a separate link record through the EPC repository, and update reloads the
 * product's stock from the product table. convertToProduct hands the product and quantity on as a
 * Product.
 */
package cn.valririo.www.vo;

import android.text.TextUtils;

import app.db.ProductTable;
import db.StocktakingRfidCardEpcRepository;

import cn.valririo.www.mo.Product;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * 盘点结果记录
 */

public class StocktakingSchemeTaskResult implements Serializable, Comparable<StocktakingSchemeTaskResult> {
    /**
     * 库存盘点方案数据ID
     */
    private long schemeUid;
    /**
     * 库存盘点方案任务数据ID
     */
    private long schemeTaskUid;
    /**
     * 商品信息
     */
    private SdkProduct sdkProduct;
    /**
     * 盘点数量
     */
    private BigDecimal quantity;
    private long id;
    /** The product's uid: the column the stored results are found by. */
    private long uid;
    private int schemeUserId;
    /**
     * 创建盘点记录日期
     */
    private Date createDatetime;
    /**
     * Sync更新日期
     */
    private Date sysUpdateDatetime;

    /**
     * sdkProduct must be non-null, since its uid is read at once; uid is copied only here, so a
     * later setSdkProduct leaves it at the first product's uid.
     */
    public StocktakingSchemeTaskResult(long schemeUid, long schemeTaskUid, SdkProduct sdkProduct) {
        this.schemeUid = schemeUid;
        this.schemeTaskUid = schemeTaskUid;
        this.sdkProduct = sdkProduct;
        this.uid = sdkProduct.getUid();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StocktakingSchemeTaskResult that = (StocktakingSchemeTaskResult) o;
        // id, uid, quantity, user and dates are ignored, so two results for the same scheme, task
        // and product are equal even with different counts; hashCode hashes the same three fields
        // to stay consistent with this.
        return schemeUid == that.schemeUid &&
                schemeTaskUid == that.schemeTaskUid &&
                Objects.equals(sdkProduct, that.sdkProduct);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schemeUid, schemeTaskUid, sdkProduct);
    }

    public void setRfidCardEpc(String rfidCardEpc) {
        // A null or empty EPC is dropped without touching the repository; otherwise each call
        // saves a new record tying the EPC to this task uid and product uid.
        if (TextUtils.isEmpty(rfidCardEpc)) {
            return;
        }
        StocktakingSchemeTaskResultOfRfidCardEpc mStocktakingSchemeTaskResultOfRfidCardEpc = new StocktakingSchemeTaskResultOfRfidCardEpc();
        mStocktakingSchemeTaskResultOfRfidCardEpc.setSchemetaskUid(schemeTaskUid);
        mStocktakingSchemeTaskResultOfRfidCardEpc.setProductUid(sdkProduct.getUid());
        mStocktakingSchemeTaskResultOfRfidCardEpc.setRfidCardEpc(rfidCardEpc);
        StocktakingRfidCardEpcRepository.getInstance().save(mStocktakingSchemeTaskResultOfRfidCardEpc);
    }

    public void update() {
        // Overwrites the product's stock with the value stored for its uid, so it reflects the
        // table at the time of the call.
        BigDecimal mStock = ProductTable.getInstance().findStock(sdkProduct.getUid());
        sdkProduct.setStock(mStock);
        sdkProduct.getBaseUnitName();
    }

    @Override
    public int compareTo(StocktakingSchemeTaskResult another) {
        // Order is decided by the product's own compareTo, so the task and scheme uids play no
        // part in sorting.
        return sdkProduct.compareTo(another.sdkProduct);
    }

    public Product convertToProduct() {
        // quantity is passed as it is, so it is null unless setQuantity was called first.
        return new Product(sdkProduct, quantity);
    }

    public Date getCreateDatetime() {
        return createDatetime;
    }

    public long getId() {
        return id;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public long getSchemeTaskUid() {
        return schemeTaskUid;
    }

    public long getSchemeUid() {
        return schemeUid;
    }

    public int getSchemeUserId() {
        return schemeUserId;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public Date getSysUpdateDatetime() {
        return sysUpdateDatetime;
    }

    public void setCreateDatetime(Date createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setSchemeTaskUid(long schemeTaskUid) {
        this.schemeTaskUid = schemeTaskUid;
    }

    public void setSchemeUid(long schemeUid) {
        this.schemeUid = schemeUid;
    }

    public void setSchemeUserId(int schemeUserId) {
        this.schemeUserId = schemeUserId;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public void setSysUpdateDatetime(Date sysUpdateDatetime) {
        this.sysUpdateDatetime = sysUpdateDatetime;
    }
}
