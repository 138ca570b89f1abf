package app.printer;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.BleDeviceExt;

/**
 * What the printing code asks the app for: which jobs a printer takes, the shop's header and
 * footer lines, the Bluetooth printers stored, kitchen printer kinds. Installed by
 * {@code PrinterInit.initPrinterConfig} as {@code AppConfig.callback}.
 */
public interface PrintCallback {

    /** The job kinds (class and routing uid) the printer takes. */
    List<PrintJobKey> getPrinterJobTypes(BasePrinter printer, long uid, int printerUseType);

    /** The job kinds a printer slot takes, by slot, printer type, mode and printer uid. */
    List<PrintJobKey> getJobTypes(int jobId, int printerType, int model, long specificPrinterId);

    /** The closing lines of a receipt (address, phone, message). */
    ArrayList<String> getReceiptFooterLines(PrintLayout printLayout, boolean withAddress);

    /** The shop's name lines at the top of a receipt. */
    ArrayList<String> getCompanyLines(PrintLayout printLayout);

    ArrayList<BleDeviceExt> queryBleDevices(long uid, boolean isVersion3);

    int getKitchenPrinterDeviceType(long uid);

    String formatText(String json);

    void saveBleDevice(BleDeviceExt bleDeviceExt);
}
