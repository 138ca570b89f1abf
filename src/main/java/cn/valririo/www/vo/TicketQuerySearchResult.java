/*
 * Read-only page of ticket search results plus a rollId string. Each item pairs a SearchTicket,
 * holding only its uid, with a ProductOrderInfo, holding only a source category.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class TicketQuerySearchResult implements Serializable {
    private List<TicketQuerySearchItem> list;
    private String rollId;

    public List<TicketQuerySearchItem> getList() {
        return list;
    }

    public String getRollId() {
        return rollId;
    }

    public static class TicketQuerySearchItem implements Serializable {
        private SearchTicket ticket;
        private ProductOrderInfo productOrderInfo;

        public SearchTicket getTicket() {
            return ticket;
        }

        public ProductOrderInfo getProductOrderInfo() {
            return productOrderInfo;
        }
    }

    public static class SearchTicket implements Serializable {
        /**
         * Boxed, so it is null when unset; the same holds for sourceCategory. No type in this file
         * has setters, so every field is null on a new instance.
         */
        private Long uid;

        public Long getUid() {
            return uid;
        }
    }

    public static class ProductOrderInfo implements Serializable {
        private Integer sourceCategory;

        public Integer getSourceCategory() {
            return sourceCategory;
        }
    }
}
