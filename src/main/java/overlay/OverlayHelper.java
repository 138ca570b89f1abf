package overlay;

/** The main screen's helper for the floating overlay (declared, not created by the main screen). */
public interface OverlayHelper {
}
