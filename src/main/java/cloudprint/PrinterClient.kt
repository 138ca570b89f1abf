package cloudprint

import android.graphics.Bitmap
import cn.valririo.www.mo.SdkCloudPrinter

/** A cloud print service: binds a printer to the account and sends it receipts and labels. */
interface PrinterClient {
    /** Adds the printer (its serial number and key) to the service. */
    fun connect(printer: SdkCloudPrinter, remark: String?, callback: PrinterCallback)

    /** Prints receipt text (isNormalPrint) or label markup. */
    fun print(printer: SdkCloudPrinter, content: String, isNormalPrint: Boolean, callback: PrinterCallback)

    /** Prints receipt text in the brand's markup. */
    fun print(printer: SdkCloudPrinter, content: String, callback: PrinterCallback)

    /** Prints a label given as the brand's label markup. */
    fun printLabel(printer: SdkCloudPrinter, commands: String, callback: PrinterCallback)

    /** Prints a label drawn as a picture. */
    fun printLabelImage(printer: SdkCloudPrinter, bitmap: Bitmap, callback: PrinterCallback)
}
