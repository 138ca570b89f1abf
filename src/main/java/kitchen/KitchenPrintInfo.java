/*
 * A plain holder for one kitchen job: setters fill it field by field, and getters read it back
 * under the print record's names, so printerName is read as the device name, ip as the KDS address
 * and tableInfo as the table name.
 */
package kitchen;

/**
 * The kitchen display (KDS) a kitchen job goes to, and the order it carries: what a print
 * record of the job shows (printer, device, table, order, body).
 */
public class KitchenPrintInfo {

    private long printerUid;
    private String printerName;
    private String ip;
    private String cashierName;
    private String tableInfo;
    private String orderNo;
    private Long orderId;
    private String body;

    public void setPrinterUid(long printerUid) {
        this.printerUid = printerUid;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public void setTableInfo(String tableInfo) {
        this.tableInfo = tableInfo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The numeric uid is handed out as decimal text; a job whose uid was never set reads "0".
     */
    public String getPrinterId() {
        return String.valueOf(printerUid);
    }

    public String getDeviceName() {
        return printerName;
    }

    public String getKdsIp() {
        return ip;
    }

    public String getCashierName() {
        return cashierName;
    }

    public String getTableName() {
        return tableInfo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Boxed, unlike printerUid, so a job without an order id reads null rather than 0.
     */
    public Long getOrderId() {
        return orderId;
    }

    public String getBody() {
        return body;
    }
}
