/*
 * Describes one line of a discard record. It holds the product and reason uids, display texts such
 * as name, category, barcode and unit, a BigDecimal quantity, optional photos and a Product
 * object. Every field has a getter and a setter that stores the value as given, without checks.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.Product;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class DiscardItem implements Serializable {
    private long productUid;
    private long reasonUid;
    private String reason;
    private String name;
    private String category;
    private String barcode;
    /**
     * The quantity is a BigDecimal, so fractional amounts keep exact digits; it stays null until
     * it is set.
     */
    private BigDecimal quantity;
    /**
     * This is a boxed Long, so an unset unit uid stays null.
     * DiscardUnitDisplayResolver.resolveUnitName treats null and 0 the same way, as no unit, and
     * then falls back to a unit text.
     */
    private Long productUnitUid;
    /**
     * Free unit text. In resolveUnitName a text like this wins only when no unit of the product
     * matches the uid; if it is null or empty, that method uses the product's base unit name
     * instead.
     */
    private String unit;
    /**
     * Stored as given and may be null; nothing here replaces it with an empty list.
     */
    private List<Image> images;
    private Product product;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getReasonUid() {
        return reasonUid;
    }

    public void setReasonUid(long reasonUid) {
        this.reasonUid = reasonUid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * The cart product built for this line when the record is shown.
     */
    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * A photo of the discarded goods, as a path under the image base URL.
     */
    public static class Image implements Serializable {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
