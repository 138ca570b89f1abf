/*
 * Adds nothing to CloudPrinter; its constructor only forwards the id and SDK printer.
 */
package app.printer;

import cn.valririo.www.mo.SdkCloudPrinter;

public class CloudPrinter2 extends CloudPrinter {
    public CloudPrinter2(int printerId, SdkCloudPrinter printer) {
        super(printerId, printer);
    }
}
