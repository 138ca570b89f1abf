package mode;

import cn.valririo.www.mo.Product;

/**
 * One mode of a main selling screen (normal sale, refund, check, flow in/out, discard, kiosk...).
 * The screen holds the current mode, asks it to exit before switching, enters the next one, and
 * routes product taps and the confirm button to it.
 */
public interface ModeHandler {

    /** Sets the screen up for this mode (title, visible parts, the selling state's mode code). */
    void enter();

    /** Leaves this mode; false when it cannot be left now (for example, the cart must be kept). */
    boolean exit();

    /** A product was tapped, scanned or chosen while this mode is current. */
    void addProduct(Product product);

    /** The confirm (checkout) button was pressed while this mode is current. */
    void confirm();
}
