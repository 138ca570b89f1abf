/*
 * Turns print jobs into label command bytes built by the injected PrinterCommands and writes them
 * to an output stream, forwarding connection, status and bookkeeping to an optional parent
 * printer. printJob checks readiness, converts the job, opens the stream and takes one of four
 * paths: package labels as bitmaps, package labels as positioned text and barcodes, price labels
 * in millimetre coordinates, or a list of lines laid out top to bottom. Every page follows the
 * same order: a header from writeHeader, the element commands, then finishPage, which prints,
 * flushes and resets state. The maxLineLength, delayMs and session values are set per job in
 * printJob and read by the layout and pause helpers.
 */
package app.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrintJobBase;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.PriceLabelPrintItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import template.DefaultMode;
import template.VariableResolver;

import app.common.AppConfig;

import job.PackageLabelJob;
import job.PriceLabelJob;

import model.PrintElement;

import cn.valririo.www.util.CollectionUtil;
import app.text.StringUtils;
import app.text.TextUtils2;

import printer.command.PrinterCommands;

import app.display.AppState;

/** Renders label print jobs through a label command protocol. */
public class CpclPrinter extends BasePrinter {
    /**
     * When non-null, connection, stream, status, event and release calls are forwarded here. When
     * null, most fall back to BasePrinter, but isConnected and isAvailable report false and
     * openOutputStream returns null.
     */
    private final BasePrinter parentRenderer;
    private final PrinterJobRunner2.PrinterIdProvider printCallback;

    private final PrinterCommands labelProtocol;
    /**
     * Replaced with a fresh layout on every printJob call and handed to ReceiptLineWriter for text
     * lines.
     */
    protected PrintLayout session;
    protected final int modeText = 0;
    protected final int modeGraphic = 1;
    protected final int modeBarcode = 2;
    /**
     * Per-page pause in milliseconds, set by updateDelay from the job's narrow width and the
     * configured label speed.
     */
    protected int delayMs;
    /**
     * Wall-clock time of the last pause. It starts at zero, so the first pause that runs after
     * construction is always doubled.
     */
    private long lastPrintTime;

    CpclPrinter(BasePrinter parentRenderer, PrinterJobRunner2.PrinterIdProvider printCallback,
                PrinterCommands labelProtocol) {
        // A null protocol is rejected because every page command is built by it; a null parent is
        // allowed and switches to the standalone fallbacks.
        if (labelProtocol == null) {
            throw new IllegalArgumentException("labelProtocol == null");
        }
        this.parentRenderer = parentRenderer;
        this.printCallback = printCallback;
        this.labelProtocol = labelProtocol;

        mode = 3;
        charset = "GB18030";
    }

    /**
     * Trims, then removes the barcode and scale markers wherever they occur, so
     * "BR###6901234567892###" becomes "6901234567892".
     */
    private static String stripBarcodePrefix(String raw) {
        return raw
                .trim()
                .replace("BR###", "")
                .replace("###", "")
                .replace("SCALE$$", "")
                .replace("$$SCALE", "");
    }

    /**
     * True only when the trimmed text is wrapped in one of the two marker pairs; a marker on one
     * side alone does not count.
     */
    private static boolean isBarcodeText(String raw) {
        if (raw == null) {
            return false;
        }
        String text = raw.trim();
        return (text.startsWith("BR###") && text.endsWith("###"))
                || (text.startsWith("SCALE$$") && text.endsWith("$$SCALE"));
    }

    /**
     * Takes the first matching rotate angle from the transform string, so "rotate(90deg) scale(2)"
     * gives 90; anything else, including null, gives 0.
     */
    private static int getRotation(PriceLabelPrintItem item) {
        String transform = item.getTransform();
        if (transform == null) {
            return 0;
        }
        if (transform.contains("rotate(90deg)")) {
            return 90;
        }
        if (transform.contains("rotate(180deg)")) {
            return 180;
        }
        if (transform.contains("rotate(270deg)")) {
            return 270;
        }
        return 0;
    }

    /**
     * Scales millimetres by 24 per 40 and rounds half up: 40 gives 24.5, truncated to 24, and 30
     * gives 18.
     */
    private static int convertHeight(int heightMm) {
        return (int) (heightMm / 40.0f * 24.0f + 0.5f);
    }

    /**
     * Eight dots per millimetre, truncated: 12.5 becomes 100 and 12.3 becomes 98.
     */
    private static int toDots(double millimeters) {
        return (int) (millimeters * 8);
    }

    /**
     * Measures content in display columns of 12 dots, or 24 when scaled, against a page of
     * maxLineLength columns with one dot between them. With maxLineLength 24 the page is 311 dots,
     * and ten unscaled columns are 120 dots, so centre gives (311 - 120) / 2 rounded to 96 and
     * right gives 191. Text that would not fit beside the left margin falls back to the margin, as
     * does any align other than 1 or 2.
     */
    protected int calcTextOffset(String content, int align, boolean scaled) {
        int textLength = StringUtils.displayWidth(content, this);
        int doubleSize = maxLineLength;
        int textWidth = textLength * (scaled ? 24 : 12);
        int pageWidth = doubleSize * 12 + (doubleSize - 1);
        int xOffset = AppConfig.labelLeftMargin;

        if (textWidth >= pageWidth - xOffset) {
            return xOffset;
        }
        if (align == 1) {
            return (int) ((pageWidth - textWidth) / 2.0f + 0.5f);
        }
        if (align == 2) {
            return pageWidth - textWidth;
        }
        return xOffset;
    }

    /**
     * An indent of 3 gives 36 dots; no indent gives a fixed 10.
     */
    private int calcBarcodeOffset(String content) {
        int length = StringUtils.getIndent(content);
        return length > 0 ? length * 12 : 10;
    }

    /**
     * Tags are detected before they are stripped. A "[%" anywhere switches to the wider per-column
     * measure. The markers [%, %], [[ and ]] are removed only so they do not count toward the
     * measured width. Text without a centre or right tag starts at the left margin.
     */
    private int calcAlignOffset(String content) {
        boolean center = content.contains("<居中>") || content.contains("<center>");
        boolean right = content.contains("<居右>") || content.contains("<right>");
        String cleaned = stripAlignTags(content);
        boolean scaled = cleaned.contains("[%");

        cleaned = cleaned.replace("[%", "").replace("%]", "").replace("[[", "").replace("]]", "");
        if (center) {
            return calcTextOffset(cleaned, 1, scaled);
        }
        if (right) {
            return calcTextOffset(cleaned, 2, scaled);
        }
        return AppConfig.labelLeftMargin;
    }

    /**
     * Removes only the full directive forms with the -# prefix; a bare tag such as <center> stays
     * in the text.
     */
    private String stripAlignTags(String content) {
        return content
                .replace("-#对齐<居中>", "")
                .replace("-#align<center>", "")
                .replace("-#对齐<居右>", "")
                .replace("-#align<right>", "")
                .replace("-#对齐<居左>", "")
                .replace("-#align<left>", "");
    }

    private void writeHeader(OutputStream output, int height, int dpi,
                             int copies) throws IOException {
        output.write(labelProtocol.pageSetup(height, dpi, copies));
    }

    /**
     * Empty or null content writes nothing, so callers may pass optional fields directly.
     */
    protected void writeText(OutputStream output, int x, int y, int rotation, String content,
                             int widthScale, int heightScale) throws IOException {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        output.write(labelProtocol.text(x, y, rotation, content, widthScale, heightScale));
    }

    protected void writeScaledText(OutputStream output, int x, int y, String content,
                                   int scale) throws IOException {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Scale 1 doubles the height, 2 doubles both, 3 doubles the width only, and any other
        // value prints at normal size.
        int widthScale = 1;
        int heightScale = 1;
        if (scale == 1) {
            heightScale = 2;
        } else if (scale == 2) {
            widthScale = 2;
            heightScale = 2;
        } else if (scale == 3) {
            widthScale = 2;
        }
        output.write(labelProtocol.text(x, y, 0, content, widthScale, heightScale));
    }

    /**
     * Type 0 writes the content through textWithFont at height 48, type 1 writes it as a QR code,
     * and any other type writes nothing.
     */
    private void writeLabelLine(OutputStream output, String content, Point origin, int type,
                                int dpi, int height) throws IOException {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (type == 0) {
            // Width scale is 2 only for content of at most 13 characters on labels whose height is
            // not 30, so a 13-digit code on a height-40 label gets 2.
            int widthScale = height != 30 && content.length() <= 13 ? 2 : 1;
            output.write(labelProtocol.textWithFont(content, origin.x, origin.y, 48, widthScale, "128", false, false));
        } else if (type == 1) {
            output.write(labelProtocol.qrCode(content, origin.x, origin.y, 2, 3));
        }
    }

    /**
     * The source bitmap stays owned by the caller; only a padded copy made here is recycled.
     */
    private void printBitmap(OutputStream output, Bitmap source, int x, int y) throws IOException {
        if (source == null) {
            return;
        }

        // The printer expects whole bytes per row, so pad the width to a multiple of 8
        Bitmap printBitmap = source;
        if (source.getWidth() % 8 != 0) {
            // Rounds the width up to the next multiple of 8, so 100 becomes 104, on a white
            // background so the padding prints blank.
            int width = (source.getWidth() + 7) / 8 * 8;
            printBitmap = Bitmap.createBitmap(width, source.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(printBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(source, 0, 0, null);
        }

        try {
            int widthBytes = printBitmap.getWidth() / 8;
            byte[] pixels = PopupNavigator.bitmapToBytes(printBitmap);
            byte[] packed = labelProtocol.packBitmap(pixels);
            // Rows go out in chunks of about 1024 bytes. A 13-byte-wide image sends 78 rows per
            // chunk, so 200 rows go out as 78, 78 and 44. Rows wider than 1024 bytes go one at a
            // time.
            int packLineCount = Math.max(1, 1024 / widthBytes);

            for (int lineStart = 0; lineStart < printBitmap.getHeight();
                    lineStart += packLineCount) {
                int lineCount = Math.min(packLineCount, printBitmap.getHeight() - lineStart);
                // Each chunk gets its own header at y + lineStart, which places its rows where
                // they fall in the image.
                output.write(labelProtocol.bitmapHeader(widthBytes, lineCount, x, y + lineStart));
                output.write(packed, lineStart * widthBytes, widthBytes * lineCount);
                output.write(newlineBytes);
            }
            output.flush();
        } finally {
            if (printBitmap != source && !printBitmap.isRecycled()) {
                printBitmap.recycle();
            }
        }
    }

    /**
     * Ends a page with the print command, then a flush so the bytes leave before any pause that
     * follows, then resetState.
     */
    private void finishPage(OutputStream output) throws IOException {
        output.write(labelProtocol.print());
        output.flush();
        resetState();
    }

    /**
     * Height 40 at speed 100 gives 400 ms; a speed of zero or below is treated as 1.
     */
    private void updateDelay(int heightMm) {
        delayMs = heightMm * 1000 / Math.max(1, AppConfig.labelSpeed);
    }

    /**
     * Does nothing when retryCount equals 4. Otherwise sleeps delayMs, doubled when more than a
     * second has passed since the last pause, then stamps lastPrintTime.
     */
    private void pauseBetweenJobs() {
        if (retryCount == 4) {
            return;
        }

        long sleepMs = delayMs;
        if (System.currentTimeMillis() - lastPrintTime > 1000) {
            sleepMs *= 2;
        }
        if (sleepMs > 0) {
            SystemClock.sleep(sleepMs);
        }
        lastPrintTime = System.currentTimeMillis();
    }

    public void pauseAfterJob(List<String> lines, int typeLabel, boolean usePagePause) {
        SystemClock.sleep(300L);
    }

    @Override
    public String getPrinterName() {
        return parentRenderer == null ? "CpclPrintRenderer" : parentRenderer.getPrinterName();
    }

    /**
     * Without a parent this returns null, which openPrintStream turns into an IOException.
     */
    @Override
    protected OutputStream openOutputStream() {
        return parentRenderer == null ? null : parentRenderer.openOutputStream();
    }

    @Override
    protected int getPendingCount() {
        return parentRenderer == null ? super.getPendingCount() : parentRenderer.getPendingCount();
    }

    @Override
    public boolean isConnected() {
        return parentRenderer != null && parentRenderer.isConnected();
    }

    @Override
    public boolean openConnection() {
        return parentRenderer == null ? super.openConnection() : parentRenderer.openConnection();
    }

    @Override
    protected boolean isAvailable() {
        return parentRenderer != null && parentRenderer.isAvailable();
    }

    @Override
    protected void resetState() {
        if (parentRenderer != null) {
            parentRenderer.resetState();
        } else {
            super.resetState();
        }
    }

    /**
     * Makes one openConnection attempt when not available and checks again. On failure it logs and
     * sets status 4 so printJob can abort.
     */
    private boolean ensureReady(String action) {
        if (isAvailable()) {
            return true;
        }
        openConnection();
        if (!isAvailable()) {
            AppState.log.e("AbstractCpclPrinter " + action + " isInitedOK = false");
            setStatus(4);
            return false;
        }
        return true;
    }

    /**
     * Fails before any bytes are written: a missing stream gives IOException, and a non-zero
     * pending count gives PrinterException.
     */
    private OutputStream openPrintStream() throws PrinterException, IOException {
        OutputStream output = openOutputStream();
        if (output == null) {
            throw new IOException("无法连接打印机");
        }
        if (getPendingCount() != 0) {
            throw new PrinterException("打印机错误");
        }
        return output;
    }

    /**
     * One bitmap per page, drawn at the origin and followed by the inter-page pause.
     */
    private void printBitmapPage(OutputStream output, Bitmap bitmap, int height, int dpi,
                                 int copies) throws IOException {
        writeHeader(output, height, dpi, copies);
        printBitmap(output, bitmap, 0, 0);
        finishPage(output);
        pauseBetweenJobs();
    }

    /**
     * Coordinates and heights are used as dots without conversion. Each barcode entry prints the
     * bars first. A cloned copy carrying the bare code is then printed as text one dot below the
     * bar height, which leaves the original entry unchanged.
     */
    private void printPackageLabel(OutputStream output, PrintJobBase job,
                                   PackageLabelJob packageJob) throws IOException,
            CloneNotSupportedException {
        writeHeader(output, job.getWideWidth(), job.getNarrowWidth(), job.getMinCopies());
        for (PackageLabelText textItem : packageJob.getPackageLabel().getPackageLabelTexts()) {
            String content = textItem.getParameter();
            if (isBarcodeText(content)) {
                String barcode = stripBarcodePrefix(content);
                // Codes longer than 13 characters pass 1 to textWithFont, shorter ones pass 2.
                int type = barcode.length() > 13 ? 1 : 2;
                output.write(labelProtocol.textWithFont(barcode, textItem.getX(),
                        textItem.getY(), textItem.getHeight(), type, "128", false, false));

                PackageLabelText textLine = textItem.clone();
                textLine.setParameter(barcode);
                textLine.setY(textItem.getY() + textItem.getHeight() + 1);
                printPackageText(output, textLine);
            } else {
                printPackageText(output, textItem);
            }
        }
        finishPage(output);
    }

    protected void printPackageText(OutputStream output, PackageLabelText textItem) throws IOException {
        if (textItem == null || !textItem.getEnable()) {
            return;
        }
        String text = (textItem.getPrefix() == null ? "" : textItem.getPrefix())
                + textItem.getParameter()
                + (textItem.getSuffix() == null ? "" : textItem.getSuffix());
        if (!StringUtils.hasText(text)) {
            return;
        }

        // Double height alone gives scale 1, and double height with double width gives 2. Double
        // width without double height prints at normal size.
        int scale = 0;
        if (textItem.isDoubleHeight()) {
            scale = textItem.isDoubleWidth() ? 2 : 1;
        }

        writeScaledText(output, textItem.getX(), textItem.getY(), text, scale);
    }

    private void printPriceLabelItems(OutputStream output, PrintJobBase job,
                                      PriceLabelJob priceJob) throws IOException, CloneNotSupportedException {
        writeHeader(output, job.getWideWidth(), job.getNarrowWidth(), job.getMinCopies());
        for (PriceLabelPrintItem item : priceJob.getPrintItems()) {
            String text = item.getText();
            if (isBarcodeText(text)) {
                String barcode = stripBarcodePrefix(text);
                int type = barcode.length() > 13 ? 1 : 2;
                output.write(labelProtocol.textWithFont(barcode, toDots(item.getX()),
                        toDots(item.getY()), toDots(item.getHeight()), type, "128", false, false));

                PriceLabelPrintItem textLine = item.clone();
                textLine.setText(barcode);
                // The offset is added in millimetres before printPriceText converts it, so the
                // text sits one millimetre below the bar.
                textLine.setY(item.getY() + item.getHeight() + 1);
                printPriceText(output, textLine);
            } else {
                printPriceText(output, item);
            }
        }
        finishPage(output);
        pauseBetweenJobs();
    }

    protected void printPriceText(OutputStream output, PriceLabelPrintItem item) throws IOException {
        if (item == null) {
            return;
        }
        // Null prefix and suffix are treated as empty before the hasText check.
        String text = (item.getPref() == null ? "" : item.getPref())
                + item.getText()
                + (item.getSuf() == null ? "" : item.getSuf());
        if (!StringUtils.hasText(text)) {
            return;
        }

        // Font size above 12 gives 4, above 9 gives 3, above 6 gives 2, and anything else gives 1.
        // So size 10 gives 3 and size 6 gives 1, applied to both width and height.
        int scale = 1;
        double fontSize = item.getFontSize();
        if (fontSize > 12) {
            scale = 4;
        } else if (fontSize > 9) {
            scale = 3;
        } else if (fontSize > 6) {
            scale = 2;
        }

        writeText(output, toDots(item.getX()), toDots(item.getY()), getRotation(item), text,
                scale, scale);
    }

    @Override
    public boolean printJob(BasePrintJob printJob) throws PrinterException, IOException,
            CloneNotSupportedException {
        // Set before the type check, so even a rejected job replaces the previous layout.
        session = new PrintLayout(this);

        if (!(printJob instanceof PrintJobBase)) {
            return false;
        }

        PrintJobBase job = (PrintJobBase) printJob;
        // recordEvent is called with 1 on entry, with 4 if readiness fails, and with 2 once the
        // stream is open.
        recordEvent(job, 1);

        if (!ensureReady("print")) {
            recordEvent(job, 4);
            return false;
        }

        job.prepare();
        List<String> printStrings = job.toPrintStrings(this);
        // An empty job marked as skippable returns true before any stream is opened or any bytes
        // are written.
        if (job.skipWhenNullOrEmpty() && CollectionUtil.isEmpty(printStrings)) {
            return true;
        }

        OutputStream output = openPrintStream();
        // Both values must be set before any page is written: maxLineLength feeds text alignment
        // and delayMs feeds the pauses. The wide width also serves as the page height, and the
        // narrow width as the dpi argument, of every header.
        maxLineLength = convertHeight(job.getWideWidth());
        updateDelay(job.getNarrowWidth());
        recordEvent(job, 2);

        // The image path returns right after markJobDone, with a 200 ms sleep after each page and
        // no closing 300 ms pause. It calls markJobDone even when no bitmaps were rendered.
        if (AppConfig.packageLabelAsImage && job instanceof PackageLabelJob) {
            List<Bitmap> bitmaps = AppState.renderPackageLabelBitmaps((PackageLabelJob) job, this);
            if (CollectionUtil.isNotEmpty(bitmaps)) {
                for (Bitmap bitmap : bitmaps) {
                    printBitmapPage(output, bitmap, job.getWideWidth(), job.getNarrowWidth(),
                            job.getMinCopies());
                    SystemClock.sleep(200L);
                }
            }
            return markJobDone();
        } else if (job instanceof PackageLabelJob) {
            printPackageLabel(output, job, (PackageLabelJob) job);
        } else if (job instanceof PriceLabelJob && job.getPrintType() == 0) {
            printPriceLabelItems(output, job, (PriceLabelJob) job);
        } else {
            printStrings(job.getPrintType(), job.getMinCopies(), job.getWideWidth(),
                    job.getNarrowWidth(), printStrings, job.getFooterText(), output,
                    new PopupNavigator.LabelVariableResolver());
        }
        boolean r = markJobDone();
        pauseAfterJob(printStrings, 0, true);
        return r;
    }

    /**
     * Lines are laid out top to bottom in dots, starting at labelTopMargin. A "finish" line closes
     * the current page and resets the position. The header is written lazily by the first real
     * line, so leading or repeated finish lines never produce an empty page. With printType 1 each
     * line is a JSON array of PrintElement rendered to a bitmap; otherwise lines become barcodes,
     * QR codes or text after variable resolution.
     */
    private void printStrings(int printType, int minCopies, int height, int dpi, List<String> lines,
                              String footerText, OutputStream output, VariableResolver resolver) throws IOException {
        int linePos = AppConfig.labelTopMargin;
        boolean started = false;
        for (String rawLine : lines) {
            if ("finish".equals(rawLine)) {
                if (started) {
                    finishPage(output);
                    pauseBetweenJobs();
                    started = false;
                }
                linePos = AppConfig.labelTopMargin;
                continue;
            }

            if (!started) {
                writeHeader(output, height, dpi, minCopies);
                started = true;
            }

            if (printType == 1) {
                String html = rawLine;
                if (footerText != null) {
                    PrintElement[] components = AppConfig.gson.fromJson(
                            rawLine, PrintElement[].class);
                    if (components != null && components.length > 0) {
                        // The footer is appended to the first element only, and only when the JSON
                        // parses to a non-empty array.
                        components[0].setText(components[0].getText() + footerText);
                        html = AppConfig.gson.toJson(components);
                    }
                }
                Bitmap bitmap = PopupNavigator.renderLabelBitmap(html, height, dpi, 1.0f, true, resolver);
                try {
                    // Rendered images are drawn at the origin and do not advance linePos.
                    printBitmap(output, bitmap, 0, 0);
                } finally {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                continue;
            }

            String content = rawLine;
            int lineType = 1;
            // Only the BR### marker form is recognised here; a SCALE$$ line is handled as a text
            // line.
            if (rawLine.trim().startsWith("BR###") && rawLine.trim().endsWith("###")) {
                lineType = 2;
                content = stripBarcodePrefix(rawLine);
            } else if (rawLine.trim().startsWith("#QRC{") && rawLine.trim().endsWith("}")) {
                lineType = 3;
                content = TextUtils2.extractQrContent(rawLine);
            }

            if (resolver != null) {
                DefaultMode resolved = resolveVariables(content, resolver);
                if (resolved != null) {
                    content = resolved.getText();
                    // A resolved type replaces the line type only for text lines. A placeholder
                    // can therefore turn a plain line into a barcode or QR line, but a marked
                    // barcode or QR line keeps its type.
                    if (lineType == 1) {
                        lineType = resolved.getType();
                    }
                }
            }

            // A placeholder that resolves to null text drops the whole line.
            if (content == null) {
                continue;
            }

            if (lineType == 2) {
                // Barcodes advance 50 dots and QR codes 100; text advances by the height printText
                // reports.
                int x = calcBarcodeOffset(content);
                writeLabelLine(output, content.trim(), new Point(x, linePos), 0, 0, height);
                linePos += 50;
            } else if (lineType == 3) {
                int x = calcBarcodeOffset(content);
                writeLabelLine(output, content.trim(), new Point(x, linePos), 1, 0, height);
                linePos += 100;
            } else {
                int offset = calcAlignOffset(content);
                linePos += new ReceiptLineWriter(session, maxLineLength, newlineBytes).printText(output,
                        stripAlignTags(content), offset, linePos, this::writeScaledText);
            }
        }

        // Closes a page left open when the list does not end with "finish".
        if (started) {
            finishPage(output);
            pauseBetweenJobs();
        }
    }

    /** Replaces #{name} placeholders with the values supplied by the resolver. */
    private DefaultMode resolveVariables(String text, VariableResolver resolver) {
        // Null text yields a type-1 result with null text, which makes printStrings skip the line.
        if (text == null) {
            return new DefaultMode(1, null);
        }
        if (resolver == null) {
            return new DefaultMode(1, text);
        }
        int start = text.indexOf("#{");
        if (start < 0) {
            return new DefaultMode(1, text);
        }
        int end = text.indexOf('}', start + 2);
        if (end < 0) {
            return new DefaultMode(1, text);
        }
        // When the whole text is a single placeholder, the resolver's result is returned as is,
        // type included, so "#{code}" can change the line type. A null result here leaves the line
        // unchanged in printStrings.
        if (start == 0 && end == text.length() - 1) {
            return resolver.resolve(text.substring(start + 2, end));
        }

        // Otherwise placeholders are replaced in place and the result is always type 1. With sum
        // resolving to 12.50, "Total #{sum} due" becomes "Total 12.50 due".
        StringBuilder result = new StringBuilder(text.length());
        int index = 0;
        while (true) {
            start = text.indexOf("#{", index);
            if (start < 0) {
                result.append(text, index, text.length());
                return new DefaultMode(1, result.toString());
            }
            result.append(text, index, start);
            end = text.indexOf('}', start + 2);
            // An unclosed "#{" and everything after it are copied unchanged.
            if (end < 0) {
                result.append(text, start, text.length());
                return new DefaultMode(1, result.toString());
            }
            DefaultMode variable = resolver.resolve(text.substring(start + 2, end));
            // A non-null result with null text removes the placeholder; a null result keeps it
            // literally, braces included.
            if (variable != null) {
                if (variable.getText() != null) {
                    result.append(variable.getText());
                }
            } else {
                result.append(text, start, end + 1);
            }
            index = end + 1;
        }
    }

    @Override
    public BasePrinter asPrinter() {
        return parentRenderer == null ? this : parentRenderer.asPrinter();
    }

    @Override
    public void recordEvent(BasePrintJob printJob, int event) {
        if (parentRenderer != null) {
            parentRenderer.recordEvent(printJob, event);
        } else {
            super.recordEvent(printJob, event);
        }
    }

    @Override
    public void setStatus(int status) {
        if (parentRenderer != null) {
            parentRenderer.setStatus(status);
        } else {
            super.setStatus(status);
        }
    }

    @Override
    public void setStatusWithMessage(int status, String message) {
        if (parentRenderer != null) {
            parentRenderer.setStatusWithMessage(status, message);
        } else {
            super.setStatusWithMessage(status, message);
        }
    }

    /**
     * Without a parent there is nothing to release, since the stream comes from the parent.
     */
    @Override
    public void release() {
        if (parentRenderer != null) {
            parentRenderer.release();
        }
    }

    @Override
    protected boolean markJobDone() {
        return parentRenderer == null ? super.markJobDone() : parentRenderer.markJobDone();
    }
}
