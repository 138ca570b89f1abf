package app.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import model.PrintElement;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import app.common.AppConfig;
import app.text.StringUtils;
import app.text.TextUtils2;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrintJobBase;
import printer.command.TscCommands;

/**
 * Lays label jobs out in TSC commands for a label printer: the page (label size, gap, direction)
 * from the job, one text row per line, {@code BR###code###} lines as barcodes and
 * {@code #QRC{text}} lines as QR codes, {@code [%...%]} text twice as large; then the copies.
 * A "finish" line prints the label and starts the next; a json template (print type 1) lays out
 * each of its elements at its place. The commands go to the printer's output stream.
 */
public final class PopupNavigator extends BasePrinter {

    /** Text rows are 24 dots high plus spacing. */
    private static final int ROW_DOTS = 30;

    private final BasePrinter printer;
    private final TscCommands commands;

    public PopupNavigator(BasePrinter printer, PrinterJobRunner.PrinterIdProvider idProvider, TscCommands commands) {
        this.printer = printer;
        this.commands = commands;
    }

    @Override
    public String getPrinterName() {
        return printer.getPrinterName();
    }

    @Override
    protected OutputStream openOutputStream() {
        return printer.openOutputStream();
    }

    @Override
    public boolean isConnected() {
        return printer.isConnected();
    }

    @Override
    public void release() {
        printer.release();
    }

    @Override
    public boolean printJob(BasePrintJob job) throws PrinterException, IOException {
        recordEvent(job, 1);
        job.prepare();
        List<String> lines = job.toPrintStrings(this);
        if (lines == null || lines.isEmpty()) {
            return true;
        }
        OutputStream out = openOutputStream();
        if (out == null) {
            throw new IOException("label printer " + getPrinterName() + " not connected");
        }
        int width = AppConfig.labelWidth;
        int height = AppConfig.labelHeight;
        int gap = AppConfig.labelGap;
        int copies = Math.max(1, AppConfig.labelCopies);
        int indent = AppConfig.labelOffsetX;
        int top = AppConfig.labelOffsetY;
        if (job instanceof PrintJobBase) {
            PrintJobBase label = (PrintJobBase) job;
            width = label.getWideWidth();
            height = label.getNarrowWidth();
            gap = label.getHeaderWidth();
            copies = Math.max(1, label.getDefaultCopies());
            indent = label.getIndent();
            top = label.getTopMargin();
        }
        int dotsPerMm = Math.max(1, Math.round((AppConfig.labelPrinterDpi > 0 ? AppConfig.labelPrinterDpi : 203) / 25.4f));
        out.write(commands.size(width, height));
        out.write(commands.gap(gap));
        out.write(commands.direction(AppConfig.labelDirection));
        int x = indent * dotsPerMm;
        int y = top * dotsPerMm;
        boolean started = false;
        for (String raw : lines) {
            if (raw == null) {
                continue;
            }
            // "finish" prints the label so far and starts the next one
            if ("finish".equals(raw.trim())) {
                if (started) {
                    out.write(commands.print(copies));
                    started = false;
                }
                y = top * dotsPerMm;
                continue;
            }
            if (!started) {
                out.write(commands.cls());
                started = true;
            }
            if (job.getPrintType() == 1) {
                // a json template: each element at its place
                writeElements(out, raw, x, y, dotsPerMm);
                continue;
            }
            for (String line : raw.replace("\r", "").split("\n", -1)) {
                String trimmed = line.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }
                int lineX = x + StringUtils.getIndent(line) * 12;
                if (trimmed.startsWith("BR###") && trimmed.endsWith("###")) {
                    String code = trimmed.substring(5, trimmed.length() - 3);
                    out.write(commands.barcode(lineX, y, 48, 2, 0, code));
                    y += 48 + ROW_DOTS;
                } else if (trimmed.startsWith("#QRC{") || trimmed.startsWith("#QR{")) {
                    String code = TextUtils2.extractQrContent(trimmed);
                    if (code != null) {
                        out.write(commands.qrcode(lineX, y, 4, code));
                        y += 100;
                    }
                } else {
                    boolean big = trimmed.contains("[%");
                    String text = trimmed.replace("[%", "").replace("%]", "").replace("[[", "").replace("]]", "");
                    int scale = big ? 2 : 1;
                    out.write(commands.text(lineX, y, scale, scale, 0, text));
                    y += ROW_DOTS * scale;
                }
            }
        }
        if (started) {
            out.write(commands.print(copies));
        }
        out.flush();
        markJobDone();
        return true;
    }

    /**
     * The elements of a json label template (read as createLabelBitmap reads them), each at its X/Y
     * (mm from the label's corner, after the margins), turned by its rotate(..deg): CodeType 1 a
     * barcode, 2 a QR code, else its shown text in the size of its FontSize (mm).
     */
    private void writeElements(OutputStream out, String json, int left, int top, int dotsPerMm) throws IOException {
        PrintElement[] elements = AppConfig.gson.fromJson(json, PrintElement[].class);
        for (PrintElement element : elements == null ? new PrintElement[0] : elements) {
            String text = element.getShowText() != null ? element.getShowText() : element.getText();
            if (text == null || text.trim().isEmpty()) {
                continue;
            }
            int x = left + dots(element.getX(), dotsPerMm);
            int y = top + dots(element.getY(), dotsPerMm);
            int rotation = rotation(element.getTransform());
            if ("1".equals(element.getCodeType())) {
                out.write(commands.barcode(x, y, Math.max(24, dots(element.getHeight(), dotsPerMm) - 24), 2, rotation, text));
            } else if ("2".equals(element.getCodeType())) {
                out.write(commands.qrcode(x, y, Math.max(1, dots(element.getWidth(), dotsPerMm) / 25), text));
            } else {
                int scale = Math.max(1, Math.round(dots(element.getFontSize(), dotsPerMm) / 24f));
                out.write(commands.text(x, y, scale, scale, rotation, text));
            }
        }
    }

    private static int dots(Float mm, int dotsPerMm) {
        return mm == null ? 0 : Math.round(mm * dotsPerMm);
    }

    /** "rotate(-90deg)" as the printer's turn: 0, 90, 180 or 270 degrees clockwise. */
    private static int rotation(String transform) {
        java.util.regex.Matcher m = transform == null ? null
                : java.util.regex.Pattern.compile("rotate\\((-?[\\d.]+)deg\\)").matcher(transform);
        if (m == null || !m.find()) {
            return 0;
        }
        int quarter = Math.round(Float.parseFloat(m.group(1)) / 90f);
        return ((quarter % 4) + 4) % 4 * 90;
    }

    /** A label template's elements (json array) as a picture: their texts one a line. */
    public static Bitmap createLabelBitmap(String json, int widthMm, int heightMm) {
        StringBuilder text = new StringBuilder();
        PrintElement[] elements = AppConfig.gson.fromJson(json, PrintElement[].class);
        for (PrintElement element : elements == null ? new PrintElement[0] : elements) {
            text.append(element.getText() == null ? "" : element.getText()).append('\n');
        }
        return renderTextBitmap(text.toString(), widthMm, heightMm, 1f, false);
    }

    /**
     * The label's text drawn on a white picture of the label's size (widthMm x heightMm at the
     * label printer's dpi, 203 when unset), for printers that take labels as pictures.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap renderTextBitmap(String text, int widthMm, int heightMm, float lineSpacing, boolean bold) {
        float dotsPerMm = (AppConfig.labelPrinterDpi > 0 ? AppConfig.labelPrinterDpi : 203) / 25.4f;
        int width = Math.max(1, Math.round(widthMm * dotsPerMm));
        int height = Math.max(1, Math.round(heightMm * dotsPerMm));
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        paint.setFakeBoldText(bold);
        StaticLayout layout = new StaticLayout(text == null ? "" : text, paint, width,
                Layout.Alignment.ALIGN_NORMAL, lineSpacing, 0f, false);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }
}
