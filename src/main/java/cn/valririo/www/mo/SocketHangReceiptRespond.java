/*
 * Carries a reply about held receipts: an account, status, message and type, the held orders
 * themselves, and two maps keyed by Long, one grouping held orders and one listing table uids.
 * Fields start null or 0, and each setter keeps the reference it receives, so maps and lists stay
 * shared with the caller.
 */
package cn.valririo.www.mo;

import java.util.Map;

import java.io.Serializable;
import java.util.List;

public class SocketHangReceiptRespond implements Serializable {
    private String account;
    private String message;
    /**
     * Groups held orders under a Long key; null until set, and nothing here keeps it in step with
     * socketHangOrders.
     */
    private Map<Long, List<SocketHangOrder>> sameIdMap;
    private List<SocketHangOrder> socketHangOrders;
    private String status;
    /**
     * Maps a Long key to a list of table uids; null until set, so readers check before iterating.
     */
    private Map<Long, List<Long>> tableUidMap;
    private int type;
    /**
     * Plain int, 0 until set; nothing here limits which values it may hold.
     */
    private int versionType;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<Long, List<SocketHangOrder>> getSameIdMap() {
        return sameIdMap;
    }

    public void setSameIdMap(Map<Long, List<SocketHangOrder>> sameIdMap) {
        this.sameIdMap = sameIdMap;
    }

    public List<SocketHangOrder> getSocketHangOrders() {
        return socketHangOrders;
    }

    public void setSocketHangOrders(List<SocketHangOrder> socketHangOrders) {
        this.socketHangOrders = socketHangOrders;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<Long, List<Long>> getTableUidMap() {
        return tableUidMap;
    }

    public void setTableUidMap(Map<Long, List<Long>> tableUidMap) {
        this.tableUidMap = tableUidMap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    public String getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}
