package cn.valririo.www.hardware.printer.oject;

/**
 * A job filled from a client print template: {@link #template} holds the template text (as
 * given, then as filled) while the job builds its lines.
 */
public abstract class AbstractPrinter extends BasePrintJob {

    protected String template;
}
