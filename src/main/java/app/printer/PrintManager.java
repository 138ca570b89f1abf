package app.printer;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.AppConfig;
import app.display.AppState;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.SdkUsbInfo;
import printer.api.UsbDevicePrinter;

/**
 * The printers the app has set up, and the one place jobs are handed to.
 * <p>
 * {@link #addPrintJob(BasePrintJob, long)} offers a job to every registered printer; a printer
 * queues it only when the job's class is registered on it for that uid (see
 * {@link BasePrinter#enqueueJob}). The {@link PrinterThread} started by {@link #startPrintService()}
 * then takes each printer's queued jobs to it. While a printer is locked (a test print put
 * straight on its queue, waiting for its result) it is offered no new jobs.
 */
public final class PrintManager {

    private final List<BasePrinter> printers = new CopyOnWriteArrayList<>();
    private final List<BasePrinter> lockedPrinters = new CopyOnWriteArrayList<>();
    private PrinterThread printerThread;
    /** Printers whose name could not be read: they print nothing but stay known. */
    private BasePrinter fallbackPrinter;

    // ======== jobs ========

    /** Offers the job to every printer that takes its class for uid 0 (the receipt printers). */
    public void addPrintJob(BasePrintJob job) {
        addPrintJob(job, 0L);
    }

    /**
     * Offers the job to every registered printer; each queues a copy when the job's class is
     * registered on it for this uid. Returns how many printers queued it.
     */
    public int addPrintJob(BasePrintJob job, long uid) {
        if (job == null) {
            return 0;
        }
        int queued = 0;
        for (BasePrinter printer : printers) {
            if (lockedPrinters.contains(printer)) {
                continue;
            }
            int before = printer.getPendingJobs().size();
            printer.enqueueJob(job, uid);
            if (printer.getPendingJobs().size() > before) {
                queued++;
            }
        }
        AppState.printLog.d("addPrintJob: job = " + job + ", uid = " + uid + ", printers = " + queued);
        PrinterThread thread = printerThread;
        if (queued > 0 && thread != null) {
            thread.wake();
        }
        return queued;
    }

    /** Whether any registered printer takes jobs of this kind (class and uid). */
    public boolean isSupported(PrintJobKey key) {
        for (BasePrinter printer : printers) {
            if (printer.getJobs().contains(key)) {
                return true;
            }
        }
        return false;
    }

    // ======== registry ========

    /** Registers the printer; false when an equal printer is registered already. */
    public boolean addPrinter(BasePrinter printer) {
        if (printer == null || printers.contains(printer)) {
            return false;
        }
        printers.add(printer);
        return true;
    }

    /** Removes the printer, drops its queued jobs and closes its connection. */
    public void unregisterPrinter(BasePrinter printer) {
        if (printer == null) {
            return;
        }
        printers.remove(printer);
        lockedPrinters.remove(printer);
        printer.getPendingJobs().clear();
        printer.release();
    }

    public List<BasePrinter> getPrinters() {
        return Collections.unmodifiableList(new ArrayList<>(printers));
    }

    /** The registered printer of the class attached to the USB device, or null. */
    public BasePrinter findPrinter(UsbDevice device, Class<? extends BasePrinter> printerClass) {
        for (BasePrinter printer : printers) {
            if (printer.getClass() == printerClass && printer instanceof UsbDevicePrinter
                    && device != null && device.equals(((UsbDevicePrinter) printer).getUsbDevice())) {
                return printer;
            }
        }
        return null;
    }

    /** Loads the job kinds the printer takes and runs its start-up hook. */
    public void initPrinter(BasePrinter printer) {
        printer.clearJobs();
        printer.loadJobs();
        printer.onInit();
    }

    /** Reloads the job kinds of every receipt printer (mode 0). */
    public void initReceiptPrinter() {
        for (BasePrinter printer : printers) {
            if (printer.mode == 0) {
                printer.clearJobs();
                printer.loadJobs();
            }
        }
    }

    /** A USB printer answered: it is connected and may print. */
    public void onUsbPrinterConnected(BasePrinter printer) {
        printer.setConnected(true);
        printer.setPaused(false);
    }

    /** The USB device went away: its printers are unregistered. */
    public void onUsbPrinterDisconnected(SdkUsbInfo usbInfo) {
        for (BasePrinter printer : printers) {
            if (printer instanceof UsbDevicePrinter) {
                UsbDevice device = ((UsbDevicePrinter) printer).getUsbDevice();
                if (device != null && usbInfo != null && usbInfo.isSameDeviceWithoutSerial(device)) {
                    unregisterPrinter(printer);
                }
            }
        }
    }

    /** Tells the screens the printer's state changed. */
    public void notifyPrinterChanged(BasePrinter printer) {
        printer.setStatus(printer.resolveStatus());
    }

    /** The job kinds registered for the printer, from the app's print setup. */
    public List<PrintJobKey> getJobKeys(BasePrinter printer, long uid, int printerUseType) {
        PrintCallback callback = AppConfig.callback;
        if (callback == null) {
            return null;
        }
        return callback.getPrinterJobTypes(printer, uid, printerUseType);
    }

    // ======== direct use of a printer ========

    /** Offers the printer no new jobs until {@link #unlockPrinter}. */
    public void lockPrinter(BasePrinter printer) {
        if (printer != null && !lockedPrinters.contains(printer)) {
            lockedPrinters.add(printer);
        }
    }

    public void unlockPrinter(BasePrinter printer) {
        lockedPrinters.remove(printer);
        PrinterThread thread = printerThread;
        if (thread != null) {
            thread.wake();
        }
    }

    public boolean isLocked(BasePrinter printer) {
        return lockedPrinters.contains(printer);
    }

    /** A session on the printer alone (a test print): it takes no other jobs meanwhile. */
    public void beginPrintSession(BasePrinter printer) {
        lockPrinter(printer);
    }

    public void endPrintSession(BasePrinter printer) {
        unlockPrinter(printer);
    }

    // ======== the printer thread ========

    /** Registers the printer and loads the job kinds it takes. */
    public void attachPrinter(BasePrinter printer) {
        addPrinter(printer);
    }

    public void bindPrinterJobs(BasePrinter printer) {
        initPrinter(printer);
    }

    /** A printer that could not be identified: kept, but given no jobs. */
    public void useFallbackPrinter(BasePrinter printer) {
        fallbackPrinter = printer;
    }

    public BasePrinter getFallbackPrinter() {
        return fallbackPrinter;
    }

    /** Drops every queued job of every printer. */
    public void initPrinterQueue() {
        for (BasePrinter printer : printers) {
            printer.getPendingJobs().clear();
        }
    }

    /** Starts the thread that takes queued jobs to their printers (once). */
    public synchronized void startPrintService() {
        if (printerThread == null || !printerThread.isAlive()) {
            printerThread = new PrinterThread(this);
            printerThread.start();
        }
    }

    /** Stops the printer thread; queued jobs stay queued. */
    public synchronized void stopPrintService() {
        if (printerThread != null) {
            printerThread.quit();
            printerThread = null;
        }
    }

    List<BasePrinter> snapshot() {
        return new ArrayList<>(printers);
    }
}
