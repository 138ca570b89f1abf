/*
 * Prints the shift handover receipt by delegating to one of two jobs chosen at construction:
 * HandoverJob when ShiftConfig reports advanced shifts, otherwise BasicCashierReceiptJob.
 * toPrintStrings copies this job's flags and the printer's line length onto the delegate before
 * asking it for lines, while the PrintOrderInfo methods report no table, printer, order, serial or
 * product ties.
 */
package cn.valririo.www.hardware.printer.oject;

import app.lanritro.PrintOrderInfo;
import app.printer.BasePrinter;
import app.printer.PrintJobBase;
import shift.ShiftConfig;
import app.print.PrintAction;
import cn.valririo.www.mo.CashierData;

import java.util.List;

/**
 * 打印交接班工作，如果是高级模式的交接班，使用<code>HandoverJob</code>，否则使用<code>BasicCashierReceiptJob</code>
 */
public class CashierReceiptPrintJob extends BasePrintJob implements PrintOrderInfo {

    /**
     * 是否是简洁打印
     */
    private boolean showDetail = false;
    /**
     * 显示汇总信息
     */
    private boolean showSummary = false;
    private PrintJobBase delegate;

    public CashierReceiptPrintJob(CashierData cashierData, boolean needOpenDrawer) {
        this.needOpenDrawer = needOpenDrawer;
        // The mode is fixed here; changing ShiftConfig later does not swap the delegate.
        if (ShiftConfig.isAdvancedShift()) {
            //启用高级交接班小票
            isAdvancedMode = true;
            this.delegate = new HandoverJob(cashierData);
        } else {
            this.delegate = new BasicCashierReceiptJob(cashierData);
        }
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // 设置所有打印任务需要的参数
        delegate.setCompactMode(this.showDetail);
        delegate.setReprintEnabled(this.showSummary);
        delegate.setMaxLineLen(printer.getMaxLineLength());
        delegate.setNeedOpenDrawer(this.needOpenDrawer);

        // 委托给具体的实现类来生成打印内容
        return delegate.toPrintStrings(printer);
    }

    @Override
    public Long getTableUid() {
        return null;
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.None;
    }

    @Override
    public Long getPrinterUid() {
        return null;
    }

    @Override
    public String getProductDesc() {
        return null;
    }

    @Override
    public List<Long> getHangOrderUids() {
        return null;
    }

    @Override
    public boolean allowUploadHistory() {
        // Unlike the other accessors, this one allows history upload for the receipt.
        return true;
    }

    @Override
    public String getSn() {
        return null;
    }

    @Override
    public String getWebOrderNo() {
        return null;
    }

    @Override
    public List<Long> getProductUids() {
        return null;
    }
}
