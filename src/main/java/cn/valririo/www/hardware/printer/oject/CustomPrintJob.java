package cn.valririo.www.hardware.printer.oject;

/** A job whose content the user made up (no product behind it, so no tag data to write). */
public abstract class CustomPrintJob extends BasePrintJob {
}
