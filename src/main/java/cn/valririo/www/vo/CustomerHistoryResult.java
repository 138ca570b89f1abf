package cn.valririo.www.vo;

import java.io.Serializable;

public class CustomerHistoryResult implements Serializable {
    private PostBackParameter postBackParameter;
    private String customerHistoryTickets;
    private String pageSize;

    public PostBackParameter getPostBackParameter() {
        return postBackParameter;
    }

    public String getCustomerHistoryTickets() {
        return customerHistoryTickets;
    }

    public String getPageSize() {
        return pageSize;
    }
}
