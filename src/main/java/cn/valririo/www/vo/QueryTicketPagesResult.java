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
        private long uid;
        private String sn;
        private TicketOnTable ticketOnTable;
        private BigDecimal ticketSpendDetail;
        private String ticketOnTableOpeningTime;
        private int invalid;
        private List<SdkStockFlowItemExtVariance> items;
        private long customerUid;
        private String customerName;
        private BigDecimal totalAmount;
        private int ticketType;

        public long getUid() {
            return uid;
        }

        public String getSn() {
            return sn;
        }

        public TicketOnTable getTicketOnTable() {
            return ticketOnTable;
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

        public List<SdkStockFlowItemExtVariance> getItems() {
            return items;
        }

        public long getCustomerUid() {
            return customerUid;
        }

        public String getCustomerName() {
            return customerName;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public int getTicketType() {
            return ticketType;
        }
    }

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

    public static class TicketOnTableOpeningTimeDTO implements Serializable {
        private String openingTime;

        public String getOpeningTime() {
            return openingTime;
        }
    }
}
