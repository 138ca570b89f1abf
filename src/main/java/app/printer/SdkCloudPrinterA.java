/*
 * Cloud printer that hands its adapter index and SDK printer to CloudPrinter.
 */
package app.printer;

import cn.valririo.www.mo.SdkCloudPrinter;

public class SdkCloudPrinterA extends CloudPrinter {
    public SdkCloudPrinterA(int adapterIndex, SdkCloudPrinter sdkCloudPrinter) {
        super(adapterIndex, sdkCloudPrinter);
    }
}
