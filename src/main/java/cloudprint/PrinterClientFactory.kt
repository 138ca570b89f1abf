package cloudprint

import cn.valririo.www.mo.SdkCloudPrinter

/** The client of a cloud printer's brand: 1 Feie, 2 Yilianyun, 3 Chuangshi, 4 Xinye, 5 Xinye label. */
object PrinterClientFactory {

    fun create(printer: SdkCloudPrinter?): PrinterClient? {
        if (printer == null || printer.brand !in 1..5) {
            return null
        }
        return HttpPrinterClient(printer.brand)
    }
}
