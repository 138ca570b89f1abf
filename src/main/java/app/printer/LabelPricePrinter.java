package app.printer;

/** The price-label printer: it takes only price labels (PrinterInit), and its test print uses the label settings. */
public interface LabelPricePrinter {
}
