/*
 * Holds one product attribute as a serializable value: its code, name, group, text value and
 * quantities. reloadAttributeIfNoCode fills a missing code from the stored row with the same uid
 * through ProductAttributeDao. getAttributeName(boolean) joins group and name for display. The
 * value is kept as text, and the BigDecimal setter converts it through toPlainString. deepCopy
 * round-trips the whole object graph, including flavorProduct, through Java serialization.
 */
package cn.valririo.www.vo;

import app.db.ProductAttributeDao;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class SdkProductAttribute implements Serializable {
    private long packageUid;
    private int sortValue;
    private String attributeCode;
    private int selectedQty;
    private String attributeValue;
    private String attributeName;
    private long uid;
    private SdkFlavorProduct flavorProduct;
    private String originalAttributeValue;
    private String attributeGroup;
    private BigDecimal quantity;
    private BigDecimal attributeOriginalValue;

    /**
     * Boxed so that an unset value stays null rather than becoming 0. Only null and 1 let the
     * price take part in discounts, so 0 or any other number excludes it.
     */
    private Integer enjoyDiscount;

    /**
     * When this attribute has no code, reloads code, name and group from the stored attribute
     * with the same uid. Nothing changes when no stored attribute is found.
     */
    public void reloadAttributeIfNoCode() {
        if (attributeCode != null && !attributeCode.isEmpty()) {
            return;
        }
        // A uid of 0 is the default of the long field, so there is nothing to look up.
        if (uid == 0L) {
            return;
        }
        // The uid is passed as the text argument for the query's single placeholder. Only the
        // first returned row is used.
        ArrayList<SdkProductAttribute> stored = ProductAttributeDao.getInstance()
                .query("uid=?", new String[]{String.valueOf(uid)});
        if (stored == null || stored.isEmpty() || stored.get(0) == null) {
            return;
        }
        SdkProductAttribute found = stored.get(0);
        // The code is always copied from the stored row, even when it is null there. Name and
        // group below are filled only when missing, so locally set values win.
        attributeCode = found.getAttributeCode();
        if (attributeName == null || attributeName.isEmpty()) {
            attributeName = found.getAttributeName();
        }
        if (attributeGroup == null || attributeGroup.isEmpty()) {
            attributeGroup = found.getAttributeGroup();
        }
    }

    /**
     * The attribute name; with withGroup and a non-empty group, "group:name".
     */
    public String getAttributeName(boolean withGroup) {
        // Example: group "Size" and name "Large" give "Size:Large". A null name with group "Size"
        // gives "Size:". Without a group, a null name comes back as null.
        if (withGroup && attributeGroup != null && !attributeGroup.isEmpty()) {
            return attributeGroup + ":" + (attributeName == null ? "" : attributeName);
        }
        return attributeName;
    }

    /**
     * Whether this attribute's price takes part in discounts. Unset counts as yes.
     */
    public boolean enjoyDiscount() {
        return enjoyDiscount == null || enjoyDiscount.intValue() == 1;
    }

    public Integer getEnjoyDiscount() {
        return enjoyDiscount;
    }

    public void setEnjoyDiscount(Integer enjoyDiscount) {
        this.enjoyDiscount = enjoyDiscount;
    }

    /**
     * Stores a price value as its plain text.
     */
    public void setAttributeValue(BigDecimal attributeValue) {
        // toPlainString avoids exponent notation, so a value of 1E+3 is stored as "1000" rather
        // than "1E+3". A null argument clears the value.
        this.attributeValue = attributeValue == null ? null : attributeValue.toPlainString();
    }

    /**
     * A full copy made through Java serialization, so later edits of either side stay apart.
     */
    public SdkProductAttribute deepCopy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The object stream is closed before reading so that all of its buffered bytes reach
            // the array.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (SdkProductAttribute) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // Every object reachable from this one, flavorProduct included, must be serializable.
            // Otherwise writeObject throws NotSerializableException, an IOException, which
            // surfaces here unchecked with the original cause kept.
            throw new IllegalStateException("SdkProductAttribute copy failed", e);
        }
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public int getSortValue() {
        return sortValue;
    }

    public String getAttributeCode() {
        return attributeCode;
    }

    public void setAttributeCode(String attributeCode) {
        this.attributeCode = attributeCode;
    }

    public int getSelectedQty() {
        return selectedQty;
    }

    public void setSelectedQty(int selectedQty) {
        this.selectedQty = selectedQty;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkFlavorProduct getFlavorProduct() {
        return flavorProduct;
    }

    public String getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(String originalAttributeValue) {
        this.originalAttributeValue = originalAttributeValue;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setAttributeOriginalValue(BigDecimal attributeOriginalValue) {
        this.attributeOriginalValue = attributeOriginalValue;
    }
}
