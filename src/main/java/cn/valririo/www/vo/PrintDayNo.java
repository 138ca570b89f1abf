package cn.valririo.www.vo;

import java.io.Serializable;

public class PrintDayNo implements Serializable {
    private long ticketUid;
    private String webOrderNo;
    private long hangReceiptUid;
    private String dayNo;

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public void setHangReceiptUid(long hangReceiptUid) {
        this.hangReceiptUid = hangReceiptUid;
    }

    public void setDayNo(String dayNo) {
        this.dayNo = dayNo;
    }
}
