package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class QueryTicketPagesResult implements Serializable {
    private PostBackParameter postBackParameter;
    private String historyTickets;
    private String pageSize;

    public PostBackParameter getPostBackParameter() {
        return postBackParameter;
    }

    public String getHistoryTickets() {
        return historyTickets;
    }

    public String getPageSize() {
        return pageSize;
    }

    public static class HistoryTicket implements Serializable {
        private String sn;
        private long uid;
        private int ticketType;
        private List<HistoryTicketItem> items;
        private long customerUid;
        private String customerName;
        private TicketOnTable ticketOnTable;
        private BigDecimal totalAmount;
        private BigDecimal ticketSpendDetail;
        private String ticketOnTableOpeningTime;
        private int invalid;

        public String getSn() {
            return sn;
        }

        public long getUid() {
            return uid;
        }

        public int getTicketType() {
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

        public BigDecimal getTicketSpendDetail() {
            return ticketSpendDetail;
        }

        public String getTicketOnTableOpeningTime() {
            return ticketOnTableOpeningTime;
        }

        public int getInvalid() {
            return invalid;
        }

        public static class HistoryTicketItem implements Serializable {
            private BigDecimal quantity;

            public BigDecimal getQuantity() {
                return quantity;
            }
        }
    }

    public static class TicketSpendDetailDto implements Serializable {
        private Integer peopleNum;
        private BigDecimal spendOutStore;

        public Integer getPeopleNum() {
            return peopleNum;
        }

        public BigDecimal getSpendOutStore() {
            return spendOutStore;
        }
    }

    public static class TicketOnTableOpeningTimeDTO implements Serializable {
        private String openingTime;

        public String getOpeningTime() {
            return openingTime;
        }
    }
}
