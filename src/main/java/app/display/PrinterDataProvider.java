/*
 * Declares what the printing code asks of the app's storage: print templates by type and size, the
 * serial port names, callbacks as jobs are created and finish and as the queue changes, and
 * saving, updating and querying of stored printer jobs and cloud printers.
 */
package app.display;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

import app.printer.BasePrinter;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.mo.SdkPrinterJob;

/** The app's data the printing code reads and writes: templates, serial ports, stored print jobs and cloud printers. */
public interface PrinterDataProvider {

    String getTemplateJson(int templateType, int templateSize);

    List<String> getSerialPorts();

    /**
     * Called with the job and the printer it was made for.
     */
    void onJobCreated(BasePrintJob job, BasePrinter printer);

    void onJobResult(BasePrintJob job, BasePrinter printer, int status, int code, String msg);

    void onQueueChanged(int count);

    void onQueueEmpty();

    void clearPrinterJobs();

    void savePrinterJob(SdkPrinterJob job);

    void saveCloudPrinter(SdkCloudPrinter printer);

    String getUsbDeviceKey(UsbDevice device);

    /**
     * Changes a job already stored by savePrinterJob.
     */
    void updatePrinterJob(SdkPrinterJob job);

    ArrayList<SdkCloudPrinter> queryCloudPrinters(String selection, String[] selectionArgs);

    List<SdkPrinterJob> queryPrinterJobs(String selection, String[] selectionArgs);
}
