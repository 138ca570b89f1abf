package app.printer;

/** A label printer (price and product labels): test prints use the label settings on it. */
public interface LabelPricePrinter {
}
