package app.printer;

import java.util.List;

/** Turns a notice (reprint, copy) into centred receipt lines for a printer. */
public final class TemplateLoader {

    private final BasePrinter printer;

    public TemplateLoader(BasePrinter printer) {
        this.printer = printer;
    }

    /** The text centred on the printer's line width, wrapped as needed. */
    public List<String> toLines(String text) {
        return new PrintLayout(printer).centerText(text);
    }
}
