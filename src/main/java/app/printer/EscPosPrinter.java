package app.printer;

/**
 * An ESC/POS printer whose bold style can be switched off: with {@link #skipBoldFlag} set,
 * {@link BasePrinter#buildCommand(FontStyle)} leaves the bold bit out of its size commands.
 */
public abstract class EscPosPrinter extends BasePrinter {

    public boolean skipBoldFlag;
}
