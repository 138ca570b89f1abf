/*
 * Holds one print job's target IP, text and printer info, and owns the PrintRecord that tracks it.
 * A task calls prepareRecord before sending, reads getPayload for the bytes to send, updates the
 * record, then calls saveRecord. Both record calls go through a PrintRecordFilter that is fetched
 * from AppState on first use.
 */
package app.print.queue;

import app.display.AppState;
import kitchen.KitchenPrintInfo;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

/**
 * 打印任务（厨打、前台打）
 */
public class PrintJob {
    private String ip;
    private String content;
    private KitchenPrintInfo printer;

    /**
     * resolveFilter looks this up again on each call while it is null; while AppState returns
     * null, the filter calls are skipped.
     */
    private PrintRecordFilter filter;

    /**
     * Encoded content, cached after the first getPayload call.
     */
    private byte[] payload;

    private JobCallback callback;

    private PrintRecord record;

    public PrintJob(KitchenPrintInfo printer, String ip, String content) {
        this.printer = printer;
        this.ip = ip;
        this.content = content;
    }

    private PrintRecordFilter resolveFilter() {
        if (this.filter == null) {
            // 获得过滤器
            this.filter = AppState.INSTANCE.getPrintRecordFilter();
        }

        return this.filter;
    }

    public void prepareRecord() {
        // 准备一条 PrintRecord 到数据库中

        // 如果已经有了，则直接返回
        if (this.record != null) {
            // The job keeps one record for its whole lifetime, so retries share the same task id,
            // retry count and remark.
            return;
        }

        PrintRecord record = new PrintRecord();

        // 32 hex characters: a random UUID with its hyphens removed.
        record.setTaskId(UUID.randomUUID().toString().replace("-", ""));// 设置id

        // When the printer info is null, every printer-derived field below is left null.
        KitchenPrintInfo printer = this.printer;

        record.setOrderNo(printer == null ? null : printer.getOrderNo());

        record.setTableName(printer == null ? null : printer.getTableName());

        record.setOrderId(printer == null ? null : printer.getOrderId());

        record.setPrinterId(printer == null ? null : printer.getPrinterId());

        record.setPrinterIp(ip);

        record.setBody(printer == null ? null : printer.getBody());

        record.setDeviceName(printer == null ? null : printer.getDeviceName());

        record.setKdsIp(printer == null ? null : printer.getKdsIp());

        record.setKdsContent(this.content);

        record.setStatus(PrintStatus.UnStarted);

        record.setRetryCount(0);

        record.setRemark("");

        Date now = new Date();

        record.setCreateTime(now);

        record.setUpdateTime(now);

        // The filter sees the fully built record before it is stored on the job.
        final PrintRecordFilter filter = this.resolveFilter();

        if (filter != null) {
            filter.rejects(record);
        }

        this.record = record;
    }

    public byte[] getPayload() throws UnsupportedEncodingException {
        if (payload == null && this.content != null) {
            // Null content leaves payload null, so every call checks again and KdsPrintTask sends
            // nothing.
            payload = this.content.getBytes("GB18030");
        }

        return payload;
    }

    public void saveRecord() {
        final PrintRecordFilter filter = this.resolveFilter();

        if (filter != null) {
            // Passes the record as the task left it; it is null if prepareRecord wasn't called
            // first.
            filter.accepts(record);
        }
    }

    public String getIp() {
        return ip;
    }

    public String getContent() {
        return content;
    }

    public JobCallback getCallback() {
        return callback;
    }

    public PrintRecord getRecord() {
        return record;
    }

    public void setCallback(JobCallback callback) {
        this.callback = callback;
    }
}
