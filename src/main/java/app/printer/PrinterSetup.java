package app.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.AppConfig;
import app.display.AppState;
import app.hang.PosSettings;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.vo.SdkUserLabelPrinter;

/**
 * Sets the printers up from the printer settings in {@link AppConfig} and starts the printer
 * thread: the network receipt printer, network kitchen printers (slots 0-3 and the user printers,
 * ESC/POS over TCP),
 * the KDS, the serial receipt and label printers (a device path; any writable file stands in),
 * the network label printer (TSC, or EZPL as its type setting says, over TCP) and the user label
 * printers (TSC), the cloud receipt printers. Each printer gets the job kinds the app's print setup
 * gives it ({@link PrintManager#initPrinter}). Devices that are not set up (no address, no path)
 * are left out; Bluetooth and USB printers are added when their devices connect.
 */
public final class PrinterSetup {

    /** Printer use type of kitchen printers: they take the kitchen jobs routed to their uid. */
    private static final int KITCHEN_USE = 3;
    /** The KDS slot of {@link KitchenNetPrinter2}. */
    private static final long KDS_SLOT = 10000L;
    /** Print type of cloud label printers (their renderer is not in the app yet). */
    private static final int CLOUD_LABEL = 2;
    /** The label printer type setting's EZPL entry (0 TSC, 1 EZPL, 2 CPCL). */
    private static final int LABEL_TYPE_EZPL = 1;

    private PrinterSetup() {
    }

    /** Registers the printers the settings name and starts the print service; returns those added. */
    public static synchronized List<BasePrinter> registerPrinters() {
        PrintManager manager = AppConfig.printManager;
        List<BasePrinter> added = new ArrayList<>();

        String[] slots = {AppConfig.kitchenPrinterIpInfo, AppConfig.kitchenPrinterIpInfo1,
                AppConfig.kitchenPrinterIpInfo2, AppConfig.kitchenPrinterIpInfo3};
        if (NetworkUtil.isValidIp(AppConfig.printerIpInfo)) {
            add(manager, new ReceiptNetPrinter(), added);
        }
        for (int slot = 0; slot < slots.length; slot++) {
            if (NetworkUtil.isValidIp(slots[slot])) {
                KitchenNetPrinter2 kitchen = new KitchenNetPrinter2(slot);
                kitchen.setPortIndex(KITCHEN_USE);
                add(manager, kitchen, added);
            }
        }
        for (LocalUserPrinter printer : AppConfig.localUserPrinters) {
            if (printer != null && printer.getUserPrinter() != null && NetworkUtil.isValidIp(printer.getIp())) {
                KitchenNetPrinter2 kitchen = new KitchenNetPrinter2(printer.getUserPrinter().getUid());
                kitchen.setPortIndex(KITCHEN_USE);
                add(manager, kitchen, added);
            }
        }
        if (AppConfig.kdsEnabled && AppConfig.kdsPrinter != null && AppConfig.kdsPrinter.getUserPrinter() != null
                && NetworkUtil.isValidIp(AppConfig.kdsPrinter.getIp())) {
            add(manager, new KitchenNetPrinter2(KDS_SLOT), added);
        }
        if (isWritablePath(AppConfig.serialPrinterPort)) {
            add(manager, new SerialPrinter(AppConfig.serialPrinterPort), added);
        }
        if (isWritablePath(AppConfig.serialLabelPrinterPort)) {
            add(manager, new SerialLabelPrinter(AppConfig.serialLabelPrinterPort), added);
        }
        if (AppConfig.labelPrinterEnabled && NetworkUtil.isValidIp(AppConfig.labelPrinterIpInfo)) {
            boolean ezpl = PosSettings.getLabelPrintType() == LABEL_TYPE_EZPL;
            add(manager, ezpl ? new EzplNetPrinter(0L) : new TscNetPrinter(0L), added);
        }
        for (SdkUserLabelPrinter label : AppConfig.labelPrinters) {
            if (label != null && label.getUid() != 0 && NetworkUtil.isValidIp(label.getAddress())) {
                add(manager, new TscNetPrinter(label.getUid()), added);
            }
        }
        if (AppState.dataProvider != null) {
            for (SdkCloudPrinter cloud : AppState.dataProvider.queryCloudPrinters(null, null)) {
                if (cloud != null && cloud.getPrintType() != CLOUD_LABEL) {
                    add(manager, new SdkCloudPrinterA(0, cloud), added);
                }
            }
        }
        manager.startPrintService();
        AppState.logger.info("printers set up: ", added);
        return added;
    }

    private static void add(PrintManager manager, BasePrinter printer, List<BasePrinter> added) {
        if (manager.addPrinter(printer)) {
            manager.initPrinter(printer);
            added.add(printer);
        }
    }

    /** A serial port path, or any existing writable file standing for one. */
    private static boolean isWritablePath(String path) {
        if (path == null || path.trim().isEmpty()) {
            return false;
        }
        File file = new File(path.trim());
        return file.exists() && file.canWrite();
    }
}
