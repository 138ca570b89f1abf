package cn.valririo.www.otto;

import java.util.List;

/**
 * Result of a hang (table order) action: type the action, result 112233 on success, msg the error text; sameId of the table group and the uids of receipts deleted.
 */
public class HangEvent {
    private int type;
    private int result;
    private String msg;
    private long sameId;
    private List<Long> deleteReceiptUids;

    public HangEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }
}
