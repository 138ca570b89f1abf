/*
 * Holds one page of a ticket history query: the tickets, the page size and a PostBackParameter.
 * Nested types describe each ticket, its items, its spend detail and its table opening time. Every
 * type here declares getters only, so their values are filled from outside this file.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class QueryTicketPagesResult implements Serializable {
    private PostBackParameter postBackParameter;
    private List<HistoryTicket> historyTickets;
    /**
     * A primitive int, so it reads 0 when never filled.
     */
    private int pageSize;

    public PostBackParameter getPostBackParameter() {
        return postBackParameter;
    }

    public List<HistoryTicket> getHistoryTickets() {
        return historyTickets;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * One past ticket. The primitive ids uid and customerUid read 0 when absent, while the object
     * fields read null.
     */
    public static class HistoryTicket implements Serializable {
        private String sn;
        private long uid;
        private String ticketType;
        private List<HistoryTicketItem> items;
        private long customerUid;
        private String customerName;
        private TicketOnTable ticketOnTable;
        /**
         * The total is a BigDecimal, so it keeps exact decimal amounts and is null when unset.
         */
        private BigDecimal totalAmount;
        private TicketSpendDetailDto ticketSpendDetail;
        private TicketOnTableOpeningTimeDTO ticketOnTableOpeningTime;
        private int invalid;

        public String getSn() {
            return sn;
        }

        public long getUid() {
            return uid;
        }

        public String getTicketType() {
            return ticketType;
        }

        public List<HistoryTicketItem> getItems() {
            return items;
        }

        public long getCustomerUid() {
            return customerUid;
        }

        public String getCustomerName() {
            return customerName;
        }

        public TicketOnTable getTicketOnTable() {
            return ticketOnTable;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public TicketSpendDetailDto getTicketSpendDetail() {
            return ticketSpendDetail;
        }

        public TicketOnTableOpeningTimeDTO getTicketOnTableOpeningTime() {
            return ticketOnTableOpeningTime;
        }

        public int getInvalid() {
            return invalid;
        }

        /**
         * One line of a history ticket that keeps only its quantity. The quantity is a BigDecimal,
         * so fractional amounts keep exact precision.
         */
        public static class HistoryTicketItem implements Serializable {
            private BigDecimal quantity;

            public BigDecimal getQuantity() {
                return quantity;
            }
        }
    }

    /**
     * Both fields are boxed Integers, so a missing people count or out-of-store value stays null
     * rather than 0. Unboxing them without a check throws NullPointerException.
     */
    public static class TicketSpendDetailDto implements Serializable {
        private Integer peopleNum;
        private Integer spendOutStore;

        public Integer getPeopleNum() {
            return peopleNum;
        }

        public Integer getSpendOutStore() {
            return spendOutStore;
        }
    }

    /**
     * The opening time is kept as a raw string and is not parsed here.
     */
    public static class TicketOnTableOpeningTimeDTO implements Serializable {
        private String openingTime;

        public String getOpeningTime() {
            return openingTime;
        }
    }
}
