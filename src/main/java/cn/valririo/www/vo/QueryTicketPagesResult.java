package cn.valririo.www.vo;

import java.io.Serializable;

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
}
