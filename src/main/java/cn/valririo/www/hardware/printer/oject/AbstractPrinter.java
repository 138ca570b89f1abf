package cn.valririo.www.hardware.printer.oject;

/**
 * A job filled from a client print template: {@link #template} holds the template text (as
 * given, then as filled) while the job builds its lines.
 */
public abstract class AbstractPrinter extends BasePrintJob {
    private static final String ITEM_MARK = "#item";

    protected String template;
    /** The template being prepared: each preparing step hands back the whole text. */
    protected String templateSource = "";
    /** The item block of the parsed template, its "#item" marker lines included. */
    private String itemBlock = "";
    /** The lines between the item block's marker lines: one item's lines. */
    private String itemTemplate = "";

    protected void appendTemplate(String text) {
        templateSource = text;
    }

    protected void resetBuffer() {
        itemBlock = "";
        itemTemplate = "";
    }

    /** Reads the item block of text (from the first "#item" line to the next, both included). */
    protected void parseTemplate(String text) {
        int start = text.indexOf(ITEM_MARK);
        int lineEnd = start < 0 ? -1 : text.indexOf('\n', start);
        int end = lineEnd < 0 ? -1 : text.indexOf(ITEM_MARK, lineEnd + 1);
        if (end < 0) {
            return;
        }
        int close = text.indexOf('\n', end);
        itemBlock = text.substring(start, close < 0 ? text.length() : close + 1);
        itemTemplate = text.substring(lineEnd + 1, end);
    }

    protected String getItemTemplate() {
        return itemTemplate;
    }

    /** text with its item block replaced by the filled item lines. */
    protected String fillItemArea(String items, String text) {
        return itemBlock.isEmpty() ? text : text.replace(itemBlock, items);
    }
}
