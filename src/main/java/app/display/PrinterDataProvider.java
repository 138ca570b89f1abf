package app.display;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

import app.kitchen.KitchenPrintTarget;
import app.kitchen.KitchenPrintTask;
import app.print.queue.PrintQueueStore;
import app.printer.BasePrinter;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.PrintTaskRecord;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.mo.SdkPrinterJob;

/** The app's data the printing code reads and writes: kitchen tasks, templates, print jobs and their records. */
public interface PrinterDataProvider {

    KitchenPrintTask getKitchenTask(String id);

    String getTemplateJson(int templateType, int templateSize);

    List<String> getSerialPorts();

    void onKitchenTaskCreated(KitchenPrintTask task, KitchenPrintTarget target);

    void onKitchenTaskFailed(KitchenPrintTask task, KitchenPrintTarget target, String msg);

    void onJobCreated(PrintJob job, BasePrinter printer);

    void onJobResult(PrintJob job, BasePrinter printer, int status, int code, String msg);

    void onQueueChanged(int count);

    boolean completeKitchenTask(KitchenPrintTask task);

    boolean cancelKitchenTask(KitchenPrintTask task);

    void onQueueEmpty();

    void clearPrinterJobs();

    void savePrinterJob(SdkPrinterJob job);

    void saveCloudPrinter(SdkCloudPrinter printer);

    PrintQueueStore getPrintQueueStore();

    String getUsbDeviceKey(UsbDevice device);

    void savePrintTaskRecord(PrintTaskRecord record);

    void updatePrinterJob(SdkPrinterJob job);

    ArrayList<SdkCloudPrinter> queryCloudPrinters(String selection, String[] selectionArgs);

    List<SdkPrinterJob> queryPrinterJobs(String selection, String[] selectionArgs);
}
