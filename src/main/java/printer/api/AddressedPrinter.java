package printer.api;

/** A printer reached at a network address (host or IP). */
public interface AddressedPrinter {

    String getAddress();
}
