package cn.valririo.www.hardware.printer.oject;

import android.graphics.Bitmap;

import androidx.annotation.StringRes;

import java.util.List;
import java.util.UUID;

import app.common.AppConfig;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

/**
 * One document to print. A caller builds a job and hands it to the print manager; each printer
 * that has the job's class registered for the given uid clones it ({@link #clone()}) and queues
 * the clone. When the printer's turn comes it calls {@link #prepare()}, then
 * {@link #toPrintStrings(BasePrinter)} for the lines, and prints them {@link #getPrintTimes()}
 * times; tagged lines (images, QR codes, cuts) are turned into commands by the printer.
 */
public abstract class BasePrintJob implements Cloneable {

    /** Kick the cash drawer before printing. */
    public boolean needOpenDrawer;
    /** The lines carry the advanced-template tags (-font&lt;, -align&lt;, #table{). */
    public boolean isAdvancedMode;
    /** Cut the paper after the last line. */
    public boolean needEndCut = true;

    /** The printer this job is being laid out for, set by {@link #toPrintStrings(BasePrinter)}. */
    protected BasePrinter printer;
    /** Line layout helper for {@link #printer}. */
    protected PrintLayout printUtil;
    /** Characters per line of the printer the job was queued on. */
    protected int maxLineLen = 48;
    /** 0 or 1: which of the two layouts a job kind offers (jobs read it as they need). */
    protected int printType;

    /** Unique id of this print (kitchen slips get a fresh one per printer). */
    protected long uid;
    /** The user-printer uid the job was routed with. */
    protected long index;
    /** Copies or quantity the job stands for, reported in print events. */
    protected int cnt = 1;
    protected int status;
    protected boolean retryPrint;
    protected boolean haveToTrace;
    protected boolean isKdsJob;
    /** The serialized kitchen trace this job belongs to, or null. */
    protected String raltaLix;
    /** Identifies this job in logs and print records. */
    protected String taskId = UUID.randomUUID().toString();
    /** A picture drawn in memory that replaces the ###RAM_BITMAP### line. */
    protected Bitmap ramBitmap;
    /** RFID labels: the EPC to write (extraData), or one per label (extraDataList). */
    protected String extraData;
    protected List<String> extraDataList;
    /** The lines are label/tag print items (a json array of widgets), not receipt text. */
    protected boolean hasReceiptLabelPrintItems;

    public BasePrintJob() {
    }

    /**
     * The lines to print on the printer. Plain text, or tagged lines the printer turns into
     * commands. Null or empty prints nothing.
     */
    public abstract List<String> toPrintStrings(BasePrinter printer);

    /** Called by the printer just before {@link #toPrintStrings(BasePrinter)}. */
    public void prepare() {
    }

    /**
     * Called with the client print template (SyncClientPrintTemplate) chosen for this job, before
     * its json is used: a job that reads more of the template (its name, extra data) takes it here.
     */
    public void initClientPrintTemplateOtherData(Object printTemplate) {
    }

    /** Whether a printed copy is kept in the print history. */
    public boolean allowUploadHistory() {
        return false;
    }

    public boolean needOpenDrawer() {
        return needOpenDrawer;
    }

    /** The text of a string resource, in the app's language. */
    public String getResourceString(@StringRes int id) {
        return AppConfig.context.getString(id);
    }

    /** The string resource formatted with the arguments. */
    public String getResourceString(@StringRes int id, Object... args) {
        return AppConfig.context.getString(id, args);
    }

    @Override
    public BasePrintJob clone() {
        try {
            return (BasePrintJob) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public BasePrinter getPrinter() {
        return printer;
    }

    public int getMaxLineLen() {
        return maxLineLen;
    }

    public void setMaxLineLen(int maxLineLen) {
        this.maxLineLen = maxLineLen;
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    /** How many times the printer prints the lines; jobs with a copies setting override it. */
    public int getPrintTimes() {
        return 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRetryPrint() {
        return retryPrint;
    }

    public void setRetryPrint(boolean retryPrint) {
        this.retryPrint = retryPrint;
    }

    public boolean isHaveToTrace() {
        return haveToTrace;
    }

    public void setHaveToTrace(boolean haveToTrace) {
        this.haveToTrace = haveToTrace;
    }

    public boolean getIsKdsJob() {
        return isKdsJob;
    }

    public void setIsKdsJob(boolean isKdsJob) {
        this.isKdsJob = isKdsJob;
    }

    public String getRaltaLix() {
        return raltaLix;
    }

    public void setRaltaLix(String raltaLix) {
        this.raltaLix = raltaLix;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getExtraData() {
        return extraData;
    }

    public List<String> getExtraDataList() {
        return extraDataList;
    }

    /** The job's kind, as the print log names it. */
    public String getName() {
        return getClass().getSimpleName();
    }

    public Bitmap getRamBitmap() {
        return ramBitmap;
    }

    public void setRamBitmap(Bitmap ramBitmap) {
        this.ramBitmap = ramBitmap;
    }

    public void setHasReceiptLabelPrintItems(boolean hasReceiptLabelPrintItems) {
        this.hasReceiptLabelPrintItems = hasReceiptLabelPrintItems;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{uid=" + uid + ", index=" + index + ", taskId=" + taskId + "}";
    }

    // selling: members the kitchen slips (KitchenTicketPrinter) call on their base
    /** A short summary of what the job prints (e.g. its tables); null when the job has none. */
    public String getPrintAbstract() {
        return null;
    }

    /** How many times this job has been sent again: 1 for a retried print, else 0. */
    public int getRetryTime() {
        return retryPrint ? 1 : 0;
    }
}
