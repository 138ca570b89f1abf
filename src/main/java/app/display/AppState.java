package app.display;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.common.AppConfig;
import app.print.queue.PrintRecord;
import app.print.queue.PrintRecordFilter;
import app.print.queue.PrintStatus;
import app.printer.BasePrinter;
import app.printer.PrintManager;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrintState;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.BusProvider;

/**
 * The shared state of the printing code: the collaborators the app installs when it sets the
 * printers up ({@link #logger}, {@link #dataProvider}, {@link #eventHandler}, {@link #fileHelper},
 * {@link #imageProcessor}, {@link #bitmapSource}), the built-in printer, whether a printer is
 * ready, and the helpers every printer uses: barcodes and QR codes, text rendered as bitmaps,
 * the logo size, and the print event bus.
 */
public final class AppState {

    /** For callers that need the state as an object. */
    public static final AppState INSTANCE = new AppState();

    /** The standard serial-port profile Bluetooth printers speak. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Dots per line of 58 mm and 80 mm paper at 203 dpi. */
    private static final int NARROW_DOTS = 384;
    private static final int WIDE_DOTS = 576;

    public static Logger logger = new Logger() {
        @Override
        public void debug(Object... args) {
            AppLogger.debug(args);
        }

        @Override
        public void info(Object... args) {
            AppLogger.info(args);
        }

        @Override
        public void error(Object... args) {
            AppLogger.error(args);
        }

        @Override
        public void verbose(Object... args) {
            AppLogger.verbose(args);
        }

        @Override
        public void report(String msg) {
            AppLogger.report(msg);
        }

        @Override
        public void reportDeviceInfo() {
            AppLogger.reportDeviceInfo();
        }

        @Override
        public void countEvent() {
        }

        @Override
        public void recordDuration(int time) {
        }
    };

    /** The app log, for lines about printer connections. */
    public static final AppLogger log = AppLogger.INSTANCE;
    /** The app log, for lines about print jobs. */
    public static final AppLogger printLog = AppLogger.INSTANCE;

    public static PrintBitmapSource bitmapSource;
    public static PrinterDataProvider dataProvider;
    public static PrinterEventHandler eventHandler;
    public static FileHelper fileHelper;
    public static ImageProcessor imageProcessor;

    /** The printer built into this device, when it has one. */
    public static BasePrinter printer;

    /** True while the print service runs. */
    public static final AtomicBoolean running = new AtomicBoolean();

    /** Where jobs are handed in (the app's single print manager). */
    public static final PrintManager printManager = AppConfig.printManager;
    /** Print events and printer status changes, for the screens. */
    public static final PrintNotifier printNotifier = new PrintNotifier();
    /** Where jobs stand on the kitchen printers. */
    public static final PrintStateManager printStateManager = new PrintStateManager();
    /** The recent prints, kept for the print history screen and its upload. */
    public static final PrintRecorder printRecorder = new PrintRecorder();

    public static final CodeGenerator codeGenerator = new CodeGenerator();
    public static final LogoHelper logoHelper = new LogoHelper();
    public static final PrintEventBus eventBus = new PrintEventBus();

    private static volatile boolean printerReady;
    private static volatile boolean printerMissing;
    /** Keeps every print record, in the printing log; none is turned away. */
    private static final PrintRecordFilter printRecordFilter = new PrintRecordFilter() {
        @Override
        public boolean accepts(PrintRecord record) {
            logger.info("print record: ", record);
            return true;
        }

        @Override
        public boolean rejects(PrintRecord record) {
            return false;
        }
    };
    private static final AtomicInteger usbTransferFailures = new AtomicInteger();

    private AppState() {
    }

    // Instance helpers, for callers holding the state as an object.

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    /** Which print records are kept. */
    public PrintRecordFilter getPrintRecordFilter() {
        return printRecordFilter;
    }

    /** Notes the outcome of one USB transfer; a successful one clears the failure count. */
    public void recordUsbTransferResult(int result) {
        if (result >= 0) {
            usbTransferFailures.set(0);
        }
    }

    /** Counts a failed USB transfer and reports it. */
    public void reportUsbTransferFailure() {
        int failures = usbTransferFailures.incrementAndGet();
        logger.error("USB transfer failed, ", failures, " in a row");
    }

    // Printer readiness.

    /** The device should have a built-in printer but none answered. */
    public static void markPrinterMissing() {
        printerMissing = true;
        printerReady = false;
    }

    /** The built-in printer answered and can print. */
    public static void markPrinterReady() {
        printerMissing = false;
        printerReady = true;
    }

    /** Copies the readiness of the built-in printer into the printer settings. */
    public static void updatePrinterFlags() {
        AppConfig.skipPrinter = printerMissing && !printerReady;
    }

    // Geometry.

    /** The printable width of the printer's paper in dots. */
    public static int getPrintWidth(BasePrinter target) {
        return target != null && target.getMaxLineLength() <= 32 ? NARROW_DOTS : WIDE_DOTS;
    }

    /** How much wider than 58 mm paper the printer's paper is: 1 for narrow paper, 2 for wide. */
    public static int getPrinterScale(BasePrinter target) {
        return target != null && target.getMaxLineLength() > 32 ? 2 : 1;
    }

    /** The serial-port profile UUID a Bluetooth printer is connected on. */
    public static UUID uuidFor(BluetoothDevice device) {
        if (device != null && device.getUuids() != null && device.getUuids().length > 0) {
            return device.getUuids()[0].getUuid();
        }
        return SPP_UUID;
    }

    // Text as pictures, for printers that print text only as images.

    /** The text drawn across the printer's width; align 0 left, 1 centre, 2 right. */
    public static Bitmap renderAlignedText(String text, int align, BasePrinter target) {
        Layout.Alignment alignment = align == 1 ? Layout.Alignment.ALIGN_CENTER
                : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        return render(text, getPrintWidth(target), alignment, false);
    }

    /** The text drawn across the printer's width, left aligned; bold when large. */
    public static Bitmap renderText(String text, BasePrinter target, boolean large) {
        return render(text, getPrintWidth(target), Layout.Alignment.ALIGN_NORMAL, large);
    }

    @SuppressWarnings("deprecation")
    private static Bitmap render(String text, int width, Layout.Alignment alignment, boolean large) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(large ? 48 : 24);
        paint.setFakeBoldText(large);
        StaticLayout layout = new StaticLayout(text == null ? "" : text, paint, width, alignment, 1f, 0f, false);
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }

    /** Barcodes and QR codes as bitmaps. */
    public static final class CodeGenerator {

        private static final int DEFAULT_SIZE = 200;
        private static final int MAX_SIZE = 360;

        public int getDefaultSize() {
            return DEFAULT_SIZE;
        }

        public int getMaxSize() {
            return MAX_SIZE;
        }

        /** Whether the text can be printed as a CODE 128 barcode (printable ASCII only). */
        public boolean isEncodable(String code) {
            if (code == null || code.isEmpty()) {
                return false;
            }
            for (int i = 0; i < code.length(); i++) {
                char c = code.charAt(i);
                if (c < 32 || c > 126) {
                    return false;
                }
            }
            return true;
        }

        public Bitmap createBarcode(String code) {
            return encode(code, BarcodeFormat.CODE_128, DEFAULT_SIZE * 2, DEFAULT_SIZE / 2);
        }

        public Bitmap createQrCode(String code, int size) {
            return encode(code, BarcodeFormat.QR_CODE, size, size);
        }

        /** A CODE 128 barcode with its text under it when withText is true. */
        public Bitmap createTextBarcode(String code, int width, int height, boolean withText, TextPaint paint) {
            Bitmap bars = encode(code, BarcodeFormat.CODE_128, width, height);
            if (bars == null || !withText || paint == null) {
                return bars;
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            int textHeight = (int) Math.ceil(metrics.bottom - metrics.top);
            Bitmap bitmap = Bitmap.createBitmap(width, height + textHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bars, 0, 0, null);
            float x = Math.max(0, (width - paint.measureText(code)) / 2);
            canvas.drawText(code, x, height - metrics.top, paint);
            return bitmap;
        }

        private Bitmap encode(String code, BarcodeFormat format, int width, int height) {
            if (code == null || code.isEmpty()) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);
            try {
                BitMatrix matrix = new MultiFormatWriter().encode(code, format, width, height, hints);
                int w = matrix.getWidth();
                int h = matrix.getHeight();
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            } catch (WriterException | IllegalArgumentException e) {
                logger.error("code not encoded: ", code, " ", e);
                return null;
            }
        }
    }

    /** The largest logo a receipt can carry. */
    public static final class LogoHelper {

        public Point getMaxLogoSize() {
            return new Point(WIDE_DOTS, WIDE_DOTS / 2);
        }

        public void reportOversizedLogo(int maxWidth, int maxHeight) {
            logger.report("logo larger than " + maxWidth + "x" + maxHeight + " is scaled down");
        }
    }

    /** Print events for the screens, and work for the main thread. */
    public static final class PrintEventBus {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void post(Object event) {
            BusProvider.getInstance().post(event);
        }

        public void execute(Runnable runnable) {
            mainHandler.post(runnable);
        }
    }

    /** Print events for the screens, and printer status changes for the app. */
    public static final class PrintNotifier {

        /** Posts the event through the app's handler, or on the print bus before one is set. */
        public void post(Object event) {
            PrinterEventHandler handler = eventHandler;
            if (handler != null) {
                handler.post(event);
            } else {
                eventBus.post(event);
            }
        }

        /** Reports a printer's new status; true when the app took notice. */
        public boolean notifyStatus(BasePrinter printer, int status, String message) {
            PrinterEventHandler handler = eventHandler;
            return handler != null && handler.onPrinterStatusChanged(printer, status, message);
        }
    }

    /** The latest state of each job on the kitchen printers, by job uid; changes go out as print events. */
    public static final class PrintStateManager {

        private final Map<String, PrintState> states = new java.util.concurrent.ConcurrentHashMap<>();

        public void update(PrintState state) {
            if (state != null && state.getUid() != null) {
                states.put(state.getUid(), state);
            }
        }

        public PrintState get(String uid) {
            return uid == null ? null : states.get(uid);
        }

        /** Posts the job's new status (1 printing, 2 printed, 3 failed, 4 retrying) as a print event. */
        public void notifyStatus(BasePrintJob job, BasePrinter printer, int status, int retryCount, String message) {
            if (job == null) {
                return;
            }
            PrintEvent event = new PrintEvent();
            event.setUid(job.getUid());
            event.setClazz(job.getClass());
            event.setQty(job.getCnt());
            event.setStatus(status);
            event.setPrintJob(job);
            event.setPrintErrorMsg(message);
            logger.info("print state: ", printer, " ", job, " status=", status, " retry=", retryCount, " ", message);
            printNotifier.post(event);
        }
    }

    /** The last prints queued on each printer, newest first, as print records. */
    public static final class PrintRecorder {

        private static final int MAX_RECORDS = 200;
        private final Deque<PrintRecord> records = new ArrayDeque<>();

        /** Records that the job was queued on the printer, when the record filter keeps it. */
        public void save(BasePrintJob job, BasePrinter printer) {
            PrintRecord record = new PrintRecord();
            Date now = new Date();
            record.setDeviceName(printer == null ? null : printer.getPrinterName());
            record.setBody(job.getClass().getSimpleName() + " " + job.getTaskId());
            record.setStatus(PrintStatus.UnStarted);
            record.setCreateTime(now);
            record.setUpdateTime(now);
            if (!printRecordFilter.accepts(record) || printRecordFilter.rejects(record)) {
                return;
            }
            synchronized (records) {
                records.addFirst(record);
                while (records.size() > MAX_RECORDS) {
                    records.removeLast();
                }
            }
        }

        /** The kept records, newest first. */
        public List<PrintRecord> getRecords() {
            synchronized (records) {
                return new ArrayList<>(records);
            }
        }
    }
}
