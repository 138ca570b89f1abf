/*
 * Describes where an outside coupon may be used, as a serializable tree. The outer object holds a
 * use limit and two lists, and each list entry is one of the two nested static classes. Products
 * are identified by a barcode string and carry a BigDecimal quantity, while combo groups are
 * identified by a long uid. Every member is a plain accessor with no checks, so either list may be
 * null or empty when read.
 */
package cn.valririo.www.mo.outerCoupon;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * What a third-party coupon can be used on: products (by barcode) or combo groups, and how many may be used at once.
 */
public class ThirdCouponSuitableDetail implements Serializable {
    /**
     * A primitive long, so it reads 0 until set; this class places no range on it.
     */
    private long maxConsume;
    /**
     * Named as a set but typed as a List, so duplicates and order are whatever the sender
     * supplied.
     */
    private List<SuitableProduct> suitableProductSet;
    private List<SuitablePackage> suitablePackageSet;

    /** A product the coupon is good for, and how many of it one coupon covers. */
    public static class SuitableProduct implements Serializable {
        private String barcode;
        private String productName;
        /**
         * BigDecimal keeps fractional amounts such as 0.5 exact; it is null when unset.
         */
        private BigDecimal quantity;

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }
    }

    /** A combo group the coupon is good for. */
    public static class SuitablePackage implements Serializable {
        /**
         * A primitive long, so an unset uid reads 0 rather than null.
         */
        private long comboGroupUid;
        private String comboGroupName;

        public long getComboGroupUid() {
            return comboGroupUid;
        }

        public void setComboGroupUid(long comboGroupUid) {
            this.comboGroupUid = comboGroupUid;
        }

        public String getComboGroupName() {
            return comboGroupName;
        }

        public void setComboGroupName(String comboGroupName) {
            this.comboGroupName = comboGroupName;
        }
    }

    public long getMaxConsume() {
        return maxConsume;
    }

    public void setMaxConsume(long maxConsume) {
        this.maxConsume = maxConsume;
    }

    public List<SuitableProduct> getSuitableProductSet() {
        return suitableProductSet;
    }

    public void setSuitableProductSet(List<SuitableProduct> suitableProductSet) {
        this.suitableProductSet = suitableProductSet;
    }

    public List<SuitablePackage> getSuitablePackageSet() {
        return suitablePackageSet;
    }

    public void setSuitablePackageSet(List<SuitablePackage> suitablePackageSet) {
        this.suitablePackageSet = suitablePackageSet;
    }
}
