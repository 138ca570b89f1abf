package cn.valririo.www.hardware.printer.oject

/**
 * The job a template is filled for: the receiver of the template functions (ReceiptTemplateKt),
 * the same type as the print job itself.
 */
typealias PrintContext = BasePrintJob
