package printer.contract;

import cn.valririo.www.mo.SdkCloudPrinter;

/** Marks a printer of the cloud kind. */
public interface CloudPrinterContract {

    /** The printer's cloud account entry (brand, serial number, key). */
    SdkCloudPrinter getCloudPrinter();
}
