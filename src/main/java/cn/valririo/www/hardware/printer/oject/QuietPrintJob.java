package cn.valririo.www.hardware.printer.oject;

/** A job whose prints are logged only when they fail (routine, frequent jobs). */
public interface QuietPrintJob {
}
