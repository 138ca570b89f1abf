/*
 * Renders print jobs to text for preview only, without sending anything to a device. When enabled,
 * recordPreview() clones the job and picks a preview printer that opens no stream: the label one
 * for PrintJobBase and the ESC receipt one otherwise. It turns the job into lines and expands
 * advanced-mode markup through AdvancedModeParser. Both a raw and a control-stripped text are kept
 * in a PreviewRecord, pushed to the front of a deque that holds at most 200. The two printers are
 * shared static instances, which is why the expansion step is synchronized.
 */
package app.display;

import app.common.AppConfig;
import app.printer.AbstractEscPrinter;
import app.printer.BasePrinter;
import app.printer.AdvancedModeParser;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrintJobBase;

import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * 小票内容预览 仅预览输出不实际打印
 */
public final class ReceiptPreview {

    /**
     * Volatile so a change made on one thread is seen by recordPreview() calls on others.
     */
    private static volatile boolean enabled;
    /**
     * Newest records come first. Access goes through synchronized(records) because ArrayDeque is
     * not thread-safe.
     */
    private static final Deque<PreviewRecord> records = new ArrayDeque<PreviewRecord>(200);

    private static final AbstractEscPrinter receiptPrinter = new DebugReceiptPrinter();
    private static final BasePrinter labelPrinter = new DebugLabelPrinter();
    private static volatile String statusText = "";

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Builds the sanitized content: control characters are stripped from each non-null line, each
     * line ends with one newline, and the whole result is trimmed.
     */
    private static String joinSanitizedLines(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(2048);
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            sb.append(stripControlChars(line));
            if (!line.endsWith("\n")) {
                sb.append('\n');
            }
        }
        return sb.toString().trim();
    }

    /**
     * Keeps newline, carriage return, tab and every char from 0x20 up except 0x7F. For example,
     * ESC (0x1B) is dropped while CJK characters are kept.
     */
    private static String stripControlChars(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\n' || ch == '\r' || ch == '\t' || (ch >= 0x20 && ch != 0x7f)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Joins the lines with their control characters and surrounding whitespace intact. This text
     * becomes the record's plainText field.
     */
    private static String joinLines(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(2048);
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            sb.append(line);
            if (!line.endsWith("\n")) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Preparing the clone leaves the caller's job unchanged. If clone() returns null, the original
     * is used and is prepared directly.
     */
    private static BasePrintJob cloneReceipt(BasePrintJob receipt) {
        if (receipt == null) {
            return null;
        }
        BasePrintJob cloned = receipt.clone();
        return cloned == null ? receipt : cloned;
    }

    private static BasePrinter selectPrinter(BasePrintJob receipt) {
        if (receipt instanceof PrintJobBase) {
            return labelPrinter;
        }
        return receiptPrinter;
    }

    /**
     * Returns the input unchanged unless the printer is ESC-based, the lines are non-empty and the
     * job is in advanced mode. The expanding flag on the shared printer is raised only during
     * splitting and restored in finally, even if splitLine throws. If expansion yields nothing,
     * the original lines are kept.
     */
    private static synchronized List<String> expandAdvancedLines(BasePrintJob receipt, BasePrinter bp, List<String> lines) {
        if (!(bp instanceof AbstractEscPrinter)) {
            return lines;
        }
        if (lines == null || lines.isEmpty()) {
            return lines;
        }
        if (!receipt.isAdvancedMode) {
            return lines;
        }

        AbstractEscPrinter escPrinter = (AbstractEscPrinter) bp;
        boolean oldExpanding = escPrinter.expanding;
        escPrinter.expanding = true;
        AdvancedModeParser expander = new AdvancedModeParser(escPrinter);
        List<String> expanded = new ArrayList<String>(lines.size() * 2);
        try {
            for (String line : lines) {
                if (line == null) {
                    continue;
                }
                List<String> a = expander.splitLine(line);
                if (a != null && !a.isEmpty()) {
                    expanded.addAll(a);
                }
            }
        } finally {
            escPrinter.expanding = oldExpanding;
        }
        return expanded.isEmpty() ? lines : expanded;
    }

    /**
     * Returns at once when disabled or given null. A rendering exception turns both texts into the
     * job's toString() plus "[preview failed]" with the exception class and message.
     */
    public static void recordPreview(BasePrintJob printJob, int type, long id) {
        if (!enabled || printJob == null) {
            return;
        }

        BasePrintJob bp = cloneReceipt(printJob);
        BasePrinter previewPrinter = selectPrinter(bp);
        String content;
        String formatted;
        try {
            bp.prepare();
            List<String> lines = bp.toPrintStrings(previewPrinter);
            lines = expandAdvancedLines(bp, previewPrinter, lines);
            formatted = joinLines(lines);
            content = joinSanitizedLines(lines);
        } catch (Exception e) {
            String msg = e.getMessage();
            String desc = e.getClass().getSimpleName() + (msg == null ? "" : ": " + msg);
            content = printJob.toString() + "\n[preview failed] " + desc;
            formatted = content;
        }
        // Only the sanitized content is cut at 12000 chars with a marker; the formatted text keeps
        // its full length.
        if (content.length() > 12000) {
            content = content.substring(0, 12000) + "\n...(truncated)";
        }
        // If nothing printable is left, the job's toString() is used instead.
        if (content.trim().isEmpty()) {
            content = printJob.toString();
        }
        PreviewRecord rec = new PreviewRecord(
                System.currentTimeMillis(),
                printJob.getClass().getSimpleName(),
                previewPrinter.getClass().getSimpleName(),
                id,
                type,
                content,
                formatted,
                bp instanceof PrintJobBase,
                getPreviewWidth(bp),
                getPreviewHeight(bp));
        // The new record goes to the front and the oldest are dropped from the back, so the deque
        // keeps the 200 newest.
        synchronized (records) {
            records.addFirst(rec);
            while (records.size() > 200) {
                records.removeLast();
            }
        }
    }

    /**
     * Immutable snapshot of one preview. content holds the sanitized, possibly truncated text, and
     * plainText the raw joined lines.
     */
    public static class PreviewRecord {
        private final long timestamp;
        private final String className;
        private final String printerName;
        private final long sourceId;
        private final int sourceType;
        private final String content;
        private final String plainText;
        private final boolean labelMode;
        private final int width;
        private final int height;

        public PreviewRecord(long timestamp, String className, String printerName, long sourceId, int sourceType, String content, String plainText, boolean labelMode, int width, int height) {
            this.timestamp = timestamp;
            this.className = className;
            this.printerName = printerName;
            this.sourceId = sourceId;
            this.sourceType = sourceType;
            this.content = content;
            this.plainText = plainText;
            this.labelMode = labelMode;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A PrintJobBase uses its getWideWidth(); every other job uses AppConfig.labelWidth. The
     * result is multiplied by AppConfig.pixelsPerMm, so a width of 40 with a factor of 8 gives
     * 320.
     */
    private static int getPreviewWidth(BasePrintJob receipt) {
        int width = receipt instanceof PrintJobBase ? ((PrintJobBase) receipt).getWideWidth() : AppConfig.labelWidth;
        return width * AppConfig.pixelsPerMm;
    }

    /**
     * Same rule as the width, but using getNarrowWidth() or AppConfig.labelHeight.
     */
    private static int getPreviewHeight(BasePrintJob receipt) {
        int height = receipt instanceof PrintJobBase ? ((PrintJobBase) receipt).getNarrowWidth() : AppConfig.labelHeight;
        return height * AppConfig.pixelsPerMm;
    }

    /**
     * Line width is 32 chars when receiptPaperWidth is exactly "58mm" and 48 otherwise. printJob()
     * reports success without writing anything.
     */
    private static class DebugReceiptPrinter extends AbstractEscPrinter {
        DebugReceiptPrinter() {
            this.jobId = 0;
            // 没有实际设备，输出流为空
            this.maxLineLength = AppConfig.receiptPaperWidth.equals("58mm") ? 32 : 48;
            this.scaleFactor = 1;
        }

        @Override
        protected OutputStream openOutputStream() {
            return null;
        }

        @Override
        public void release() {
        }

        @Override
        public String getPrinterName() {
            return "DebugReceiptPreviewPrinter";
        }

        @Override
        protected boolean isPreviewMode() {
            return true;
        }

        @Override
        protected boolean isAvailable() {
            return true;
        }

        @Override
        public boolean printJob(BasePrintJob receipt) {
            return true;
        }
    }

    private static class DebugLabelPrinter extends BasePrinter {
        DebugLabelPrinter() {
            this.mode = 1;
            this.jobId = 0;
            // 估算字符列宽
            int mmWidth = Math.max(1, AppConfig.labelWidth);
            float effectiveDpi = 24.0f;
            this.maxLineLength = (int) ((mmWidth / 40.0f) * effectiveDpi + 0.5f);
        }

        @Override
        protected OutputStream openOutputStream() {
            return null;
        }

        @Override
        public void release() {
        }

        @Override
        public String getPrinterName() {
            return "DebugLabelPreviewPrinter";
        }

        @Override
        protected boolean isPreviewMode() {
            return true;
        }

        @Override
        protected boolean isAvailable() {
            return true;
        }

        @Override
        public boolean printJob(BasePrintJob receipt) {
            return true;
        }
    }
}
