/*
 * Builds up a sale for a third-party payment terminal through setters only. The outer object
 * carries the ticket totals; its inner classes hold one payment each and one product line each,
 * and a product line carries its own attribute list. With no getters, the fields are reachable
 * only through reflection, the way a JSON serializer reads them.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.math.BigDecimal;
import java.util.List;

/**
 * The sale as sent (JSON) to a third-party payment terminal: totals, the payment and the items.
 */
public class ThirdPayOrderInfo {
    private String ticketStoreAppIdOrAccount;
    private String dateTime;
    /**
     * Amounts are BigDecimal, so totals, rounding and discounts keep their exact decimal value.
     */
    private BigDecimal totalAmount;
    private String externalOrderNo;
    private BigDecimal rounding;
    private String ticketType;
    private BigDecimal discount;
    /**
     * The lists are stored as passed, not copied, so later changes to the caller's list show up
     * here.
     */
    private List<ThirdPayment> thirdPayments;
    private List<ThirdProductItem> thirdProductItems;

    public void setTicketStoreAppIdOrAccount(String ticketStoreAppIdOrAccount) {
        this.ticketStoreAppIdOrAccount = ticketStoreAppIdOrAccount;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setThirdPayments(List<ThirdPayment> thirdPayments) {
        this.thirdPayments = thirdPayments;
    }

    public void setThirdProductItems(List<ThirdProductItem> thirdProductItems) {
        this.thirdProductItems = thirdProductItems;
    }

    /**
     * Non-static, so it is created through an order instance, as info.new ThirdPayment(). It names
     * one payment and its amount.
     */
    public class ThirdPayment {
        private BigDecimal amount;
        private String name;

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One sold product line. Price, quantity, discounts and line total are kept as given; nothing
     * here computes totalAmount from the others.
     */
    public class ThirdProductItem {
        /**
         * A primitive long, so an item whose uid was never set carries 0 rather than null.
         */
        private long productUid;
        private String name;
        private BigDecimal sellPrice;
        private BigDecimal quantity;
        private BigDecimal discount;
        private BigDecimal customerDiscount;
        /** 1 when customerDiscount applies. */
        private BigDecimal isCustomerDiscount;
        private BigDecimal totalAmount;
        private List<ThirdProductAttribute> thirdProductAttributes;

        public void setProductUid(long productUid) {
            this.productUid = productUid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSellPrice(BigDecimal sellPrice) {
            this.sellPrice = sellPrice;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        public void setDiscount(BigDecimal discount) {
            this.discount = discount;
        }

        public void setCustomerDiscount(BigDecimal customerDiscount) {
            this.customerDiscount = customerDiscount;
        }

        public void setIsCustomerDiscount(BigDecimal isCustomerDiscount) {
            this.isCustomerDiscount = isCustomerDiscount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setThirdProductAttributes(List<ThirdProductAttribute> thirdProductAttributes) {
            this.thirdProductAttributes = thirdProductAttributes;
        }

        /**
         * Nested in ThirdProductItem, so creating one needs an item instance, as item.new
         * ThirdProductAttribute(). It holds one name/value pair.
         */
        public class ThirdProductAttribute {
            private String attributeName;
            private String attributeValue;

            public void setAttributeName(String attributeName) {
                this.attributeName = attributeName;
            }

            public void setAttributeValue(String attributeValue) {
                this.attributeValue = attributeValue;
            }
        }
    }
}
