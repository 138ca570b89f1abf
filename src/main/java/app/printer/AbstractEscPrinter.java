/*
 * Turns a print job's text lines into printer command bytes and sends them to an output stream.
 * printJob loads the settings, checks that the printer is ready and prints each copy in batches of
 * lines. Plain text gathers in a StringBuffer, which is flushed as left-aligned text before any
 * tagged line, so output keeps its order. Tagged lines go to the barcode, QR, logo and bitmap
 * helpers, which all end in printBitmap. Stream, status and connection calls are forwarded to the
 * delegate BasePrinter when one is set, and the static raster fields are shared by every instance.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextPaint;

import androidx.annotation.Nullable;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrintJobBase;
import cn.valririo.www.vo.SdkPrinterImage;

import printer.api.AddressedPrinter;
import printer.contract.CloudPrinterContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import app.common.AppConfig;
import app.display.AppState;

import printer.command.CommandBytes;
import printer.transport.PrinterConnection;

import app.image.BitmapEncoder;
import app.image.BitmapUtils;
import cn.valririo.www.util.CollectionUtil;
import app.text.StringUtils;
import app.text.TextUtils2;


public class AbstractEscPrinter extends BasePrinter {
    /**
     * Optional printer that gets the forwarded connection, stream and status calls; when it is
     * null, most of those calls fall back to BasePrinter or return null or false.
     */
    private final BasePrinter delegate;
    /**
     * Source of every command byte sequence written here; the constructor rejects null.
     */
    private final CommandBytes commands;
    /**
     * When true, and advanced rendering is on for the printer or the job, text lines are rendered
     * to bitmaps instead of being sent as encoded text.
     */
    public boolean printAsImage = false;
    public boolean useAdvancedRender = false;
    /**
     * When true, advanced-mode parts that start with the center or right alignment text are
     * printed on their own with that alignment instead of being buffered.
     */
    public boolean tagMode;
    /** Set while a preview expands advanced-mode lines on this printer. */
    public boolean expanding;
    /**
     * Read from resources; a value of 1 makes cutPaper ask commands.emptyBytes for its true
     * variant.
     */
    public int cutType;
    /**
     * Alignment command bytes, filled by initCommands with emptyRepeated(0), (1) and (2) for left,
     * center and right.
     */
    public byte[] alignLeftBytes = new byte[0];
    public byte[] alignRightBytes = new byte[0];
    public byte[] alignCenterBytes = new byte[0];
    public byte[] terminatorBytes;
    public byte[] terminatorBytesAlt;
    /**
     * String forms of the alignment and terminator bytes, used with startsWith and replace on
     * advanced-mode parts in tagMode.
     */
    public String alignLeftText;
    public String alignRightText;
    public String alignCenterText;
    public String terminatorText;
    public String terminatorTextAlt;
    /**
     * Column-major dot buffer shared by all instances: each x column takes rasterRowBytes bytes,
     * and each byte holds 8 vertical dots with the top dot in the high bit.
     */
    private static byte[] rasterData;
    private static int rasterWidth;
    private static int rasterHeight;
    private static int rasterRowBytes;
    /**
     * Number of line breaks printLogoNoop feeds after each copy.
     */
    protected int defaultLines;
    public String tailText;
    /**
     * 0.825 unless a subclass changes it; exposed only through getScaleFactor.
     */
    protected float scaleFactor;
    protected int printerBrand;
    /**
     * Zero-length array written after each 24-dot band in printBitmapGen2.
     */
    public static final byte[] EMPTY;

    /**
     * The fields get defaults before the null check, then printerBrand, printAsImage and
     * useAdvancedRender are replaced by resource and AppConfig values. initCommands runs last
     * because it needs commands to be set.
     */
    AbstractEscPrinter(BasePrinter delegate, CommandBytes commands) {
        this.alignLeftText = new String(this.alignLeftBytes);
        this.alignRightText = new String(this.alignRightBytes);
        this.alignCenterText = new String(this.alignCenterBytes);
        this.tailText = "";
        this.printerBrand = -1;
        this.printAsImage = false;
        this.useAdvancedRender = false;
        this.tagMode = false;
        this.scaleFactor = 0.825F;
        this.cutType = AppConfig.context.getResources().getInteger(R.integer.cutType);
        this.defaultLines = 4;
        if (commands == null) {
            throw new IllegalArgumentException("escPosProtocol == null");
        } else {
            this.delegate = delegate;
            this.commands = commands;
            this.printerBrand = AppConfig.context.getResources().getInteger(R.integer.printer_brand);
            this.printAsImage = AppConfig.printAsImage;
            this.useAdvancedRender = AppConfig.advancedRender;
            this.printState = 0;
            this.initCommands();
        }
    }

    /**
     * Builds a printer with no delegate, so openOutputStream returns null and isConnected and
     * isAvailable return false.
     */
    public AbstractEscPrinter() {
        this((BasePrinter) null, new CommandBytes());
    }

    /**
     * Sends the raster buffer filled by rasterizeBitmap, with the raster width and height divided
     * by 8 placed in the header bytes.
     */
    public static void writeRasterHeader(OutputStream stream) throws IOException {
        byte[] header = {};
        stream.write(new byte[]{});
        stream.write(new byte[]{});
        header[2] = (byte) (rasterWidth / 8);
        header[3] = (byte) (rasterHeight / 8);
        stream.write(header);
        stream.write(rasterData);
        stream.write(new byte[]{});
    }

    /**
     * Sets one dot in the raster buffer. Example with rasterRowBytes 3: x=3, y=10 goes to index
     * 3*3+10/8=10 with mask 128>>2=32. Coordinates beyond the raster size are dropped.
     */
    private static void setPixel(int x, int y) {
        if (x < rasterWidth && y < rasterHeight) {
            int mask = 128 >> y % 8;
            rasterData[x * rasterRowBytes + y / 8] = (byte) (rasterData[x * rasterRowBytes + y / 8] | mask);
        }

    }

    /**
     * Linear search of AppConfig.printerImages that returns the first image whose name equals the
     * argument, or null when the list is empty or nothing matches.
     */
    public static SdkPrinterImage findImageByName(String name) {
        if (CollectionUtil.isNotEmpty(AppConfig.printerImages)) {
            for (SdkPrinterImage image : AppConfig.printerImages) {
                if (image.getImageName().equals(name)) {
                    return image;
                }
            }
        }

        return null;
    }

    /**
     * Same search as findImageByName, but matched on the image path.
     */
    public static SdkPrinterImage findImageByPath(String path) {
        if (CollectionUtil.isNotEmpty(AppConfig.printerImages)) {
            for (SdkPrinterImage image : AppConfig.printerImages) {
                if (image.getImagePath().equals(path)) {
                    return image;
                }
            }
        }

        return null;
    }

    /**
     * Resizes the shared raster and allocates a new zeroed buffer; width and height are expected
     * to be multiples of 8.
     */
    private static void allocateRaster(int width, int height) {
        rasterWidth = width;
        rasterHeight = height;
        rasterRowBytes = height / 8;
        rasterData = new byte[width * rasterRowBytes];
    }

    /**
     * Packs a bitmap into the shared raster, setting a dot only for pixels that equal -16777216
     * (Color.BLACK). The size is rounded up to whole bytes and capped at 255 bytes wide and 24
     * bytes tall. Example: a 100x30 bitmap gives a 104x32 raster, 4 bytes per column and 416 bytes
     * in total. Pixels past the cap are ignored by setPixel.
     */
    private static void rasterizeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        if (widthBytes > 255) {
            widthBytes = 255;
        }

        int heightBytes = (height + 7) / 8;
        if (heightBytes > 24) {
            heightBytes = 24;
        }

        allocateRaster(widthBytes * 8, heightBytes * 8);

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int pixel = bitmap.getPixel(x, y);
                if (pixel == -16777216) {
                    setPixel(x, y);
                }
            }
        }

    }

    /**
     * type 0 builds a linear barcode; any other type builds a QR code of the given size. The
     * bitmap is saved as bc.png, overwriting the last one, before it is printed with the given
     * brand.
     */
    public synchronized void printBarcode(OutputStream stream, String code, int type, int brand, int size) throws IOException {
        AppState.logger.debug("GGGGGG couponCode = " + code);
        Bitmap bitmap;
        if (type == 0) {
            bitmap = AppState.codeGenerator.createBarcode(code);
        } else {
            bitmap = AppState.codeGenerator.createQrCode(code, size);
        }

        AppState.fileHelper.saveBitmap(bitmap, "bc.png");
        this.printBitmap(stream, bitmap, brand);
    }

    /**
     * Opens the delegate stream and prints a barcode with this printer's brand; an IOException is
     * only printed. A null stream makes printBitmap return early, so nothing is written.
     */
    protected void printBarcodeSafe(String code, int type, int size) {
        OutputStream stream = this.openOutputStream();

        try {
            this.printBarcode(stream, code, type, this.printerBrand, size);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getPrinterName() {
        // Without a delegate, the fixed name EscPrintRenderer is returned.
        return this.delegate == null ? "EscPrintRenderer" : this.delegate.getPrinterName();
    }

    /**
     * Draws the code text as a barcode image in 24px monospace black. Paper wider than 32
     * characters (for example maxLineLength 48) uses a 520x96 canvas instead of 400x56.
     */
    protected void printBarcodeText(String code) throws IOException {
        OutputStream stream = this.openOutputStream();
        TextPaint paint = new TextPaint();
        paint.setTextSize(24.0F);
        paint.setColor(-16777216);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.MONOSPACE);
        int width = 400;
        int height = 56;
        if (this.maxLineLength > 32) {
            width = 520;
            height = 96;
        }

        Bitmap bitmap = AppState.codeGenerator.createTextBarcode(code, width, height, true, paint);
        AppState.fileHelper.saveBitmap(bitmap, "bc.png");
        this.printBitmap(stream, bitmap, this.printerBrand);
    }

    /**
     * Returns 1 only when the stream is null, and 0 otherwise, even when nothing was written.
     * Brand -1 uses the encoded path or printBitmapGen2 depending on AppConfig.useEncodedImage;
     * brand 0 uses the static raster path; other brands write nothing.
     */
    public int printBitmap(OutputStream stream, Bitmap bitmap, int brand) throws IOException {
        if (stream == null) {
            return 1;
        } else {
            AppState.logger.debug("printBmp: " + bitmap.getWidth() + bitmap.getHeight());
            if (brand == -1) {
                if (AppConfig.useEncodedImage) {
                    this.printBitmapEncoded(stream, bitmap);
                } else {
                    this.printBitmapGen2(stream, bitmap);
                }
            }

            if (brand == 0) {
                stream.write(NEWLINE);
                rasterizeBitmap(bitmap);
                writeRasterHeader(stream);
                stream.write(NEWLINE);
            }

            return 0;
        }
    }

    @Override
    protected int getLineSpacing() {
        return this.delegate == null ? super.getLineSpacing() : this.delegate.getLineSpacing();
    }

    /**
     * Connection types 0 and 3 (see isBuffered) collect the whole image in a ByteArrayOutputStream
     * of width*height bytes and send it with one write and flush. Other types write straight to
     * the stream.
     */
    public final int printBitmapGen2(OutputStream stream, Bitmap bitmap) {
        AppState.logger.debug("PPPPPP printBmpGen2");
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            OutputStream out;
            if (this.isBuffered()) {
                out = new ByteArrayOutputStream(width * height);
            } else {
                out = stream;
            }

            out.write(NEWLINE);
            out.write(this.alignCenterBytes);
            byte[] column = {};
            out.write(column);
            column[0] = 0;
            column[1] = 0;
            column[2] = 0;
            byte[] bandHeader = {};
            bandHeader[2] = 33;
            bandHeader[3] = (byte) (width % 256);
            bandHeader[4] = (byte) (width / 256);
            // the image is sent in bands of 24 dots, each column packed into three bytes
            for (int band = 0; band < height / 24 + 1; band++) {
                out.write(bandHeader, 0, 5);
                for (int x = 0; x < width; x++) {
                    for (int bit = 0; bit < 24; bit++) {
                        int y = band * 24 + bit;
                        if (y < height && bitmap.getPixel(x, y) != -1) {
                            // bit/8 picks which of the three column bytes gets the dot, and
                            // 128>>bit%8 places it from the high bit down.
                            column[bit / 8] += (byte) (128 >> bit % 8);
                        }
                    }
                    out.write(column, 0, 3);
                    column[0] = 0;
                    column[1] = 0;
                    column[2] = 0;
                }
                out.write(EMPTY);
            }

            out.write(IMAGE_END);
            out.write(NEWLINE);
            out.write(this.alignLeftBytes);
            if (this.isBuffered()) {
                stream.write(((ByteArrayOutputStream) out).toByteArray());
                stream.flush();
                out.close();
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        }
    }

    @Override
    protected OutputStream openOutputStream() {
        // Without a delegate there is no stream, and every writer here treats null as nothing to
        // print.
        return this.delegate == null ? null : this.delegate.openOutputStream();
    }

    /**
     * Centers the image, writes BitmapEncoder's bytes, then restores left alignment.
     * AddressedPrinter instances send the data with PrinterConnection.writeAll instead of a single
     * write. A null bitmap writes nothing.
     */
    public void printBitmapEncoded(OutputStream stream, Bitmap bitmap) throws IOException {
        if (bitmap != null) {
            stream.write(NEWLINE);
            stream.write(this.alignCenterBytes);
            byte[] data = BitmapEncoder.encode(bitmap);
            if (this instanceof AddressedPrinter) {
                PrinterConnection.writeAll(stream, data);
            } else {
                stream.write(data);
            }

            stream.write(NEWLINE);
            stream.write(this.alignLeftBytes);
            stream.flush();
        }

    }

    /**
     * Prints the buffered text as left-aligned output and empties the buffer. printJob calls this
     * before each tagged line so that earlier text comes out first.
     */
    protected void flushBuffer(OutputStream stream, StringBuffer buffer) throws IOException {
        this.printLeftText(stream, buffer.toString());
        buffer.setLength(0);
    }

    @Override
    protected int getPendingCount() {
        return this.delegate == null ? super.getPendingCount() : this.delegate.getPendingCount();
    }

    /**
     * Lets the delegate reformat the line, then either renders it as a bitmap with alignment 1, or
     * writes center alignment, the encoded text and a terminator. In the image branch currentJob
     * must be set unless useAdvancedRender is true. A null stream prints nothing, and the method
     * always returns true.
     */
    protected boolean printCenteredText(@Nullable OutputStream stream, String line) throws IOException {
        String text = line;
        if (this.delegate != null) {
            text = this.delegate.formatLine(line);
        }

        if (stream != null) {
            if (this.printAsImage && (this.useAdvancedRender || this.currentJob.isAdvancedMode)) {
                this.printBitmap(stream, AppState.renderAlignedText(text, 1, this), this.printerBrand);
                this.sendLineFeed();
            } else {
                stream.write(this.commands.emptyRepeated(1));
                stream.write(this.commands.encode(text, this.charset));
                stream.write(this.commands.terminator());
                stream.flush();
            }
        }

        return true;
    }

    /**
     * Like printCenteredText, but the bitmap is rendered by AppState.renderText, and in text mode
     * only the encoded text is written, with no alignment prefix or terminator.
     */
    protected boolean printLeftText(@Nullable OutputStream stream, String line) throws IOException {
        String text = line;
        if (this.delegate != null) {
            text = this.delegate.formatLine(line);
        }

        if (stream != null) {
            if (this.printAsImage && (this.useAdvancedRender || this.currentJob.isAdvancedMode)) {
                this.printBitmap(stream, AppState.renderText(text, this, true), this.printerBrand);
                this.sendLineFeed();
            } else {
                stream.write(this.commands.encode(text, this.charset));
                stream.flush();
            }
        }

        return true;
    }

    /**
     * Feeds defaultLines line breaks (4 by default) at the end of each non-KDS copy, before the
     * optional cut. Errors are only logged.
     */
    protected void printLogoNoop(BasePrintJob job) {
        OutputStream stream = this.openOutputStream();
        if (stream != null) {
            try {
                stream.write(this.commands.crlfRepeat(this.defaultLines));
                stream.flush();
            } catch (Exception e) {
                AppState.logger.debug(e);
            }

        }
    }

    /**
     * Prints only when logos are enabled, the image is not null and its file exists under
     * AppConfig.imageDir. The image is scaled by one of three rules, and is printed only if the
     * result fits the final width and height limits; otherwise the oversize is reported.
     */
    public void printLogo(BasePrintJob job, SdkPrinterImage image, OutputStream stream, String format) throws IOException {
        if (AppConfig.logoEnabled && image != null) {
            String path = AppConfig.imageDir + image.getImagePath();
            AppState.logger.debug("", "path = ", path);
            File file = new File(path);
            AppState.logger.debug("file exist = " + file.exists());
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // inJustDecodeBounds is false, so the full image is decoded and outWidth and
                // outHeight are filled in for the scaling below.
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                AppState.logger.debug("logo = " + bitmap + "" + options.outWidth + "" + options.outHeight);
                Point maxSize = AppState.logoHelper.getMaxLogoSize();
                int maxWidth = maxSize.x;
                int maxHeight = maxSize.y;

                // Full width: scales uniformly to the print width and sets the height limit to the
                // matching height. Example: a 200x100 logo on a 384-dot printer scales by 1.92, so
                // the limit is ceil(192)=192.
                if (format != null && format.contains("-isFullWidth<true>")) {
                    maxWidth = AppState.getPrintWidth(this);
                    float targetWidth = (float) maxWidth;
                    maxHeight = (int) Math.ceil(targetWidth / (float) options.outWidth * (float) options.outHeight);
                    Matrix matrix = new Matrix();
                    int outWidth = options.outWidth;
                    matrix.postScale(targetWidth / (float) outWidth, targetWidth / (float) outWidth);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
                    AppState.logger.debug("" + bitmap + "" + bitmap.getWidth() + "" + bitmap.getHeight());
                } else if (format != null && format.contains("")) {
                    // This branch stretches each axis on its own to the width and height from
                    // parseSize. The logo limits stay in force, so a size larger than them is
                    // reported rather than printed.
                    int[] size = this.parseSize(format);
                    Matrix matrix = new Matrix();
                    matrix.postScale((float) size[0] / (float) options.outWidth, (float) size[1] / (float) options.outHeight);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
                    AppState.logger.debug("" + bitmap + "" + bitmap.getWidth() + "" + bitmap.getHeight());
                } else if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                    // Shrinks uniformly by the smaller axis ratio. Example: 600x300 with limits
                    // 384x200 gives min(0.64, 0.667)=0.64, which is 384x192.
                    float targetWidth = (float) maxWidth;
                    float scale = Math.min(targetWidth / (float) bitmap.getWidth(), (float) maxHeight / (float) bitmap.getHeight());
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
                    AppState.logger.debug("" + bitmap + "" + bitmap.getWidth() + "" + bitmap.getHeight());
                }

                if (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight) {
                    this.printBitmap(stream, AppState.imageProcessor.convertBitmap(bitmap), this.printerBrand);
                } else {
                    AppState.logger.debug("logo = can not print");
                    AppState.logoHelper.reportOversizedLogo(maxWidth, maxHeight);
                }
            }
        }

    }

    @Override
    protected boolean needsFlush() {
        return this.delegate == null ? super.needsFlush() : this.delegate.needsFlush();
    }

    @Override
    public boolean openConnection() {
        return this.delegate == null ? super.openConnection() : this.delegate.openConnection();
    }

    /**
     * Same as printCenteredText, but uses alignment 2 (right) for both the rendered image and the
     * command bytes.
     */
    protected boolean printRightText(@Nullable OutputStream stream, String line) throws IOException {
        String text = line;
        if (this.delegate != null) {
            text = this.delegate.formatLine(line);
        }

        if (stream != null) {
            if (this.printAsImage && (this.useAdvancedRender || this.currentJob.isAdvancedMode)) {
                this.printBitmap(stream, AppState.renderAlignedText(text, 2, this), this.printerBrand);
                this.sendLineFeed();
            } else {
                stream.write(this.commands.emptyRepeated(2));
                stream.write(this.commands.encode(text, this.charset));
                stream.write(this.commands.terminator());
                stream.flush();
            }
        }

        return true;
    }

    /**
     * Reloads the image and advanced-render flags from AppConfig at the start of each job, so
     * changed settings apply without a new instance.
     */
    protected void loadSettings() {
        this.printAsImage = AppConfig.printAsImage;
        this.useAdvancedRender = AppConfig.advancedRender;
    }

    /**
     * Writes the trailer built from AppConfig.lineSpacing after each tagged line. It is skipped
     * when the delegate requires a handshake; errors are only logged.
     */
    protected void sendLineFeed() {
        if (this.delegate == null || !this.delegate.requiresHandshake()) {
            OutputStream stream = this.openOutputStream();
            if (stream != null) {
                try {
                    stream.write(this.commands.buildTrailer(AppConfig.lineSpacing));
                    stream.flush();
                } catch (Exception e) {
                    AppState.logger.debug(e);
                }

            }
        }
    }

    /**
     * When the delegate does not take the lines through appendLines, sleeps about 22.5 ms per
     * line, 200 ms per counted line and 50 ms more. Example: 40 lines with printedCount 0 gives
     * 40000*3.6/160 = 900, so 950 ms.
     */
    public void delayForLines(List<String> lines, int printedCount, boolean moreCopies) {
        if (this.delegate == null || !this.delegate.appendLines(lines, printedCount, moreCopies)) {
            this.delay((long) ((int) ((double) (lines.size() * 1000) * 3.6D / 160.0D) + printedCount * 200 + 50));
        }

    }

    @Override
    protected void resetState() {
        if (this.delegate != null) {
            this.delegate.resetState();
        } else {
            super.resetState();
        }

    }

    /**
     * Returns false only when checkPrinterReady fails. Test jobs, extended jobs and empty line
     * lists return true without printing lines. Each copy prints every line in batches, then
     * feeds, cuts and finishes the job unless it is a KDS job.
     */
    @Override
    public boolean printJob(BasePrintJob job) throws PrinterException, IOException {
        this.loadSettings();
        // Printers that implement CloudPrinterContract always get text, whatever the settings.
        if (this.delegate instanceof CloudPrinterContract) {
            this.printAsImage = false;
        }

        AppState.logger.debug("" + this.getPrinterName() + ", isConnected = " + this.isConnected() + ", printAsImage = " + this.printAsImage);
        this.recordEvent(job, 1);
        if (!this.checkPrinterReady(job)) {
            return false;
        }
        AppState.logger.debug("");
        AppState.logger.debug("");
        job.prepare();
        if (job.getClass().getSimpleName().contains("PrinterTestJob")) {
            return true;
        }
        if (job instanceof PrintJobBase) {
            // PrintJobBase jobs are handed to the handleExtendedJob hook, which does nothing here.
            this.handleExtendedJob(job);
            return true;
        }
        long startTime = System.currentTimeMillis();
        List lines = job.toPrintStrings(this);
        if (job.needOpenDrawer()) {
            // Retry prints skip the init command, through maybeSendInit.
            this.maybeSendInit(job.isRetryPrint());
            this.delay(100L);
        }

        if (lines != null && lines.size() != 0) {
            int printTimes = job.getPrintTimes();
            if (job.needOpenDrawer) {
                this.maybeSendInit(job.isRetryPrint());
                this.delay(100L);
            }

            this.sendLineFeed();
            AdvancedModeParser parser = null;
            if (this.useAdvancedRender || job.isAdvancedMode) {
                // The parser exists only when advanced rendering is on for the printer or the job.
                // The advanced-mode branch below relies on it being non-null.
                parser = new AdvancedModeParser(this);
            }

            int copy = 0;
            while (copy < printTimes) {
                OutputStream stream = this.openOutputStream();
                AppState.logger.debug("" + stream);
                // A missing stream is an error only while the printer is enabled; otherwise the
                // writers below skip the null stream.
                if (this.enabled && stream == null) {
                    throw new IOException("无法连接打印机，输出流=null");
                }

                if (copy > 0) {
                    this.startNextCopy();
                }

                // Prepends the highlighted reprint notice to the shared lines list, unless the
                // first line already contains that text. The list is changed in place, so later
                // copies see the inserted lines.
                if (job.isRetryPrint() && !((String) lines.get(0)).contains(AppConfig.context.getString(R.string.error_reprint))) {
                    List notice = (new TemplateLoader(this)).toLines(AppConfig.context.getString(R.string.error_reprint));

                    for (int i = 0; i < notice.size(); ++i) {
                        notice.set(i, highlightPrefix + (String) notice.get(i) + highlightSuffix);
                    }

                    lines.addAll(0, notice);
                }

                // Copies after the first get the backup banner at the top, unless the first line
                // already contains it.
                if (copy > 0 && !((String) lines.get(0)).contains(AppConfig.context.getString(R.string.receipt_backup))) {
                    lines.addAll(0, (new TemplateLoader(this)).toLines(AppConfig.context.getString(R.string.receipt_backup)));
                }

                AppState.logger.debug("");
                int batchSize = bufferLineCount;
                if (this.printAsImage && (this.useAdvancedRender || this.currentJob.isAdvancedMode)) {
                    // Image mode effectively sends everything as one batch. Otherwise
                    // bufferLineCount lines are sent at a time, for example 100 lines in 5 batches
                    // of 20.
                    batchSize = 999;
                }

                int size = lines.size();
                int printedCount = 0;
                int end;
                for (int start = 0; start < size; start = end) {
                    end = start + batchSize;
                    List batch;
                    if (end >= size) {
                        batch = lines.subList(start, size);
                    } else {
                        batch = lines.subList(start, end);
                    }

                    StringBuffer buffer = new StringBuffer(printBufferSize);
                    AppState.logger.debug("KKK MAX_BUFFER_SIZE = " + printBufferSize);
                    // printedCount is reset for each batch and increases only for tagged lines
                    // that reach the end of the loop body; branches that continue are not counted.
                    // delayForLines receives the count from the last batch.
                    printedCount = 0;
                    for (String line : (List<String>) batch) {
                        AppState.logger.debug("KKK string = " + line);
                        if (job.isAdvancedMode) {
                            String content = AdvancedModeParser.extractContent(line);
                            if (content != null) {
                                if (content.isEmpty()) {
                                    continue;
                                }
                                // skip lines whose columns are all empty
                                boolean hasValue = false;
                                // String.split drops trailing empty strings, so ",," gives no
                                // parts and the line is skipped, while "a,," keeps "a" and is
                                // printed.
                                for (String part : content.split(",")) {
                                    if (!part.isEmpty()) {
                                        hasValue = true;
                                        break;
                                    }
                                }
                                if (!hasValue) {
                                    continue;
                                }
                            }
                        }

                        // Each tagged branch below first flushes the buffered text, prints its
                        // image and then sends a line feed, so the image keeps its place between
                        // the surrounding text lines.
                        if (line.startsWith("####ABCD") && line.endsWith("" + LINE_END)) {
                            this.flushBuffer(stream, buffer);
                            String code = line.replace("####ABCD", "").replace("" + LINE_END, "");
                            if (code.length() > 0 && AppState.codeGenerator.isEncodable(code)) {
                                this.printBarcodeSafe(code, 0, AppState.codeGenerator.getDefaultSize());
                            }

                            buffer.delete(0, buffer.length());
                            this.sendLineFeed();
                        } else if (line.startsWith("##BARCODE") && line.endsWith("BARCODE##" + LINE_END)) {
                            this.flushBuffer(stream, buffer);
                            String code = line.replace("##BARCODE", "").replace("BARCODE##" + LINE_END, "");
                            if (code.length() > 0 && AppState.codeGenerator.isEncodable(code)) {
                                this.printBarcodeText(code);
                            }

                            buffer.delete(0, buffer.length());
                            this.sendLineFeed();
                        } else if (line.startsWith("#BARCODE{") || line.startsWith("#barcode{")) {
                            this.flushBuffer(stream, buffer);
                            // The code starts at index 9, just after the 9-character prefix, and
                            // runs up to the first closing brace.
                            String code = line.substring(9, line.indexOf("}", 9));
                            if (code.length() > 0 && AppState.codeGenerator.isEncodable(code)) {
                                this.printBarcodeText(code);
                            }

                            buffer.delete(0, buffer.length());
                            this.sendLineFeed();
                        } else if (line.contains("") || line.contains("")) {
                            this.flushBuffer(stream, buffer);
                            buffer.delete(0, buffer.length());
                            String content = TextUtils2.extractQrContent(line);
                            if (content == null || content.isEmpty()) {
                                continue;
                            }
                            int qrSize;
                            if (line.contains("-scalePercent<") && parser != null) {
                                // With a scale tag, the QR size is a percentage of the generator's
                                // maximum, for example 50% of 400 gives 200. Otherwise the width
                                // from parseSize is used.
                                qrSize = (int) (parser.getScalePercent(line) / 100.0F * AppState.codeGenerator.getMaxSize());
                            } else {
                                qrSize = this.parseSize(line)[0];
                            }

                            this.printBarcodeSafe(content.replace("", AppConfig.qrReplacement), 1, qrSize);
                            this.sendLineFeed();
                        } else if (line.startsWith("##FEEDBACK##") && line.endsWith("##" + LINE_END)) {
                            this.flushBuffer(stream, buffer);
                            String content = line.replace("##FEEDBACK##", "").replace("##" + LINE_END, "");
                            if (!content.equals("")) {
                                this.printBarcodeSafe(content, 1, AppState.codeGenerator.getDefaultSize());
                            }

                            buffer.delete(0, buffer.length());
                            this.sendLineFeed();
                        } else if (line.contains("#INVOICE{")) {
                            this.flushBuffer(stream, buffer);
                            AppState.logger.debug("invoiceApiUri...escprinter = " + line);
                            int tagStart = line.indexOf("#INVOICE{");
                            int tagEnd = line.indexOf("}", tagStart);
                            // "#INVOICE{" is 9 characters long. A missing or empty body (tagEnd -1
                            // or equal to contentStart) skips the line. Example: "#INVOICE{abc}"
                            // gives contentStart 9, tagEnd 12 and the content "abc".
                            int contentStart = tagStart + 9;
                            if (tagEnd <= contentStart) {
                                continue;
                            }
                            String content = line.substring(contentStart, tagEnd);
                            if (!content.equals("")) {
                                AppState.logger.debug("invoiceApiUri...qrStr = " + content);
                                this.printBarcodeSafe(content, 1, this.parseSize(line)[0]);
                            }

                            buffer.delete(0, buffer.length());
                            this.sendLineFeed();
                        } else if (line.contains("")) {
                            this.flushBuffer(stream, buffer);
                            int firstTag = line.indexOf("");
                            int firstEnd = line.indexOf("}", 7);
                            int firstStart = firstTag + 7;
                            String firstValue;
                            if (firstEnd > firstStart) {
                                firstValue = line.substring(firstStart, firstEnd);
                            } else {
                                firstValue = null;
                            }

                            int secondTag = line.indexOf("");
                            int secondEnd = line.indexOf("");
                            int secondStart = secondTag + 8;
                            String secondValue;
                            if (secondEnd > secondStart) {
                                secondValue = line.substring(secondStart, secondEnd);
                            } else {
                                secondValue = null;
                            }

                            // Both values are needed by imageRenderer.render; if either is
                            // missing, the line is dropped.
                            if (firstValue == null || secondValue == null) {
                                continue;
                            }

                            this.printBitmap(stream, AppConfig.imageRenderer.render(firstValue, secondValue), this.printerBrand);
                            buffer.delete(0, buffer.length());
                            this.sendLineFeed();
                        } else if (line.startsWith("#IMG-BMP") || line.startsWith("#img-bmp")) {
                            this.flushBuffer(stream, buffer);
                            String lower = line.toLowerCase();
                            int pathStart = lower.indexOf("#img-bmp{") + 9;
                            String path = line.substring(pathStart, lower.indexOf("}", pathStart));
                            if (!AppState.fileHelper.exists(path)) {
                                continue;
                            }

                            this.printBitmap(stream, BitmapFactory.decodeFile(path), this.printerBrand);
                            buffer.delete(0, buffer.length());
                            this.sendLineFeed();
                        } else if (line.startsWith("#IMG") || line.startsWith("#img")) {
                            this.flushBuffer(stream, buffer);
                            String lower = line.toLowerCase();
                            int nameStart = lower.indexOf("#img{") + 5;
                            // The name is cut from the original line between "#img{" and the next
                            // closing brace. When no image has that exact name, the chain of
                            // substring checks below picks a fallback image.
                            String name = line.substring(nameStart, lower.indexOf("}", nameStart));
                            SdkPrinterImage image = findImageByName(name);
                            if (image == null) {
                                if (name.contains("")) {
                                    image = findImageByName("");
                                } else if (name.contains("")) {
                                    image = findImageByName("");
                                } else if (name.contains("")) {
                                    image = findImageByName("");
                                } else if (name.contains("")) {
                                    image = findImageByName("");
                                } else if (name.contains("")) {
                                    image = findImageByName("");
                                } else if (name.contains("")) {
                                    image = findImageByName("");
                                }
                            }

                            if (image != null) {
                                // The whole line is passed as the format, so a full-width or size
                                // marker in the tag controls the scaling in printLogo.
                                this.printLogo(job, image, stream, line);
                            }

                            buffer.delete(0, buffer.length());
                            this.sendLineFeed();
                        } else if (line.equals("###RAM_BITMAP###")) {
                            this.flushBuffer(stream, buffer);
                            Bitmap ramBitmap = job.getRamBitmap();
                            if (ramBitmap == null) {
                                continue;
                            }
                            // Bitmaps wider than the print width are scaled down to it. Both
                            // versions are saved to files before printing.
                            int printWidth = AppState.getPrintWidth(this);
                            AppState.fileHelper.saveBitmap(ramBitmap, "000.bmp");
                            if (ramBitmap.getWidth() > printWidth) {
                                ramBitmap = BitmapUtils.scaleToWidth(ramBitmap, printWidth, false);
                                AppState.fileHelper.saveBitmap(ramBitmap, "111.bmp");
                            }

                            this.printBitmap(stream, ramBitmap, this.printerBrand);
                            buffer.delete(0, buffer.length());
                            this.sendLineFeed();
                        } else if (line.contains("") || line.contains("-#align")) {
                            this.flushBuffer(stream, buffer);
                            if (line.contains("") || line.contains("<center>")) {
                                this.printCenteredText(stream, line.replace("", "").replace("-#align<center>", ""));
                            } else if (line.contains("") || line.contains("<right>")) {
                                this.printRightText(stream, line.replace("", "").replace("-#align<right>", ""));
                            } else if (line.contains("") || line.contains("<left>")) {
                                this.printLeftText(stream, line.replace("", "").replace("-#align<left>", ""));
                            }

                            this.sendLineFeed();
                            // Aligned lines are printed at once and skip the printedCount
                            // increment.
                            continue;
                        } else if (line.equals(CUT_MARK)) {
                            this.flushBuffer(stream, buffer);
                            this.cutPaper();
                            this.sendLineFeed();
                            continue;
                        } else if (job.isAdvancedMode) {
                            if (line.equals(LINE_END)) {
                                buffer.append(line);
                                continue;
                            }
                            // The parser splits the line into parts. In tagMode, center and right
                            // parts are printed at once with their alignment and terminator text
                            // removed, and every other part is buffered.
                            List<String> parts = parser.splitLine(line);
                            if (CollectionUtil.isNotEmpty(parts)) {
                                for (String part : parts) {
                                    if (this.tagMode) {
                                        if (part.startsWith(this.alignCenterText)) {
                                            this.flushBuffer(stream, buffer);
                                            this.printCenteredText(stream, part.replace(this.alignCenterText, "").replace(this.terminatorText, ""));
                                            this.sendLineFeed();
                                            continue;
                                        }
                                        if (part.startsWith(this.alignRightText)) {
                                            this.flushBuffer(stream, buffer);
                                            this.printRightText(stream, part.replace(this.alignRightText, "").replace(this.terminatorTextAlt, ""));
                                            this.sendLineFeed();
                                            continue;
                                        }
                                        buffer.append(part);
                                        continue;
                                    }
                                    buffer.append(part);
                                }
                            }
                            continue;
                        } else {
                            buffer.append(line);
                            continue;
                        }

                        ++printedCount;
                    }

                    // Whatever is still buffered at the end of a batch is printed here. Between
                    // batches (but not after the last one) the code waits
                    // batch.size()*4000/printSpeed ms, for example 1000 ms for 20 lines at speed
                    // 80. A printSpeed of Integer.MAX_VALUE turns the wait off.
                    String text = buffer.toString();
                    buffer.setLength(0);
                    this.printLeftText(stream, text);
                    if (end < size && AppConfig.printSpeed != Integer.MAX_VALUE) {
                        this.delay((long) (batch.size() * 4 * 1000 / AppConfig.printSpeed));
                    }
                }

                long elapsed = System.currentTimeMillis() - startTime;
                AppState.logger.debug("" + elapsed);
                if (!job.getIsKdsJob()) {
                    this.printLogoNoop(job);
                    if (job.needEndCut) {
                        this.cutPaper();
                    }

                    this.finishJob(job);
                    this.markJobDone();
                }

                // After each copy, a nonzero getLineSpacing or getPendingCount (whichever
                // needsFlush selects) stops the job with a PrinterException.
                if (this.needsFlush()) {
                    if (this.getLineSpacing() != 0) {
                        throw new PrinterException("");
                    }
                } else if (this.getPendingCount() != 0) {
                    throw new PrinterException("");
                }

                ++copy;
                // moreCopies is true while further copies remain.
                this.delayForLines(lines, printedCount, copy < printTimes);
                AppState.logger.debug("");
            }
            return true;
        }
        // A null or empty line list still counts as success.
        AppState.logger.debug("XXXXXX printStrings == null");
        return true;
    }

    @Override
    public void recordEvent(BasePrintJob job, int event) {
        if (this.delegate != null) {
            this.delegate.recordEvent(job, event);
        } else {
            super.recordEvent(job, event);
        }

    }

    @Override
    public void setStatus(int status) {
        if (this.delegate != null) {
            this.delegate.setStatus(status);
        } else {
            super.setStatus(status);
        }

    }

    @Override
    public void setStatusWithMessage(int status, String message) {
        if (this.delegate != null) {
            this.delegate.setStatusWithMessage(status, message);
        } else {
            super.setStatusWithMessage(status, message);
        }

    }

    /** Blank lines fed before a cut, so that the last printed line clears the cutter. */
    public int getFeedLineCount() {
        return 2;
    }

    /**
     * Skipped while the delegate is busy. cutType 1 is logged and passes true to
     * commands.emptyBytes; errors are only logged.
     */
    protected void cutPaper() {
        if (this.delegate == null || !this.delegate.isBusy()) {
            OutputStream stream = this.openOutputStream();
            if (stream != null) {
                try {
                    if (this.cutType == 1) {
                        AppState.logger.debug("AbstractEscPrinter....cutReceipt半切纸");
                    }

                    stream.write(this.commands.emptyBytes(this.cutType == 1));
                    stream.flush();
                } catch (Exception e) {
                    AppState.logger.debug(e);
                }

            }
        }
    }

    @Override
    public void release() {
        if (this.delegate != null) {
            this.delegate.release();
        }

    }

    @Override
    protected boolean markJobDone() {
        return this.delegate == null ? super.markJobDone() : this.delegate.markJobDone();
    }

    /**
     * Reads "W*H" between the first '<' and the first '>' in the line; both parts must be
     * integers, or the default size is kept for both. Example: "-size<200*150>" gives {200, 150},
     * while "<true>" has no '*' and keeps the defaults.
     */
    public int[] parseSize(String line) {
        int[] size = new int[]{AppState.codeGenerator.getDefaultSize(), AppState.codeGenerator.getDefaultSize()};
        if (line.contains("") && line.contains(">")) {
            int open = line.indexOf(60);
            int close = line.indexOf(62);
            if (open < close) {
                String sizeStr = line.substring(open + 1, close);
                AppState.logger.debug("sizeStr...." + sizeStr);
                if (!StringUtils.isEmpty(sizeStr) && sizeStr.contains("*")) {
                    String width = sizeStr.substring(0, sizeStr.indexOf(42));
                    String height = sizeStr.substring(sizeStr.indexOf(42) + 1, sizeStr.length());
                    AppState.logger.debug("sizeStr....width=" + width + "   height=" + height);
                    if (width != null && TextUtils2.isInteger(width) && height != null && TextUtils2.isInteger(height)) {
                        size[0] = Integer.valueOf(width);
                        size[1] = Integer.valueOf(height);
                    }
                }
            }
        }

        return size;
    }

    /**
     * A retryCount of 0 always fails. An unavailable printer is released and reopened once; if it
     * is still unavailable, status 4 is set and recorded. At retryCount 4 even an available
     * printer is reconnected, and status 1 is set if it connects.
     */
    public boolean checkPrinterReady(BasePrintJob job) {
        if (this.retryCount == 0) {
            return false;
        } else {
            if (!this.isAvailable()) {
                this.release();
                this.openConnection();
                if (!this.isAvailable()) {
                    AppState.logger.error("AbstractEscPrinter isInitedOK = false");
                    this.setStatus(4);
                    this.recordEvent(job, 4);
                    return false;
                }
            } else if (this.retryCount == 4) {
                this.release();
                this.openConnection();
                if (this.isConnected()) {
                    this.setStatus(1);
                }
            }

            return true;
        }
    }

    /**
     * Alignment codes 0, 1 and 2 mean left, center and right. The text copies use the platform
     * default charset so they can match encoded parts. Both terminators come from the same
     * terminator() call.
     */
    protected void initCommands() {
        this.alignLeftBytes = this.commands.emptyRepeated(0);
        this.alignCenterBytes = this.commands.emptyRepeated(1);
        this.alignRightBytes = this.commands.emptyRepeated(2);
        this.terminatorBytes = this.commands.terminator();
        this.terminatorBytesAlt = this.commands.terminator();
        this.alignLeftText = new String(this.alignLeftBytes);
        this.alignRightText = new String(this.alignRightBytes);
        this.alignCenterText = new String(this.alignCenterBytes);
        this.terminatorText = new String(this.terminatorBytes);
        this.terminatorTextAlt = new String(this.terminatorBytesAlt);
    }

    /**
     * Paper types 1 and 3 also set the batch size. Example: a printBufferSize of 1024 gives 32
     * lines on narrow 32-column paper or 24 lines on 48-column paper. Type 2 sets only the line
     * length, and other types read it from PaperWidthTable.
     */
    protected void applyPaperWidth(int type) {
        int wideLength = 48;
        if (type == 1) {
            boolean narrow = AppConfig.narrowPaperType1;
            bufferLineCount = narrow ? printBufferSize / 32 : printBufferSize / 42;
            this.maxLineLength = narrow ? 32 : wideLength;
        } else if (type == 3) {
            boolean narrow = AppConfig.narrowPaperType3;
            bufferLineCount = narrow ? printBufferSize / 32 : printBufferSize / 42;
            this.maxLineLength = narrow ? 32 : wideLength;
        } else if (type == 2) {
            this.maxLineLength = AppConfig.narrowPaperType2 ? 32 : wideLength;
        } else {
            this.maxLineLength = PaperWidthTable.getPaperWidth();
        }

    }

    /**
     * Does nothing when AppConfig.initCommandDisabled is set or there is no stream; errors are
     * only logged.
     */
    protected void sendInitCommand() {
        if (!AppConfig.initCommandDisabled) {
            OutputStream stream = this.openOutputStream();
            if (stream != null) {
                try {
                    stream.write(this.commands.emptyCommand());
                    stream.flush();
                } catch (Exception e) {
                    AppState.logger.debug(e);
                }

            }
        }
    }

    private void maybeSendInit(boolean isRetry) {
        if (!isRetry) {
            this.sendInitCommand();
        }

    }

    /**
     * Connection types 0 and 3 make printBitmapGen2 collect the whole image before writing it.
     */
    private boolean isBuffered() {
        int type = this.connectionType;
        return type == 0 || type == 3;
    }

    @Override
    public BasePrinter asPrinter() {
        return this.delegate == null ? this : this.delegate.asPrinter();
    }

    /**
     * Hook for PrintJobBase jobs; printJob returns true right after it, so these jobs never reach
     * the line loop.
     */
    protected void handleExtendedJob(BasePrintJob job) {
    }

    @Override
    public boolean isConnected() {
        // Without a delegate the printer is never connected or available, so checkPrinterReady
        // fails for such instances.
        return this.delegate != null && this.delegate.isConnected();
    }

    @Override
    protected boolean isAvailable() {
        return this.delegate != null && this.delegate.isAvailable();
    }

    /**
     * Blocks the calling thread; SystemClock.sleep keeps sleeping through interrupts.
     */
    protected void delay(long millis) {
        SystemClock.sleep(millis);
    }

    public int getDefaultLines() {
        return this.defaultLines;
    }

    public float getScaleFactor() {
        return this.scaleFactor;
    }

    static {
        EMPTY = new byte[0];
    }
}
