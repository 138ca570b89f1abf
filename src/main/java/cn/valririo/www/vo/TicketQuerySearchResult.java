package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketQuerySearchResult implements Serializable {

    public static class TicketQuerySearchItem implements Serializable {
    }
}
