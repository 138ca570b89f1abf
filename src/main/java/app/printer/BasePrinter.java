/*
 * Common base for receipt printers, holding the command bytes and their string forms for fonts,
 * cuts and feeds, the queue of jobs waiting to print, and the list of job keys the printer
 * accepts. enqueueJob queues a clone only for a job whose class and uid key is in that list, so
 * keys have to be added through loadJobs, addJobIfAbsent or addAllJobs first. buildCommand,
 * wrapText and scaleForMode turn a FontStyle into command bytes, wrapped text and a scaled width.
 * Status changes and per-job events go to the app's print notifier, with repeats of the same value
 * suppressed. Subclasses supply the name, the print step, the output stream and release.
 */
package app.printer;

import androidx.annotation.StringRes;

import app.display.AppState;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.otto.PrintEvent;
import app.common.AppConfig;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.MoneyUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 打印机实体
 */
public abstract class BasePrinter {

    /**
     * Jobs waiting to print. The queue is concurrent, so offering needs no lock, unlike jobList,
     * which is guarded by this object's monitor.
     */
    protected Queue<BasePrintJob> pendingJobs = new ConcurrentLinkedQueue<>();

    /**
     * Two PrinterExceptions are equal when the other object is exactly this class and the messages
     * are equal; any other object falls back to the inherited identity check.
     */
    public static class PrinterException extends Exception {

        private static final long serialVersionUID = 702519727800277016L;

        public PrinterException(String detailMessage) {
            super(detailMessage);
        }

        @Override
        public boolean equals(Object anObject) {
            if (anObject != null && anObject.getClass() == PrinterException.class) {
                String other = ((PrinterException) anObject).getMessage();
                return getMessage().equals(other);
            } else {
                return super.equals(anObject);
            }
        }
    }

    // ======== 字体与纸张相关 ========
    public static int printBufferSize = 8192;
    /**
     * Both values are overwritten by initSizes in the static block below, so these starting values
     * hold only until class initialisation finishes.
     */
    public static int bufferLineCount = 20;

    public static final byte[] TRANSMIT_PAPER_STATUS_CMD;
    // ESC/POS 实时状态查询
    public static final byte[] REALTIME_PRINTER_STATUS_CMD;
    public static final byte[] REALTIME_OFFLINE_STATUS_CMD;
    public static final byte[] REALTIME_ERROR_STATUS_CMD;
    public static final byte[] REALTIME_PAPER_STATUS_CMD;
    public static final byte[] US_CMD_Z;
    public static final byte[] US_CMD_Y;

    /** Line feed bytes (CR LF) written around pictures. */
    public static final byte[] NEWLINE = {13, 10};
    /** Restores the default line spacing after a bit image (ESC 2). */
    public static final byte[] IMAGE_END = {27, 50};
    /** How job lines end; a line holding only this is an empty line. */
    public static final String LINE_END = "\n";
    /** A job line holding the cut command's text (GS V 0, as {@link #cutText}) cuts the paper there. */
    public static final String CUT_MARK = new String(new byte[]{29, 86, 0});

    static {
        // Runs during class initialisation and reads AppConfig, including receiptPaperWidth, so
        // the config has to be set before this class is first used.
        initSizes();
        TRANSMIT_PAPER_STATUS_CMD = new byte[]{27, 118};
        REALTIME_PRINTER_STATUS_CMD = new byte[]{16, 4, 1};
        REALTIME_OFFLINE_STATUS_CMD = new byte[]{16, 4, 2};
        REALTIME_ERROR_STATUS_CMD = new byte[]{16, 4, 3};
        REALTIME_PAPER_STATUS_CMD = new byte[]{16, 4, 4};
        US_CMD_Z = new byte[]{31, 33, 90};
        US_CMD_Y = new byte[]{31, 33, 89};
    }

    // ======== ESC/POS 控制字符串 ========
    public String doubleSizeText;
    public String smallFontText;
    public String boldText;
    public String normalText;
    public String defaultText;
    public String lineBreak;
    public String newlineText;
    public String cutText;
    public String partialCutText;
    public String feedText;

    // ======== ESC/POS 控制字节 ========
    public byte[] doubleSizeCmd;
    public byte[] smallFontCmd;
    public byte[] boldCmd;
    public byte[] normalCmd;
    public byte[] defaultCmd;
    public byte[] initCmd;
    public byte[] defaultSpacingCmd;
    public byte[] drawerKickCmd;
    public byte[] newlineBytes;
    public byte[] cutCmd;
    public byte[] partialCutCmd;
    public byte[] feedCmd;
    public byte[] formFeedCmd;

    /** What the template markup [%...%] (double size) and [[...]] (double height) becomes on this printer. */
    public String percentStart;
    public String percentEnd;
    public String bracketStart;
    public String bracketEnd;

    /** Around lines that must stand out (the reprint notice): double size, then back to normal. */
    public String highlightPrefix;
    public String highlightSuffix;

    /** Lay lines out in the fixed table columns of {@link PrintLayout}. */
    public boolean useTableLayout;
    public boolean useFixedColumns;

    // ========== 字段区 ==========
    public int mode;
    /** 0 idle; set by a printer while it works on a job. */
    protected int printState;
    /** How the printer is reached: 0 network, 3 serial print in one buffered write; others written as they go. */
    protected int connectionType;
    protected int lastStatus = -1;
    protected String lastStatusMessage = "";

    private boolean connected = false;
    protected boolean enabled = true;
    private boolean paused;

    protected int portIndex;
    protected int maxLineLength = 42;
    public int charWidth;
    /** Printable width in dots (384: 58 mm paper at 203 dpi). */
    protected int printWidth = 384;
    public int charHeight;

    protected int retryCount = -1;
    protected int timeoutMs = 300;
    protected long jobId;
    protected long lastActiveTime = 0L;
    protected String charset = "GB18030";

    protected BasePrintJob currentJob;
    protected PrintEvent lastEvent;

    protected List<PrintJobKey> jobList = new ArrayList<>();
    private List<LocalUserPrinter> userPrinters;

    // ========== 构造与初始化 ==========
    public BasePrinter() {
        // Each style command set here is six bytes long; buildCommand changes index 5 to add bold.
        doubleSizeCmd = new byte[]{28, 33, 12, 27, 33, 48};
        doubleSizeText = new String(doubleSizeCmd);

        smallFontCmd = new byte[]{28, 33, 8, 27, 33, 16};
        smallFontText = new String(smallFontCmd);

        boldCmd = new byte[]{29, 33, 34, 27, 69, 0};
        boldText = new String(boldCmd);

        normalCmd = new byte[]{29, 33, 0, 27, 69, 0};
        normalText = new String(normalCmd);

        // The default style shares the normal array and string, so defaultCmd and normalCmd are
        // the same object.
        defaultCmd = normalCmd;
        defaultText = normalText;

        initCmd = new byte[]{27, 64};
        defaultSpacingCmd = new byte[]{27, 50};
        drawerKickCmd = new byte[]{27, 112, 0, 127, (byte) 255};

        newlineBytes = new byte[]{13, 10}; // \r\n
        newlineText = new String(newlineBytes);

        lineBreak = "\n";

        // 切纸
        cutCmd = new byte[]{29, 86, 0};
        partialCutCmd = new byte[]{29, 86, 49, 0};
        cutText = new String(cutCmd);
        partialCutText = new String(partialCutCmd);

        // 走纸
        feedCmd = new byte[]{27, 66, 4, 1};
        feedText = new String(feedCmd);

        formFeedCmd = new byte[]{29, 12};

        // These fields copy references to the style strings as they are now, so reassigning
        // doubleSizeText or normalText later does not change percentStart, bracketEnd or the
        // highlight strings.
        percentStart = doubleSizeText;
        percentEnd = normalText;
        bracketStart = smallFontText;
        bracketEnd = normalText;

        highlightPrefix = doubleSizeText;
        highlightSuffix = normalText;
    }

    /**
     * Example: printBufferKb 8 gives 8192 bytes; 58mm paper gives 8192 / 32 = 256 and then 256 / 2
     * - 4 = 124 lines, while any other width gives 8192 / 42 = 195 and then 97 - 4 = 93.
     */
    public static void initSizes() {
        printBufferSize = (AppConfig.printBufferKb * 1024);
        bufferLineCount = AppConfig.receiptPaperWidth.equals("58mm")
                ? printBufferSize / 32
                : printBufferSize / 42;
        bufferLineCount = bufferLineCount / 2 - 4;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while jobs are being added.
     */
    public synchronized List<PrintJobKey> getJobs() {
        return new ArrayList<>(jobList);
    }

    /**
     * Appends the keys the print manager returns for this printer's jobId and portIndex without
     * skipping duplicates; a null result adds nothing.
     */
    public synchronized void loadJobs() {
        List<PrintJobKey> list = AppConfig.printManager.getJobKeys(this, jobId, portIndex);
        if (list != null) {
            this.jobList.addAll(list);
        }
    }

    /**
     * Only jobs whose class and uid key is registered are queued, and others are dropped without
     * notice. The lock covers only the lookup, so the uid, clone, save and offer steps run
     * unlocked against the concurrent queue.
     */
    public void enqueueJob(BasePrintJob job, long uid) {
        PrintJobKey printJobKey = new PrintJobKey(job.getClass(), uid);
        boolean registered;
        synchronized (this) {
            registered = jobList.contains(printJobKey);
        }
        if (registered) {
            AppState.printLog.d("jobComing add: printer = " + getClass() + ", job = " + job);
            // Runs on the original before cloning, so a fresh kitchen uid is carried into the
            // clone.
            assignUidAndIndex(job, uid);
            BasePrintJob cloneJob = job.clone();

            // The clone is what gets recorded and queued; the caller's job object is never
            // offered.
            if (cloneJob.allowUploadHistory() || cloneJob.getRaltaLix() != null) {
                AppState.printRecorder.save(cloneJob, this);
            }

            cloneJob.setMaxLineLen(maxLineLength);
            pendingJobs.offer(cloneJob);
        }
    }

    protected void logIfEnabled(String segment) {
        if (AppConfig.printLogEnabled) {
            AppState.printLog.e(segment);
        }
    }

    /**
     * Skips jobs not marked for tracing, and skips an event with the same uid and status as the
     * last one posted. Example: status 3 for uid 7 sent twice posts one event, while status 2 then
     * 3 posts two.
     */
    public void recordEvent(BasePrintJob job, int status) {
        if (job == null || !job.isHaveToTrace()) {
            return;
        }

        if (lastEvent != null
                && lastEvent.getUid() == job.getUid()
                && lastEvent.getStatus() == status) {
            return;
        }

        PrintEvent event = new PrintEvent();
        event.setUid(job.getUid());
        event.setClazz(job.getClass());
        event.setQty(job.getCnt());
        event.setStatus(status);

        lastEvent = event;
        AppState.printNotifier.post(event);
    }

    /**
     * A repeat is skipped only when the status matches and the previous notify was accepted,
     * because lastStatusMessage holds the display name only after notifyStatus returned true. A
     * refused notify is therefore retried on the next call with the same status. The message is
     * passed on but not stored.
     */
    public void setStatusWithMessage(int status, String message) {
        if (lastStatus == status && lastStatusMessage != null && lastStatusMessage.equals(getDisplayName())) {
            return;
        }

        lastStatus = status;
        lastStatusMessage = "";
        if (AppState.printNotifier.notifyStatus(this, status, message)) {
            lastStatusMessage = getDisplayName();
        }
    }

    /**
     * Printers are equal only when they are the same concrete class and have equal printer names.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null
                || !(object instanceof BasePrinter)
                || getClass() != object.getClass()) {
            return false;
        }
        BasePrinter printer = (BasePrinter) object;
        return getPrinterName().equals(printer.getPrinterName());
    }

    /**
     * Only kitchen jobs, matched by class simple name, that are not retries get a new uid from
     * MoneyUtil, with the uid passed in kept as the job's index. All other jobs are left
     * untouched.
     */
    public void assignUidAndIndex(BasePrintJob job, long uid) {
        // 厨房ESC
        if (job.getClass().getSimpleName().contains("ReceiptKitchenJobAgent") && !job.isRetryPrint()) {
            // 唯一ID
            long printUId = MoneyUtil.nextUid();
            job.setUid(printUId);
            job.setIndex(uid);
        }
    }

    /**
     * The duplicate check uses PrintJobKey equality.
     */
    public synchronized void addJobIfAbsent(PrintJobKey job) {
        if (!jobList.contains(job)) {
            jobList.add(job);
        }
    }

    /**
     * Null or empty lists are ignored; the nested addJobIfAbsent call re-enters this object's
     * monitor, which Java allows.
     */
    public synchronized void addAllJobs(List<PrintJobKey> jobs) {
        if (CollectionUtil.isNotEmpty(jobs)) {
            for (PrintJobKey job : jobs) {
                addJobIfAbsent(job);
            }
        }
    }

    /**
     * 获取当前执行状态码
     */
    public int resolveStatus() {
        // -1 means no status has been set since construction or resetState, and then the pending
        // count decides: 1 when nothing is pending, 3 otherwise. This class's getPendingCount
        // returns 0, so without an override the fallback is 1.
        int status = lastStatus;
        if (status == -1) {
            status = getPendingCount() == 0 ? 1 : 3;
        }
        return status;
    }

    public synchronized void clearJobs() {
        jobList.clear();
    }

    /**
     * Picks one base command: super large takes boldCmd, double height with double width takes
     * doubleSizeCmd, double height alone takes smallFontCmd, and bold alone takes normalCmd. Any
     * other style, including double width without double height, returns null.
     */
    public byte[] buildCommand(FontStyle options) {
        byte[] baseCommand = null;

        // 组合命令
        if (options.isSuperLarge()) {
            baseCommand = boldCmd;
        } else if (options.isDoubleHeight()) {
            if (options.isDoubleWidth()) {
                baseCommand = doubleSizeCmd;
            } else {
                baseCommand = smallFontCmd;
            }
        }

        // 加粗处理
        if (options.isBold() && baseCommand == null) {
            baseCommand = normalCmd;
        }

        if (baseCommand != null) {
            // Copies the shared array so setting the bold bit never changes the printer's own
            // command fields.
            byte[] resultData = new byte[baseCommand.length];
            System.arraycopy(baseCommand, 0, resultData, 0, baseCommand.length);

            byte bold;
            // Printers whose name contains the escaped text here never get the bold bit.
            boolean inBuiltPrinter = getPrinterName() != null
                    && getPrinterName().contains("\u5185\u7f6e\u6253\u5370\u673a");

            // Bold ORs 8 into the sixth byte, so doubleSizeCmd's 48 becomes 56 and normalCmd's 0
            // becomes 8. EscPosPrinter instances with skipBoldFlag set keep the byte unchanged.
            if (options.isBold() && !inBuiltPrinter) {
                if (this instanceof EscPosPrinter) {
                    if (!((EscPosPrinter) this).skipBoldFlag) {
                        if (resultData.length > 5) {
                            // 字号加粗属性
                            bold = resultData[5];
                            bold = (byte) (bold | 8);
                            resultData[5] = bold;
                        }
                    }
                } else {
                    if (resultData.length > 5) {
                        // 字号加粗属性
                        bold = resultData[5];
                        bold = (byte) (bold | 8);
                        resultData[5] = bold;
                    }
                }
            }

            return resultData;
        }

        return null;
    }

    /**
     * Multiplies a width by the style's factor: 3 for super large (checked first), 2 for double
     * width, else 1. For example, 42 becomes 126 or 84, and double height alone keeps 42.
     */
    public int scaleForMode(FontStyle options, int lineLen) {
        if (options.isSuperLarge()) {
            return (lineLen * 3);
        } else if (options.isDoubleWidth()) {
            return (lineLen << 1);
        }
        return lineLen;
    }

    /**
     * Only super large and double height styles are wrapped. They end with normalText, or with
     * defaultText for double height alone, which the constructor makes the same string. Bold alone
     * or double width alone returns the text with no command, even though buildCommand gives bytes
     * for bold.
     */
    public String wrapText(FontStyle options, String text) {
        String command = buildCommandString(options);

        if (options.isSuperLarge()) {
            return command + text + normalText;
        }

        if (options.isDoubleHeight() && options.isDoubleWidth()) {
            return command + text + normalText;
        }

        if (options.isDoubleHeight()) {
            return command + text + defaultText;
        }

        return text;
    }

    public String buildCommandString(FontStyle options) {
        byte[] command = buildCommand(options);
        // 无样式时没有控制指令
        if (command == null) {
            return "";
        }
        // Decoded with the platform default charset, like the command strings built in the
        // constructor.
        return new String(command);
    }

    /**
     * The base count is 0; resolveStatus uses it when no status has been set.
     */
    protected int getPendingCount() {
        return 0;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Resolved through the application context held in AppConfig.
     */
    public final String getResourceString(@StringRes int id) {
        return AppConfig.context.getString(id);
    }

    public long getJobId() {
        return jobId;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public int getMaxLineLength() {
        return maxLineLength;
    }

    public abstract String getPrinterName();

    public String getDisplayName() {
        return getPrinterName();
    }

    public Queue<BasePrintJob> getPendingJobs() {
        return pendingJobs;
    }

    /**
     * Default hooks that do nothing here: no lines are appended, the spacing is zero and no flush
     * is needed.
     */
    protected boolean appendLines(List<String> lines, int availableWidth, boolean fromEnd) {
        return false;
    }

    protected int getLineSpacing() {
        return 0;
    }

    protected boolean needsFlush() {
        return false;
    }

    /** Whether the connection answers; by default whether the printer is connected. */
    protected boolean checkConnection() {
        return isConnected();
    }

    protected String formatText(String text) {
        return text;
    }

    /** The line as this printer prints it (a printer may map characters its font lacks). */
    protected String formatLine(String line) {
        return line;
    }

    /** Whether the printer only lays jobs out for a preview (no device behind it). */
    protected boolean isPreviewMode() {
        return false;
    }

    /** Whether the printer can take a job now (connected and not paused). */
    protected boolean isAvailable() {
        return isConnected() && !paused;
    }

    /** Whether the printer can print now; by default whether it is available. */
    protected boolean isReady() {
        return isAvailable();
    }

    /** Whether the printer finished setting up; by default whether it is ready. */
    protected boolean isInited() {
        return isReady();
    }

    /** Whether the printer answered when last reached; by default whether it is connected. */
    public boolean isOnline() {
        return isConnected();
    }

    /** Called before each copy after the first. */
    protected void startNextCopy() {
        lastActiveTime = System.currentTimeMillis();
    }

    /** Called when all lines of a job are written. */
    protected void finishJob(BasePrintJob job) {
        // Stamps the activity time and marks the printer idle again.
        lastActiveTime = System.currentTimeMillis();
        printState = 0;
    }

    /** Forgets the last status and the job in hand, as after a reconnect. */
    protected void resetState() {
        lastStatus = -1;
        lastStatusMessage = "";
        printState = 0;
        currentJob = null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    protected void beforePrint() {
    }

    protected boolean requiresHandshake() {
        return false;
    }

    /**
     * Queues the job as given, with no key check, clone or uid assignment, unlike enqueueJob.
     */
    public void addPendingJob(BasePrintJob job) {
        pendingJobs.offer(job);
    }

    protected boolean canPrint() {
        return true;
    }

    protected boolean isJobAllowed(BasePrintJob job) {
        return true;
    }

    /**
     * Posts status 3 for the current job through recordEvent, which ignores a null job and a
     * repeated status.
     */
    protected boolean markJobDone() {
        recordEvent(currentJob, 3);
        return true;
    }

    protected boolean isBusy() {
        return false;
    }

    public List<LocalUserPrinter> getUserPrinters() {
        return userPrinters;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public String toString() {
        return getPrinterName();
    }

    /**
     * 初始化钩子，默认不做任何处理
     */
    public void onInit() {
    }

    /**
     * 打印任务节点
     */
    public abstract boolean printJob(BasePrintJob job) throws PrinterException, IOException, CloneNotSupportedException;

    /**
     *  通道关闭
     */
    public abstract void release();

    public BasePrintJob getCurrentJob() {
        return currentJob;
    }

    public boolean isPaused() {
        return paused;
    }

    // ========== Set 区 ==========
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCurrentJob(BasePrintJob currentJob) {
        this.currentJob = currentJob;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setUserPrinters(List<LocalUserPrinter> userPrinters) {
        this.userPrinters = userPrinters;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setStatus(int status) {
        // Passes no message; repeats of the same status are filtered in setStatusWithMessage.
        setStatusWithMessage(status, null);
    }

    /** The last status set (-1 before any). */
    public int getStatus() {
        return lastStatus;
    }

    /** What the printer is used for (3 kitchen); decides the job kinds it is given. */
    public void setPortIndex(int portIndex) {
        this.portIndex = portIndex;
    }

    public void setMaxLineLength(int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    public BasePrinter asPrinter() {
        return this;
    }

    /**
     * 打开相应载体的输出流对象。
     */
    protected abstract OutputStream openOutputStream();

    /**
     * 打开载体连接通道，默认返回 false。
     */
    public boolean openConnection() {
        return false;
    }
}
