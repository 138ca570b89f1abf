/*
 * A serializable data holder for one order item in a hang order: product identity and name,
 * several prices and discounts, quantity, remarks, flags, grouping ids and an optional coupon. The
 * 20-argument constructor fills the core values, and setters fill the rest afterward; the class
 * does no calculation or checking of its own. Gson annotations fix the JSON keys for three fields.
 * The keys of the other fields follow their Java names, so renaming a field changes its key.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProductAttribute4Hang;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SocketHangOrderItem implements Serializable {
    /**
     * This class only stores flag and never compares it with these constants; callers use them to
     * read or set its meaning.
     */
    public static final int FLAG_QUICK = 2;
    public static final int FLAG_SERVING = 1;
    public static final int FLAG_UNSERVING = 0;
    /**
     * Fixed so that instances serialized earlier still deserialize after a recompile; changing it
     * makes those stored items unreadable.
     */
    private static final long serialVersionUID = 8007771329132293493L;
    private String barcode;
    /**
     * Has no annotation, so its JSON key follows this capitalised field name. The constructor
     * leaves it false.
     */
    private boolean DisableMergeAndSplit;
    private BigDecimal discount;
    private List<SdkProductAttribute4Hang> existingRemarks;
    /**
     * Boxed, so it may be null: the constructor stores whatever it receives, and unboxing
     * getFlag() without a check can throw.
     */
    private Integer flag;
    /**
     * Written as GroupBatchUId and also read from groupBatchUId; the constructor leaves it at 0.
     */
    @SerializedName(alternate = "groupBatchUId", value = "GroupBatchUId")
    private long GroupBatchUId = 0;
    private long giftParentProductUid;
    /**
     * Starts at -1 rather than 0 for objects built through the constructor, which never sets it.
     * An item with no group assigned therefore reads -1.
     */
    private long GroupUId = -1;
    private List<Long> guiderUids;
    private Boolean manualGift;
    private BigDecimal memberDiscount;
    private BigDecimal netAmount;
    private BigDecimal netProfit;
    private long orderUid;
    private String Package;
    /**
     * Written as productBuyingPrice and also read from ProductBuyingPrice, so both spellings land
     * in this field.
     */
    @SerializedName(alternate = "ProductBuyingPrice", value = "productBuyingPrice")
    private BigDecimal productBuyingPrice;
    private int productIsMemberDiscount;
    private BigDecimal productMemberPrice;
    private String productName;
    private BigDecimal productSellingPrice;
    private long productUid;
    private long promotionUid;
    private BigDecimal promotionalPrice;
    private BigDecimal quantity;
    private String remark;
    private String servingtime;
    private BigDecimal specifiedPrice;
    private BigDecimal taxFee;
    /**
     * Nested coupon data, written as thirdCoupon and also read from ThirdCoupon. It stays null
     * unless setThirdCoupon or deserialization supplies it.
     */
    @SerializedName(alternate = "ThirdCoupon", value = "thirdCoupon")
    private SocketThirdCouponInfo thirdCoupon;
    private long uid;

    /**
     * Sets 20 fields. barcode, DisableMergeAndSplit, giftParentProductUid, GroupBatchUId,
     * GroupUId, Package, promotionalPrice, specifiedPrice, taxFee and thirdCoupon keep their
     * defaults until their setters run. The two lists are stored by reference, so later changes
     * the caller makes to them show through the getters.
     */
    public SocketHangOrderItem(BigDecimal discount, BigDecimal memberDiscount, BigDecimal netAmount, BigDecimal netProfit, long orderUid, BigDecimal productBuyingPrice, int productIsMemberDiscount, BigDecimal productMemberPrice, String productName, BigDecimal productSellingPrice, long productUid, long promotionUid, BigDecimal quantity, long uid, String remark, List<SdkProductAttribute4Hang> existingRemarks, Integer flag, String servingtime, List<Long> guiderUids, Boolean manualGift) {
        this.discount = discount;
        this.memberDiscount = memberDiscount;
        this.netAmount = netAmount;
        this.netProfit = netProfit;
        this.orderUid = orderUid;
        this.productBuyingPrice = productBuyingPrice;
        this.productIsMemberDiscount = productIsMemberDiscount;
        this.productMemberPrice = productMemberPrice;
        this.productName = productName;
        this.productSellingPrice = productSellingPrice;
        this.productUid = productUid;
        this.promotionUid = promotionUid;
        this.quantity = quantity;
        this.uid = uid;
        // Goes through setRemark instead of assigning the field directly, so a subclass that
        // overrides setRemark also affects construction.
        setRemark(remark);
        this.existingRemarks = existingRemarks;
        this.flag = flag;
        this.servingtime = servingtime;
        this.guiderUids = guiderUids;
        this.manualGift = manualGift;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public BigDecimal getDiscount() {
        return this.discount;
    }

    public List<SdkProductAttribute4Hang> getExistingRemarks() {
        return this.existingRemarks;
    }

    public Integer getFlag() {
        return this.flag;
    }

    public long getGiftParentProductUid() {
        return this.giftParentProductUid;
    }

    public long getGroupBatchUId() {
        return this.GroupBatchUId;
    }

    public long getGroupUId() {
        return this.GroupUId;
    }

    public List<Long> getGuiderUids() {
        return this.guiderUids;
    }

    public Boolean getManualGift() {
        return this.manualGift;
    }

    public BigDecimal getMemberDiscount() {
        return this.memberDiscount;
    }

    public BigDecimal getNetAmount() {
        return this.netAmount;
    }

    public BigDecimal getNetProfit() {
        return this.netProfit;
    }

    public long getOrderUid() {
        return this.orderUid;
    }

    public String getPackage() {
        return this.Package;
    }

    public BigDecimal getProductBuyingPrice() {
        return this.productBuyingPrice;
    }

    public int getProductIsMemberDiscount() {
        return this.productIsMemberDiscount;
    }

    public BigDecimal getProductMemberPrice() {
        return this.productMemberPrice;
    }

    public String getProductName() {
        return this.productName;
    }

    public BigDecimal getProductSellingPrice() {
        return this.productSellingPrice;
    }

    public long getProductUid() {
        return this.productUid;
    }

    public long getPromotionUid() {
        return this.promotionUid;
    }

    public BigDecimal getPromotionalPrice() {
        return this.promotionalPrice;
    }

    public BigDecimal getQuantity() {
        return this.quantity;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getServingtime() {
        return this.servingtime;
    }

    public BigDecimal getSpecifiedPrice() {
        return this.specifiedPrice;
    }

    public BigDecimal getTaxFee() {
        return this.taxFee;
    }

    public SocketThirdCouponInfo getThirdCoupon() {
        return this.thirdCoupon;
    }

    public long getUid() {
        return this.uid;
    }

    public boolean isDisableMergeAndSplit() {
        return this.DisableMergeAndSplit;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setDisableMergeAndSplit(boolean disableMergeAndSplit) {
        this.DisableMergeAndSplit = disableMergeAndSplit;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setExistingRemarks(List<SdkProductAttribute4Hang> existingRemarks) {
        this.existingRemarks = existingRemarks;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public void setGiftParentProductUid(long giftParentProductUid) {
        this.giftParentProductUid = giftParentProductUid;
    }

    public void setGroupBatchUId(long GroupBatchUId) {
        this.GroupBatchUId = GroupBatchUId;
    }

    public void setGroupUId(long GroupUId) {
        this.GroupUId = GroupUId;
    }

    public void setGuiderUids(List<Long> guiderUids) {
        this.guiderUids = guiderUids;
    }

    public void setManualGift(Boolean manualGift) {
        this.manualGift = manualGift;
    }

    public void setMemberDiscount(BigDecimal memberDiscount) {
        this.memberDiscount = memberDiscount;
    }

    public void setNetAmount(BigDecimal netAmount) {
        this.netAmount = netAmount;
    }

    public void setNetProfit(BigDecimal netProfit) {
        this.netProfit = netProfit;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public void setPackage(String packageCount) {
        this.Package = packageCount;
    }

    public void setProductBuyingPrice(BigDecimal productBuyingPrice) {
        this.productBuyingPrice = productBuyingPrice;
    }

    public void setProductIsMemberDiscount(int productIsMemberDiscount) {
        this.productIsMemberDiscount = productIsMemberDiscount;
    }

    public void setProductMemberPrice(BigDecimal productMemberPrice) {
        this.productMemberPrice = productMemberPrice;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductSellingPrice(BigDecimal productSellingPrice) {
        this.productSellingPrice = productSellingPrice;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }

    public void setPromotionalPrice(BigDecimal promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setServingtime(String servingtime) {
        this.servingtime = servingtime;
    }

    public void setSpecifiedPrice(BigDecimal specifiedPrice) {
        this.specifiedPrice = specifiedPrice;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setThirdCoupon(SocketThirdCouponInfo thirdCoupon) {
        this.thirdCoupon = thirdCoupon;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
