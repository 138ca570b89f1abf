package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class SocketHangReceiptRespond implements Serializable {
    private String account;
    private String message;
    private String sameIdMap;
    private List<SocketHangOrder> socketHangOrders;
    private String status;
    private String tableUidMap;
    private int type;
    private int versionType;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSameIdMap() {
        return sameIdMap;
    }

    public void setSameIdMap(String sameIdMap) {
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

    public String getTableUidMap() {
        return tableUidMap;
    }

    public void setTableUidMap(String tableUidMap) {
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
}
