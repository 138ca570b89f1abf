/*
 * Describes one kitchen product line. It holds names, price, quantity, remarks, combo name, time,
 * image path and unit name. It also holds the ids of the line, its order and its product, lists of
 * material recipes and product attributes, and an auxiliary-unit quantity. It is a plain holder:
 * each field has its own accessors, and the lists and object fields are stored and returned as the
 * same references, not copies.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.AuxiliaryUnitQuantity;

import cn.valririo.www.vo.SdkProductAttribute;
import java.util.List;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkKitchenProductItem implements Serializable {
    private String name;
    /**
     * Held beside name; neither String is checked or trimmed here.
     */
    private String numberName;
    /**
     * Price and quantity are BigDecimal and null until set; no line total is computed from them
     * here, so any amount must be worked out by the caller.
     */
    private BigDecimal price;
    private BigDecimal qty;
    private String remarks;
    /**
     * Uid of this line, kept apart from orderUid and productUid below; all three are 0 until set.
     */
    private long uid;

    public String getName() {
        return name;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
    private String comboName;
    /**
     * Time of the line as a plain String; no format is parsed here.
     */
    private String datetime;
    /**
     * The recipe and attribute lists stay null when never set, so callers must check before
     * iterating them.
     */
    private List<MaterialRecipe> materialRecipes;
    private long orderUid;
    private String productImgPath;
    private long productUid;
    private List<SdkProductAttribute> sdkProductAttributes;

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public List<MaterialRecipe> getMaterialRecipes() {
        return materialRecipes;
    }

    public void setMaterialRecipes(List<MaterialRecipe> materialRecipes) {
        this.materialRecipes = materialRecipes;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public String getProductImgPath() {
        return productImgPath;
    }

    public void setProductImgPath(String productImgPath) {
        this.productImgPath = productImgPath;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getUid() {
        return uid;
    }

    private String productUnitName;
    /**
     * Quantity in an auxiliary unit, held beside productUnitName; the two are set separately, and
     * nothing here keeps them consistent.
     */
    private AuxiliaryUnitQuantity auxiliaryUnitQuantity;

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public AuxiliaryUnitQuantity getAuxiliaryUnitQuantity() {
        return auxiliaryUnitQuantity;
    }

    public void setAuxiliaryUnitQuantity(AuxiliaryUnitQuantity auxiliaryUnitQuantity) {
        this.auxiliaryUnitQuantity = auxiliaryUnitQuantity;
    }
}
