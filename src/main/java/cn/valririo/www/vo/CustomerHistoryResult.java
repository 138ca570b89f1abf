/*
 * Holds one page of a customer's ticket history: a post-back parameter, a page size, and tickets
 * that each carry their own lines. All three classes have getters only, so nothing in them writes
 * their fields. Both list getters return a fresh empty list instead of null, so callers can loop
 * without a null check.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CustomerHistoryResult implements Serializable {
    private PostBackParameter postBackParameter;
    private List<CustomerHistoryTicket> customerHistoryTickets;
    private int pageSize;

    public PostBackParameter getPostBackParameter() {
        return postBackParameter;
    }

    public List<CustomerHistoryTicket> getCustomerHistoryTickets() {
        // When the field is null, each call builds a new empty ArrayList, so items added to that
        // list are not kept and the field stays null.
        return customerHistoryTickets == null ? new ArrayList<>() : customerHistoryTickets;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * One ticket of a customer's history, with its lines.
     */
    public static class CustomerHistoryTicket implements Serializable {
        private String datetime;
        private int reversed;
        private int refund;
        private String webOrderNo;
        /**
         * The ticket total is a BigDecimal, so amounts keep their exact decimal digits; it may be
         * null, because this getter has no fallback.
         */
        private BigDecimal totalAmount;
        private List<CustomerHistoryTicketItem> ticketItems;

        public String getDatetime() {
            return datetime;
        }

        public int getReversed() {
            return reversed;
        }

        public int getRefund() {
            return refund;
        }

        public String getWebOrderNo() {
            return webOrderNo;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public List<CustomerHistoryTicketItem> getTicketItems() {
            // Works like the outer list getter: a null field gives a new empty list each time, and
            // changes made to that list are lost.
            return ticketItems == null ? new ArrayList<>() : ticketItems;
        }
    }

    /**
     * One line of a history ticket.
     */
    public static class CustomerHistoryTicketItem implements Serializable {
        private long productUid;
        private String name;
        private BigDecimal sellPrice;
        private BigDecimal quantity;
        private BigDecimal totalAmount;

        public long getProductUid() {
            return productUid;
        }

        public String getName() {
            return name;
        }

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }
    }
}
