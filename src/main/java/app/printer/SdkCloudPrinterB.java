/*
 * Cloud printer that hands its adapter index and SDK printer to CloudPrinter.
 */
package app.printer;

import cn.valririo.www.mo.SdkCloudPrinter;

public class SdkCloudPrinterB extends CloudPrinter {
    public SdkCloudPrinterB(int adapterIndex, SdkCloudPrinter sdkCloudPrinter) {
        super(adapterIndex, sdkCloudPrinter);
    }
}
