package cn.valririo.www.mo.appointment;

import java.io.Serializable;

/**
 * A kitchen order sent to a bakery kitchen display of another store: the display number, the user it goes to, and the order as JSON.
 */
public class KdsBakePrintInfo implements Serializable {
    private long uid;
    private String kdsNo;
    private long toUserId;
    private String printContent;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getKdsNo() {
        return kdsNo;
    }

    public void setKdsNo(String kdsNo) {
        this.kdsNo = kdsNo;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getPrintContent() {
        return printContent;
    }

    public void setPrintContent(String printContent) {
        this.printContent = printContent;
    }
}
