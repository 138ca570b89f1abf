/*
 * Mutable record of one print job: identifiers, printer and KDS details, the text sent, status,
 * retry count, remark and timestamps. PrintJob fills it in prepareRecord and hands it to a
 * PrintRecordFilter. KdsPrintTask then updates the status, retry count, remark and update time
 * after each send.
 */
package app.print.queue;

import java.util.Date;

/**
 * 打印记录
 */
public class PrintRecord {
    /// 主键--任务id
    private String taskId;

    /// 订单号
    private String orderNo;

    /**
     * Copied from the printer info's table name; null when the job has no printer info.
     */
    private String tableName;

    /// 订单id
    private Long orderId;

    /// 打印机id
    private String printerId;

    /// 打印机ip
    private String printerIp;

    /// 打印内容
    private String body;

    /// 打印机名称
    private String deviceName;

    /**
     * Taken from the printer info, while printerIp comes from the job's own ip.
     */
    private String kdsIp;

    /// 接收的 KDS 内容.
    private String kdsContent;

    /// 打印状态
    private PrintStatus status;

    /// 已经重试次数.
    private int retryCount;

    /// 备注.
    private String remark;

    /// 创建时间.
    private Date createTime;

    /// 最后变更时间.
    private Date updateTime;

    /**
     * Adds a message so that each send attempt leaves a trace. Example: remark "a" plus "b" gives
     * "a; b".
     */
    public void appendRemark(String msg) {
        // Null or empty messages are ignored, such as the null message of a send that got no
        // connection.
        if (msg == null || msg.isEmpty()) {
            return;
        }

        // A null or empty remark is replaced outright, so no leading separator appears.
        if (this.remark == null || this.remark.isEmpty()) {
            this.remark = msg;
        } else {
            this.remark += "; " + msg;
        }
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * KdsPrintTask sets Fail on each failed send and Success on a good one; prepareRecord starts
     * it at UnStarted.
     */
    public void setStatus(PrintStatus status) {
        this.status = status;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Holds the number of failed sends: above 3 lengthens the retry wait, and above 7 ends
     * retries.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getKdsIp() {
        return kdsIp;
    }

    public String getKdsContent() {
        return kdsContent;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getTableName() {
        return tableName;
    }

    public String getPrinterIp() {
        return printerIp;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getPrinterId() {
        return printerId;
    }

    public String getRemark() {
        return remark;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public PrintStatus getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setKdsIp(String ip) {
        this.kdsIp = ip;
    }

    public void setKdsContent(String kdsContent) {
        this.kdsContent = kdsContent;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setPrinterIp(String printerIp) {
        this.printerIp = printerIp;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
