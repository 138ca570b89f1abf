/*
 * Holds one product line of a booked order as plain fields that are set and read independently,
 * with no computed values. It is reached from Appointment through that class's products list, and
 * its attributes and images are lists of other types kept as given.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.AppointmentProductImage;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A product line of an appointment (a booked order): the product, quantity and discount, the chosen attributes, remarks and greeting, the cake photos and the bakery kitchen it goes to.
 */
public class ApProduct implements Serializable {
    /**
     * productUid is a Long and may be null, while groupBatchUId below is a long that reads 0 when
     * unset; a caller must check the former for null before unboxing.
     */
    private Long productUid;
    private BigDecimal quantity;
    /**
     * appointDiscount is paired with discountType, whose int codes are not defined here; the class
     * does not apply the discount to quantity or to any price.
     */
    private BigDecimal appointDiscount;
    private int discountType;
    private String remarks;
    private String greetings;
    private long groupBatchUId;
    private List<ProductAttribute> attributes;
    private List<AppointmentProductImage> images;
    /**
     * The two cross-store KDS values are Longs, null until set, and are set separately, so one may
     * be present without the other.
     */
    private Long crossStoreKdsSettingUid;
    private Long crossStoreKdsSettingUserId;
    /**
     * Discount details are a single string on this line, unlike the list of
     * TicketDiscountDetailDto on Appointment; nothing here parses it.
     */
    private String discountDetails;

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getAppointDiscount() {
        return appointDiscount;
    }

    public void setAppointDiscount(BigDecimal appointDiscount) {
        this.appointDiscount = appointDiscount;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public List<ProductAttribute> getAttributes() {
        return attributes;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setAttributes(List<ProductAttribute> attributes) {
        this.attributes = attributes;
    }

    public List<AppointmentProductImage> getImages() {
        return images;
    }

    public void setImages(List<AppointmentProductImage> images) {
        this.images = images;
    }

    public Long getCrossStoreKdsSettingUid() {
        return crossStoreKdsSettingUid;
    }

    public void setCrossStoreKdsSettingUid(Long crossStoreKdsSettingUid) {
        this.crossStoreKdsSettingUid = crossStoreKdsSettingUid;
    }

    public Long getCrossStoreKdsSettingUserId() {
        return crossStoreKdsSettingUserId;
    }

    public void setCrossStoreKdsSettingUserId(Long crossStoreKdsSettingUserId) {
        this.crossStoreKdsSettingUserId = crossStoreKdsSettingUserId;
    }

    public String getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(String discountDetails) {
        this.discountDetails = discountDetails;
    }
}
